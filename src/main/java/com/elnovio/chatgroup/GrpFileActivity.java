/*
 * Hosts a group file list fragment and drives it from a numeric mode passed in the intent extra
 * "type". The hundreds digit and the tens digit of that mode select the title, the title-bar menus
 * and what the confirm action (menu 9) returns. Mode 0 browses a group: uploads go from the system
 * picker through BigFileUploadUtils to uploadLocalFile, which registers the file with the group
 * space API. Folder creation and renaming share one name dialog, and the dialog's message text
 * decides which action runs. The fragment supplies the current folder, the group and unique names,
 * and it is reloaded after a successful upload.
 */
package com.elnovio.chatgroup;

import storage.StorageUtils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.basic.BasicActivity;
import com.elnovio.basic.LabelItem;
import com.elnovio.chatgroup.model.GrpFileModel;
import com.elnovio.im.table.Troop;
import com.elnovio.lover.R;
import com.elnovio.utils.BigFileUploadUtils;
import com.elnovio.utils.FileTypeUtils;
import com.elnovio.webview.ApiRequest;

import constants.ResultCodes;
import app.dialog.MessageDialog2;
import app.upload.FileUploader;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import app.util.FileProviderUtils;
import app.util.FileUtils;
import app.util.StringUtils;
import app.util.ToastUtils;
import util.UiUtils;

public class GrpFileActivity extends BasicActivity {
    /**
     * Created in onCreate; most handlers dereference it, so they rely on onCreate having run.
     */
    private GrpFileFragment fragment;
    private Troop troop;
    /**
     * Mode code read from the intent. 0 is browse, hundreds digit 3 is pick, tens digit 4 is
     * save-as, and the tens digit (type / 10) 1 or 2 is handled in onTitleBarMenuClicked.
     */
    private int type;
    private long troopId;
    /**
     * Group and folder captured when the picker opens, because the upload finishes asynchronously.
     * Both are cleared once the API request is built.
     */
    private long uploadTroopId;
    private String folderId;
    /**
     * Set on the first progress callback so the "uploading" toast appears once per upload, and
     * reset when the upload finishes.
     */
    private boolean uploading;
    private MessageDialog2 dialog;
    private EditText nameInput;
    /**
     * Suggested name for save-as modes, passed through generateUniqueName when the result is
     * returned.
     */
    private String fileName;
    /**
     * Extension removed by editFileName before renaming a file, for example ".pdf". It is
     * re-appended to the typed name and is empty for folders.
     */
    private String fileSuffix;



    @Override
    protected int myLayoutId() {
        return R.layout.z;
    }

    @Override
    protected List myTitleBarMenus() {
        // Only browse mode offers the upload menu (index 0) and the create-folder menu (index 1).
        // The indices must match the checks in onTitleBarMenuClicked.
        if(type == 0){
            List list = new ArrayList();
            list.add(new LabelItem(R.drawable.q1, 0, 0));//0 上传
            list.add(new LabelItem(R.drawable.K, 0, 0 ));//1 创建文件夹
            return list;
        }
        return null;
    }

    @Override
    protected int myTitleBarTextMenu() {
        // Save-as modes show a confirm text menu. For example, type 40 always shows it (40 / 100 =
        // 0), while type 340 shows it only when the fragment is not in select mode.
        if (type%100/10 ==4) {
            if (fragment != null && !fragment.isSelectMode()) {
                return R.string.Yc;
            }
            if (type / 100 != 3) {
                return R.string.Yc;
            }
        }
        return 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 103 is the request code passed to FileUtils.pickFile in onTitleBarMenuClicked.
        if(requestCode == 103 && resultCode == Activity.RESULT_OK){
            Uri uri = data.getData();
            String path = "";
            FileTypeUtils.FileType fileType;
            // A file: URI already carries a filesystem path. Any other scheme is resolved through
            // FileProviderUtils.
            if ("file".equalsIgnoreCase(uri.getScheme())){
                path = uri.getPath();
                fileType = FileTypeUtils.getFileType(path);
            }else{
                path = FileProviderUtils.getPathFromUri(this,uri);
                fileType = FileTypeUtils.getFileType(path);
            }
            BigFileUploadUtils.MediaType media_type;
            // This local variable shadows the activity's mode field. It holds the upload kind: 0
            // video, 1 picture, 2 audio, 3 other. The same number picks the id key in the server
            // reply and is sent as "type" to the space API.
            int type;
            if (fileType == FileTypeUtils.FileType.audio) {
                media_type = BigFileUploadUtils.MediaType.MEDIA_TYPE_MUSIC;
                type = 2;
            } else if (fileType == FileTypeUtils.FileType.video) {
                media_type = BigFileUploadUtils.MediaType.MEDIA_TYPE_VIDEO;
                type = 0;
            } else if (fileType == FileTypeUtils.FileType.picture) {
                media_type = BigFileUploadUtils.MediaType.MEDIA_TYPE_IMAGE;
                type = 1;
            } else {
                media_type = BigFileUploadUtils.MediaType.GROUP_UNKNOWN_FILE;
                type = 3;
            }
            // Text after the last dot, for example "/sdcard/a/song.mp3" gives "mp3". With no dot,
            // lastIndexOf is -1 and the whole path is used.
            String ext = path.substring(path.lastIndexOf(".")+1, path.length());
            // The path is copied into a variable the anonymous listener can capture.
            String filePath = path;
            BigFileUploadUtils.upload(path, ext, media_type, 2, new FileUploader.UploadListener() {
                @Override
                public void onFinished(boolean success, Object data) {
                    uploading = false;
                    if (success) {
                        if (data != null) {
                            JSONObject jsonObject = JSON.parseObject(data.toString());//$NON-NLS-1$
                            String key = "";
                            int fileid = 0;
                            // A missing id key makes getInteger return null, and unboxing it
                            // throws. The catch leaves fileid at 0, so the registration below is
                            // skipped.
                            try {
                                key = jsonObject.getString("key"); //$NON-NLS-1$
                                if(type ==0){
                                    fileid = jsonObject.getInteger("video_id");
                                }else if(type ==1){
                                    fileid = jsonObject.getInteger("pic_id");
                                }else if(type ==2){
                                    fileid = jsonObject.getInteger("music_id");
                                }else if(type ==3){
                                    fileid = jsonObject.getInteger("file_id");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The file is registered with the group only when the upload reply has
                            // both a storage key and a nonzero media id.
                            if (StringUtils.isNotEmpty(key) && fileid != 0) {
                                uploadLocalFile(filePath, fileid, type);
                            }
                        }
                    }else {
                        UiUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(GrpFileActivity.this.getResources().getString(R.string.Ml));
                            }
                        });
                    }
                }

                @Override
                public void onProgress(long uploaded, long total) {
                    if (!uploading) {
                        uploading = true;
                        UiUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(GrpFileActivity.this.getResources().getString(R.string.Sl));
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment consumes Back first, for example to leave a subfolder. The activity closes
        // only when the fragment returns false.
        if(!fragment.onBackPressed()){
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The mode is read before super.onCreate so the overrides that branch on it already see it
        // if the base class queries menus during its own creation.
        type = getIntent().getIntExtra("type", 0);
        super.onCreate(savedInstanceState);
        if (type == 0) {
            setTitle(R.string.w6);
        } else if (type / 100 == 3) {
            setTitle(R.string.s1);
        } else if (type /1 ==40 ) {
            setTitle(R.string.u1);
        }
        if (type % 100 / 10 == 4) {
            fileName = getIntent().getStringExtra("file_name");
        }
        // Pick modes (hundreds digit 3) parse no group, so troop stays null and troopId stays 0.
        if (type / 100 != 3) {
            try {
                troop = JSON.parseObject(getIntent().getStringExtra("troop"), Troop.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A failed or absent "troop" extra leaves troop null. Browse-mode menu clicks then
            // return early.
            if (troop != null) {
                troopId = troop.getTroopId();
                // Ensures a per-group directory named after the group id exists under the storage
                // root.
                File file = new File(StorageUtils.getRootDir() + File.separator + troopId);
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
        }
        fragment = new GrpFileFragment();
        fragment.initWithMode(type, troop);
        // The toolbar and title follow the fragment's select mode. Selecting shows the pick title,
        // leaving it shows the save-as title.
        fragment.setModeListener(new GrpFileFragment.OnSelectModeListener() {
            @Override
            public void onSelectModeChanged(boolean select) {
                updateToolbarMenu();
                if (select) {
                    setTitle(R.string.s1);
                } else {
                    setTitle(R.string.u1);
                }
            }
        });
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.p, fragment);
        fragmentTransaction.show(fragment);
        fragmentTransaction.commit();
        // The name dialog must exist before any menu click or editFileName call, because both use
        // dialog and nameInput without creating them.
        initNameDialog();
    }

    @Override
    protected void onTitleBarMenuClicked(int menu) {
        if(type == 0){
            if (troop == null) {
                return;
            }
            if(menu == 1){
                if (dialog != null) {
                    // Setting the message to R.string.ag marks the dialog as "create folder" for
                    // the positive button handler.
                    dialog.setMessage(R.string.ag);
                }
                dialog.show();
            } else if (menu ==0){
                // The target folder and group are captured now, since uploadLocalFile runs only
                // after the picker and the upload finish.
                folderId = fragment.getFolderId();
                uploadTroopId = fragment.getTroopId();
                FileUtils.pickFile(this, 103);
            }

        }
        if (menu == 9) {
            // Types 10 to 19 return the selected files as a JSON array in the "data" extra. An
            // empty selection shows a toast and keeps the activity open.
            if (type / 10 == 1) {
                List list = fragment.getSelectedFiles();
                if (StringUtils.isCollectionEmpty(list)) {
                    ToastUtils.showToast(getResources().getString(R.string.if__2));
                    return;
                }
                JSONArray array = new JSONArray();
                array.addAll(list);
                Intent intent = new Intent();
                intent.putExtra("data", array.toString());
                setResult(ResultCodes.OK, intent);
                finish();
            } else if(type / 10 ==2){
                finish();
            } else if (type % 100 / 10 == 4) {
                Intent intent = new Intent();
                intent.putExtra("file_name", fragment.generateUniqueName(fileName));
                intent.putExtra("folder_id", fragment.getFolderId());
                intent.putExtra("troop_id", fragment.getTroopId());
                setResult(ResultCodes.OK, intent);
                finish();
            }
        }
    }

    private void initNameDialog() {
        dialog = new MessageDialog2(this);
        View customView = View.inflate(this, R.layout.V3, null);
        nameInput = customView.findViewById(R.id.a6);
        dialog.setCustomContent(customView);
        dialog.setPositiveButton(R.string.Yc, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = nameInput.getEditableText().toString();
                // The name is checked in order: it must be non-empty, contain no "/" and not clash
                // with a name the fragment already has.
                if (StringUtils.isEmpty(name)) {
                    ToastUtils.showToast(GrpFileActivity.this, getResources().getString(R.string.h9));
                    return;
                }
                if (name.contains("/")) {
                    ToastUtils.showToast(GrpFileActivity.this, getResources().getString(R.string.Z4));
                    return;
                }
                if (fragment.hasFileName(name)) {
                    ToastUtils.showToast(GrpFileActivity.this, getResources().getString(R.string.Cc));
                    return;
                }
                // The dialog message distinguishes create-folder (R.string.ag, set in
                // onTitleBarMenuClicked) from rename (R.string.hg, set in showNameDialog). Any
                // other message does nothing.
                if (GrpFileActivity.this.dialog.getMessage().equals(getResources().getString(R.string.ag))) {
                    fragment.createFolder(name);
                } else if (GrpFileActivity.this.dialog.getMessage().equals(getResources().getString(R.string.hg))) {
                    if (StringUtils.isNotEmpty(fileSuffix)) {

                        // For example, renaming "report.pdf" strips the name to "report". If the
                        // user types "final", the rename is sent as "final.pdf".
                        name += fileSuffix;
                    }
                    fragment.renameFolder(name);
                }
                nameInput.setText("");
            }
        });
        dialog.setNegativeButton(R.string.j0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                nameInput.setText("");
                GrpFileActivity.this.dialog.dismiss();
            }
        });
    }

    private void showNameDialog(String value) {
        dialog.setMessage(R.string.hg);
        nameInput.setText(value);
        dialog.show();
    }

    public void editFileName(GrpFileModel object) {
        // Cleared first so a folder rename, or a file without an extension, appends nothing.
        fileSuffix = "";
        String name = object.getName();
        if (object.isFolder()) {
            showNameDialog(object.getName());
        } else {
            String namesuffix = "";
            try {
                // With no dot, index is -1 and substring throws. The catch leaves the suffix empty
                // and the full name in the input.
                int index = name.lastIndexOf(".");
                namesuffix = name.substring(index, name.length());
                name = name.substring(0, index);
            } catch (Exception e) {
                //ignore
            }
            fileSuffix = namesuffix;

            showNameDialog(name);
        }

    }

    protected void uploadLocalFile(String localFilePath, int id, int type) {
        File file = new File(localFilePath);
        // A missing file or an empty one (size 0) ends the method silently, with no toast.
        if (file.isFile() && file.exists()) {
            long fileSize = 0;
            try {
                FileInputStream fis = new FileInputStream(file);
                fileSize = file.length();
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (fileSize == 0) {
                return;
            }

            String trueName = fragment.generateUniqueName(file.getName());

            // Registration needs the folder and group captured at pick time. Clearing them here
            // means a later completion without a new pick takes the failure branch instead.
            if (!StringUtils.isEmpty(folderId) && uploadTroopId != 0) {
                ApiRequest request = new ApiRequest("api/space/upload_files"); //$NON-NLS-1$
                request.put("troop_id", uploadTroopId); //$NON-NLS-1$
                request.put("folder_id", folderId); //$NON-NLS-1$
                uploadTroopId = 0;
                folderId = "";
                // id is the media id from the upload reply, and type is the 0 to 3 upload kind
                // chosen in onActivityResult.
                request.put("r_id", id); //$NON-NLS-1$
                request.put("name", trueName); //$NON-NLS-1$
                request.put("type", type); //$NON-NLS-1$
                request.put("from", 1); //$NON-NLS-1$
                request.put("size", fileSize); //$NON-NLS-1$
                request.setCallback(new ApiRequest.RequestCallback() {
                    @Override
                    public void requestFinished(ApiRequest request) {
                        // The fragment reloads its list so the new file appears before the success
                        // toast.
                        fragment.loadFiles(true);
                        UiUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(GrpFileActivity.this.getResources().getString(R.string.Pl));
                            }
                        });
                    }

                    @Override
                    public void requestFailed(ApiRequest request, int errorCode, String errMsg) {
                        UiUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(GrpFileActivity.this.getResources().getString(R.string.Ml));
                            }
                        });
                    }
                }).execute(1);
            } else {
                UiUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(GrpFileActivity.this.getResources().getString(R.string.Ml));
                    }
                });
            }
        }
    }


}
