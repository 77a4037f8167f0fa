/*
 * Shows a group's shared file space as a list that can be browsed, filtered, picked from and
 * edited, and keeps a local download folder that mirrors the folders the user has opened. The host
 * calls initWithMode before the view is created; onCreateView then either loads the root folder or
 * first shows a list of troops to choose from. Each load goes through one GrpFileDataSource whose
 * finish callbacks run onDataLoaded, which filters the results by mode and fills the adapter.
 * folderId, pathStack and currentPath move together as folders are entered and left, so each
 * remote folder matches a local directory path.
 */
package com.elnovio.chatgroup;

import storage.StorageUtils;

import download.DownloadProgressListener;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.player.MusicUtils;

import com.alibaba.fastjson.JSON;
import com.elnovio.chatgroup.model.GrpFileDataSource;
import com.elnovio.chatgroup.model.GrpFileModel;
import com.elnovio.customview.swipemenulistview.SwipeMenuListView;
import com.elnovio.data.DataSource;
import com.elnovio.ffmpeg.VideoEditActivity;
import com.elnovio.ffmpeg.model.EditorVideo;
import com.elnovio.im.chat.ManagerContact;
import com.elnovio.im.table.Troop;
import com.elnovio.lover.R;
import com.elnovio.musiclist.MusicDataManager;
import com.elnovio.musiclist.model.MusicColumnModel;
import com.elnovio.webview.ApiRequest;
import com.elnovio.webview.FileDownloader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import swipemenu.SwipeMenu;
import swipemenu.SwipeMenuItem;

import app.util.IntentLauncher;
import app.util.StringUtils;
import app.util.ToastUtils;
import util.UiUtils;
import app.util.VideoLog;

import mediapicker.OnPhotoSelectListener;

public class GrpFileFragment extends Fragment {

    /**
     * Two-digit code set in initWithMode. The tens digit picks the behavior: 0 browses, 1
     * multi-selects, 2 picks one item, 3 lists task files at the root, 4 only navigates folders.
     * The units digit is compared with a file's type or, in tens 3, must be 0.
     */
    private int mode;
    /**
     * Set on the first progress callback of a download and cleared when it completes, so the start
     * toast shows once per download; one flag is shared by every download started here.
     */
    private boolean downloading;
    private long troopId;
    private String folderId;
    private Troop troop;
    /**
     * True when the host passed a code in the 300s; the fragment then opens on a troop chooser
     * instead of a file list.
     */
    private boolean fromExternal;
    /**
     * True while the troop chooser is visible and the file list is hidden, not while files are
     * being selected.
     */
    private boolean selectMode;
    /**
     * Row last acted on through a swipe menu; delete, download and rename read it, so a menu
     * action must set it first.
     */
    private int selectedPosition;
    /**
     * Local directory for the folder on screen: storage root, then troop id, then one segment per
     * entered folder name.
     */
    private String currentPath;

    private List troopList=new ArrayList();
    private ListView troopListView;
    private GrpChooseAdapter chooseAdapter;

    private SwipeMenuListView swipeListView;
    private GrpFileAdapter fileAdapter;

    private GrpFileDataSource dataSource;
    /**
     * Cleared by loadFiles and set again at the end of onDataLoaded, so scrolling cannot start a
     * second page load while one is running.
     */
    private boolean canLoadMore=true;
    /**
     * Files picked in multi-select mode; it lasts across folder changes and is handed to the
     * adapter on each load.
     */
    private List selectedFiles=new ArrayList();

    /**
     * Ids of the parent folders, one pushed per enterFolder, so a back press can restore the
     * previous folderId.
     */
    private Stack pathStack=new Stack();
    private View rootView;
    private TextView titleText;
    private ImageView backButton;

    /**
     * Flips between the troop chooser and the file list. The visibility is set from the old value,
     * then the flag is inverted and the listener gets the new value; with selectMode true the file
     * list becomes visible and selectMode turns false.
     */
    private void toggleSelectMode() {
        if (selectMode) {
            titleText.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
            troopListView.setVisibility(View.GONE);
            swipeListView.setVisibility(View.VISIBLE);
        } else {
            titleText.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            troopListView.setVisibility(View.VISIBLE);
            swipeListView.setVisibility(View.GONE);
        }

        selectMode = !selectMode;
        if (this.modeListener!=null) {
            this.modeListener.onSelectModeChanged(selectMode);
        }

    }

    /**
     * A file is deleted at once; a folder is deleted only when its count is zero, otherwise a
     * toast is shown and nothing is sent.
     */
    private void deleteItem() {
        GrpFileModel fileModel = fileAdapter.getItem(selectedPosition);
        if (!fileModel.isFolder()) {
            deleteFile(fileModel.getId());
            return;
        }

        if(fileModel.getCount()!=0){
            ToastUtils.showToast(getActivity(),getResources().getString(R.string.i0));
        }else{
            deleteFolder(fileModel.getId());
        }


    }

    private void deleteFile(String id) {
        // Holds the row index in a local, because selectedPosition can change before the request
        // returns and the removal must hit the row that was chosen.
        final int position = selectedPosition;
        ApiRequest request= new ApiRequest("api/space/delete_files");
        request.addParam("troop_id",troopId);
        request.addParam("file_id",id);
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest req, int errorCode, String errorString) {
                UiUtils.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(getResources().getString(R.string.w5));
                    }
                });
            }

            @Override
            public void requestFinished(ApiRequest request) {
                fileAdapter.removeItem(position);
            }
        }).send(1);
    }

    private void deleteFolder(String folderId){
        final int position = selectedPosition;
        ApiRequest request= new ApiRequest("api/space/delete_folders");
        request.addParam("troop_id",troopId);
        // The server takes folder ids as a JSON array, so the single id is wrapped as a
        // one-element array string.
        request.addParam("folder_id","[\""+folderId+"\"]");
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest req, int errorCode, String errorString) {
                UiUtils.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(getResources().getString(R.string.w5));
                    }
                });
            }

            @Override
            public void requestFinished(ApiRequest request) {
                fileAdapter.removeItem(position);
            }
        }).send(1);
    }

    private void downloadFile() {
        final GrpFileModel fileModel = fileAdapter.getItem(selectedPosition);
        // The local target is the item's name inside the current folder's directory; a name that
        // resolves elsewhere is refused with the failure toast before any download starts.
        final String path = currentPath+File.separator+fileModel.getName();
        if (!isInDownloadDir(path)) {
            ToastUtils.showToast(getResources().getString(R.string.F5));
            return;
        }
        FileDownloader.getInstance().download(path, fileModel.getDownloadUrl(), new DownloadProgressListener() {
            @Override
            public void onLoading(long total, long current) {
                // Progress reaching the total marks completion: the local path is recorded on the
                // model and the list is refreshed so the row can show the file as present.
                if (current>=total){
                    fileModel.setLocalPath(path);
                    downloading=false;
                    UiUtils.runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(getResources().getString(R.string.x6));
                            fileAdapter.refresh();
                        }
                    });
                }
                else if(!downloading){
                    downloading=true;
                    UiUtils.runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(getResources().getString(R.string.I5));
                        }
                    });
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                UiUtils.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(getResources().getString(R.string.F5));
                    }
                });
            }
        });
    }

    /**
     * Canonical paths resolve ".." parts and links before comparing. The current folder must be
     * the storage root or lie under it, and the target must lie strictly under the current folder.
     * For example, with root /s and current folder /s/123, the name a.mp4 gives /s/123/a.mp4 and
     * passes, while ../x gives /s/x and fails. Any IOException from canonicalizing counts as
     * outside.
     */
    private boolean isInDownloadDir(String path) {
        try {
            String root = new File(StorageUtils.getRootPath()).getCanonicalPath();
            String base = new File(currentPath).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            boolean baseInRoot = base.equals(root) || base.startsWith(root + File.separator);
            return baseInRoot && target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void initTroopListView() {
        troopListView = (ListView)rootView.findViewById(R.id.U7);
        chooseAdapter = new GrpChooseAdapter(getActivity());

        troopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a troop starts its file space at the root folder and makes its id
                // directory the new currentPath; the adapter is emptied so no rows from the last
                // troop stay visible while loading.
                troop =(Troop) troopList.get(position);
                fileAdapter.setOwnerMode(troop.gainIsTroopOwner());
                troopId = troop.getTroopId();
                folderId="root";
                currentPath=currentPath+File.separator+troopId;
                fileAdapter.setDownloadDir(currentPath);

                fileAdapter.replaceItems(new ArrayList());
                if (dataSource!=null) {
                    // The data source is built once with the first troop id, so a later choice has
                    // to update it here before loading.
                    dataSource.setTroopId(troopId);
                }
                loadFiles(true);
                // Called last so the file list appears only after the new troop state is in place;
                // selectMode is true at this point, so this shows the files.
                toggleSelectMode();
            }
        });

        troopListView.setAdapter(chooseAdapter);
    }

    private void initFileListView() {
        swipeListView = (SwipeMenuListView)rootView.findViewById(R.id.W7);
        // The last flag is true only for browse mode 0 and pick mode 20. Troop and mode come from
        // initWithMode, which must run before onCreateView.
        fileAdapter = new GrpFileAdapter(getActivity(), troopId,
                troop!=null && troop.gainIsTroopOwner(),(mode==0 || mode==20));

        if (mode==20) {
            fileAdapter.setSelectMode(true);
        }

        swipeListView.setAdapter(fileAdapter);
        swipeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Loads the next page when scrolling stops with the last visible row among the
                // final two. For example, with 20 rows, a last visible index of 18 or 19 triggers
                // it, but only if the source reports more pages and no load is running.
                if(i==SCROLL_STATE_IDLE&&absListView.getLastVisiblePosition()>=absListView.getCount()-2&& dataSource.isHasMore()
                        && canLoadMore){
                    loadFiles(false);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });

        swipeListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Stored before the switch because the delete, download and rename paths read
                // selectedPosition rather than taking the row index.
                selectedPosition=position;
                int id = menu.getMenuItems().get(index).getId();
                switch(id){
                    case 1:
                        ((GrpFileActivity)getActivity()).editFileName(fileAdapter.getItem(selectedPosition));
                        break;
                    case 2:
                        deleteItem();
                        break;
                    case 3:
                        downloadFile();
                        break;
                    case 4:
                        // The video editor is opened only for an item that already has a local
                        // copy; if there is none, the action does nothing.
                        String path = fileAdapter.getItem(selectedPosition).getLocalPath();
                        if (StringUtils.isNotEmpty(path)) {

                            ArrayList<EditorVideo> videos = new ArrayList<>();
                            EditorVideo ev = new EditorVideo();
                            ev.setPath(path, true);

                            videos.add(ev);
                            Intent intent = new Intent(getActivity(), VideoEditActivity.class);
                            intent.putExtra("videos", videos);

                            if (troop!=null) {
                                // The troop goes to the editor as a fastjson string, not as a
                                // Serializable extra.
                                intent.putExtra("troop", JSON.toJSONString(troop));
                            }
                            startActivity(intent);
                        }
                        break;
                }

                return false;
            }
        });

        swipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                GrpFileModel fileModel = fileAdapter.getItem(position);
                // In browse mode the file type picks the viewer: videos play from the local copy
                // when there is one, else from the download URL; images and music open a pager
                // over all items of that kind; type 3 opens only from a local copy; type 4 enters
                // the folder.
                if (mode==0) {
                    switch (fileModel.getFileType()){
                        case 0:
                            // getLocalPath is compared with equals directly, so these branches
                            // rely on an empty string, not null, for files that were never
                            // downloaded.
                            if(!fileModel.getLocalPath().equals("")){
                                IntentLauncher.playVideo(getActivity(), fileModel.getLocalPath());
                            }else{
                                IntentLauncher.playVideo(getActivity(),fileModel.getDownloadUrl());
                            }
                            break;
                        case 1:
                            openImagePreview(position);
                            break;
                        // Any exception from building the music list is logged.
                        case 2:
                            try{
                                openMusicPreview(position);
                            }
                            catch(Exception e){
                                VideoLog.error("GroupFileActivity openMusicPreview failed: %s", e.toString());
                            }
                            break;
                        case 3:
                            if(fileModel.getLocalPath().equals("")){
                                ToastUtils.showToast(getResources().getString(R.string.df));
                            }else{
                                IntentLauncher.openLocalFile(getActivity(),fileModel.getLocalPath());
                            }
                            break;
                        case 4:
                            enterFolder(fileModel);
                            break;
                    }
                }else{

                    if ((mode/10)==1) {
                        if (fileModel.isFolder()) {
                            enterFolder(fileModel);
                        } else {
                            // State 1 means selected. Deselecting walks the list backwards so that
                            // removing an entry does not shift indices the loop has yet to visit,
                            // and it drops every entry with the same id.
                            if (fileAdapter.getItem(position).getSelectedState()==1) {
                                for (int i=selectedFiles.size()-1;i>=0;i--) {
                                    String itemId = ((GrpFileModel)selectedFiles.get(i)).getId();
                                    if (itemId.equals(fileModel.getId())) {
                                        selectedFiles.remove(i);
                                    }
                                }
                                fileAdapter.getItem(position).setSelectedState(2);
                            } else {
                                fileAdapter.getItem(position).setSelectedState(1);
                                selectedFiles.add(fileModel);
                            }

                            fileAdapter.refresh();
                        }

                    } else if ((mode/10)==2) {
                        if (fileModel.isFolder()) {
                            enterFolder(fileModel);
                        } else if (mode%10==0) {
                            if (StringUtils.isNotEmpty(fileModel.getLocalPath())) {
                                if (videoSelectListener!=null) {
                                    EditorVideo ev = new EditorVideo();
                                    ev.setPath(fileModel.getLocalPath(), true);
                                    ev.setName(fileModel.getName());
                                    ev.setVideoIcon((fileModel.getVideoIcon()));
                                    videoSelectListener.onPhotoSelected(ev);
                                }
                            } else {
                                swipeListView.closeItemMenu(position);
                                String hint=getResources().getString(R.string.H5);
                                ToastUtils.showToast(hint);
                                return;
                            }
                        }
                    } else if ((mode/10)==3) {

                    } else if ((mode/10)==4) {
                        if (fileModel.isFolder()) {
                            enterFolder(fileModel);
                        }
                    }

                }
            }
        });
    }

    /**
     * Builds one list of every image item, using its local path when set and its download URL
     * otherwise, and opens the viewer at the clicked item. This filter uses getType, while the
     * click dispatch uses getFileType.
     */
    private void openImagePreview(int position) {
        ArrayList<String> listData =new ArrayList<>();
        String itemUrl="";
        int count=fileAdapter.getCount();

        for (int i=0;i<count;i++){
            GrpFileModel model=fileAdapter.getItem(i);
            if (model.getType()==1) {
                if(model.getLocalPath().equals("")){
                    listData.add(model.getDownloadUrl());
                    if (i==position) {
                        itemUrl=model.getDownloadUrl();
                    }
                }else{
                    listData.add(model.getLocalPath());
                    if (i==position) {
                        itemUrl=model.getLocalPath();
                    }
                }
            }
        }

        // indexOf matches the first equal string, so when two images share a path the viewer opens
        // at the first; if nothing matches, the viewer starts at 0.
        int index=listData.indexOf(itemUrl);
        if (index==-1) {
            index=0;
        }
        IntentLauncher.showImagesWithMode(getActivity(),listData,index,0);
    }

    /**
     * Converts every music item into a player entry and starts the player at the clicked one; the
     * caller catches any exception thrown while building the list.
     */
    private void openMusicPreview(int position) {
        List<MusicColumnModel> listData =new ArrayList<>();
        MusicColumnModel itemUrl=new MusicColumnModel();
        int count=fileAdapter.getCount();

        for (int i=0;i<count;i++){
            GrpFileModel model=fileAdapter.getItem(i);
            if(model.getType()==2){
                MusicColumnModel temp=MusicUtils.fromGroupFile(model);
                listData.add(temp);
                if(i==position){
                    itemUrl=temp;
                }
            }
        }

        // Found by the model's equals; when the clicked row was not converted, itemUrl is a fresh
        // empty model, the lookup fails and playback starts at 0.
        int index=listData.indexOf(itemUrl);
        if (index==-1) {
            index=0;
        }
        IntentLauncher.startMusicPlayer(getActivity(),listData,index, MusicDataManager.MusicSource.GROUP);
    }

    /**
     * Pushes the current folder id before replacing it, and appends the folder name to
     * currentPath; onBackPressed undoes both by popping the id and cutting the last path segment.
     */
    private void enterFolder(GrpFileModel fileModel) {
        pathStack.push(folderId);
        folderId=fileModel.getId();
        currentPath=currentPath+File.separator+fileModel.getName();
        loadFiles(true);
    }

    /**
     * Runs from the data source callbacks for both a fresh load and a further page, and replaces
     * the adapter's items with the source's whole current list.
     */
    private void onDataLoaded(DataSource dataSource) {
        if (dataSource==null){
            return;
        }
        List<GrpFileModel> lists;
        if(dataSource.getDataList()==null){
            lists=null;
        }else{
            lists=dataSource.getDataList().getDataList();
        }

        // 没有拿到数据或者数据为空都会走进这里
        if (lists==null || lists.size()==0) {
            UiUtils.runOnUi(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(getActivity(),getResources().getString(R.string.Hc));
                }
            });

            // A null list returns here before canLoadMore is set back to true; an empty list shows
            // the same toast but still goes on to clear the adapter and update the title.
            if (lists==null) {
                VideoLog.error("GroupFileActivity  List<> is null");
                return;
            }
        }

        fileAdapter.setDownloadDir(currentPath);
        UiUtils.runOnUi(new Runnable() {
            @Override
            public void run() {
                String troopIdStr=String.valueOf(troopId);
                // Builds the title from the part of currentPath after the troop id, shortening
                // every segment except the last to three characters plus "..". For example,
                // .../123/Movies/Holiday gives /Movies/Holiday, split into "", Movies, Holiday,
                // which becomes /Mov../Holiday.
                int index=currentPath.indexOf(troopIdStr)+troopIdStr.length();
                String path=currentPath.substring(index,currentPath.length());
                String[] parts=path.split("/");
                path="";
                for (int i=1;i<parts.length;i+=1) {
                    String temp=parts[i];
                    if (temp.length()>=4 && i!=parts.length-1) {
                        temp=temp.substring(0,3)+"..";
                    }
                    path=path+"/"+temp;
                }
                titleText.setText(getResources().getString(R.string.k0)+path);
            }
        });

        if ((mode==0) || ((mode/10)==4)) {
            fileAdapter.replaceItems(lists);
        } else if ((mode/10)==1 || (mode/10)==2) {
            List tempList=new ArrayList();
            for (GrpFileModel fileModel : lists) {
                if (fileModel.isFolder()) {
                    tempList.add(fileModel);
                    continue;
                }
                else if(fileModel.getFileType()== mode%10){
                    tempList.add(fileModel);
                }

            }
            // Passes the selection list before the items, so rows that were selected earlier, even
            // in another folder, can show as selected again.
            fileAdapter.setSelectedItems(selectedFiles);
            fileAdapter.replaceItems(tempList);


        }else if ((mode/10)==3) {
            // Task mode fills the list only at the root, and only with units digit 0, keeping
            // items whose task type is 1; inside a folder the adapter is left as it was.
            if (folderId.equals("root")) {
                List tempList=new ArrayList();
                if (mode%10==0) {
                    for (GrpFileModel fileModel: lists) {
                        if (fileModel.getTaskType()==1) {
                            tempList.add(fileModel);
                        }
                    }
                }

                fileAdapter.replaceItems(tempList);

            }
        }

        canLoadMore=true;
    }

    /**
     * Does nothing until a troop id is known. Later calls reuse the same source and only change
     * its folder id before loading; both finish callbacks go through onDataLoaded even when the
     * request failed.
     */
    protected void loadFiles(boolean showLoadingView) {
        if(troopId==0){
            return;
        }
        canLoadMore=false;
        if(dataSource ==null) {
            dataSource =new GrpFileDataSource(20,troopId);
            dataSource.setListener(new DataSource.OnDataSourceFinishListener() {
                @Override
                public void onReloadDataFinish(DataSource ds, boolean success, int errorCode, String errorResponse) {
                    if(dataSource !=null){
                        onDataLoaded(dataSource);
                    }

                    if(errorCode!=0){
                        VideoLog.error("GroupFileActivity errorCode: %s errorString: %s ",errorCode, errorResponse);
                    }
                }

                @Override
                public void onLoadMoreDataFinish(DataSource ds, boolean success, int errorCode,
                                                 String errorResponse) {
                    if(dataSource !=null){
                        onDataLoaded(dataSource);
                    }
                    if(errorCode!=0){
                        VideoLog.error("GroupFileActivity  errorCode: %s errorString: %s ",errorCode, errorResponse);
                    }
                }
            });
        }
        dataSource.setFolderID(folderId);
        dataSource.loadData(showLoadingView);
    }

    /**
     * On success the model takes the new name whatever happens on disk; the local copy is renamed
     * only if both old and new paths pass isInDownloadDir and renameTo succeeds, and only then
     * does the model get the new local path.
     */
    protected void renameFolder(String name) {
        final int position = selectedPosition;
        final GrpFileModel fileModel=fileAdapter.getItem(position);
        ApiRequest request= new ApiRequest("api/space/rename_folder");
        request.addParam("troop_id",troopId);
        request.addParam("new_name",name);
        request.addParam("folder_id",fileModel.getId());
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest req, int errorCode, String errorString) {
                UiUtils.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(getResources().getString(R.string.ad));
                    }
                });
            }

            @Override
            public void requestFinished(ApiRequest request) {
                String oldPath=currentPath+File.separator+fileModel.getName();
                fileModel.setName(name);
                String newPath=currentPath + File.separator + name;
                File oldFile = new File(oldPath);
                File newFile = new File(newPath);
                if(isInDownloadDir(oldPath) && isInDownloadDir(newPath) && oldFile.renameTo(newFile)){
                    fileModel.setLocalPath(currentPath + File.separator + name);
                }
                fileAdapter.setItem(position, fileModel);
            }
        }).send(1);
    }

    /**
     * Exact, case-sensitive match against the names in the loaded list only; pages not yet fetched
     * are not checked.
     */
    public boolean hasFileName(String name) {
        for (int i=fileAdapter.getCount()-1;i>=0;i--) {
            if (fileAdapter.getItem(i).getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds or raises a "(n)" counter until the name is free, for at most 200 tries; after that the
     * last candidate is returned even if taken. For example, a.mp4 has no parentheses, so the
     * substring call throws and "(1)" is put before the extension to give a(1).mp4; if that is
     * taken too, the number in the last parentheses is read and raised, giving a(2).mp4.
     */
    public String generateUniqueName(String name) {

        if (hasFileName(name)) {
            int index=0;
            while(true) {
                index++;
                if (index>200) {
                    break;
                }

                int value=-1;
                try {
                    String lastValue=name.substring(name.lastIndexOf("(")+1,name.lastIndexOf(")"));
                    value=StringUtils.parseIntOrMinusOne(lastValue);
                } catch(Exception e) {
                    StringBuilder stringBuilder = new StringBuilder(name);
                    stringBuilder.insert(name.lastIndexOf(".")<0 ? name.length() : name.lastIndexOf("."), "(1)");
                    name=stringBuilder.toString();
                }
                if (value!=-1) {
                    name=name.substring(0, name.lastIndexOf("(")+1)+String.valueOf(value+1)+name.substring(name.lastIndexOf(")"), name.length());
                }

                if (!hasFileName(name)) {
                    break;
                }

            }
        }


        return name;
    }

    /**
     * Creates the folder under the one on screen, then reloads that folder so the new entry comes
     * from the server instead of being added locally.
     */
    protected void createFolder(String name) {
        ApiRequest request= new ApiRequest("api/space/create_folder");
        request.addParam("troop_id",troopId);
        request.addParam("parent_id",folderId);
        request.addParam("task_id",0);
        request.addParam("name",name);
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest req, int errorCode, String errorString) {
                UiUtils.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(getResources().getString(R.string.ad));
                    }
                });
            }

            @Override
            public void requestFinished(ApiRequest request) {
                loadFiles(true);
            }
        }).send(1);
    }

    public String getFolderId() {
        return folderId;
    }

    /**
     * Returns the live list, so a caller sees later selection changes and any change it makes
     * reaches the fragment.
     */
    public List getSelectedFiles() {
        return selectedFiles;
    }

    public long getTroopId() {
        return troopId;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Told the new value of selectMode after every switch between the troop chooser and the file
     * list.
     */
    interface OnSelectModeListener {
        void onSelectModeChanged(boolean selectMode);
    }

    private OnPhotoSelectListener videoSelectListener;
    private OnSelectModeListener modeListener;
    public void setVideoSelectListener(OnPhotoSelectListener listener) {
        videoSelectListener=listener;
    }

    public void setModeListener(OnSelectModeListener listener) {
        modeListener=listener;
    }


    /**
     * Must run before onCreateView. A code in the 300s sets fromExternal and keeps the last two
     * digits as mode: 321 gives mode 21, while 21 gives mode 21 with fromExternal false. The
     * adapter's select mode is set here only when the raw value is 20 and the list already exists;
     * initFileListView does it for a later-built list.
     */
    public void initWithMode(int value,Troop data) {
        if (value/100 == 3){
            fromExternal=true;
            mode=(value%100);
        }else{
            fromExternal=false;
            mode=value;
        }

        if (value == 20 && fileAdapter != null) {
            fileAdapter.setSelectMode(true);
        }

        this.troop=data;
        if (this.troop!=null) {
            troopId=this.troop.getTroopId();
        } else {
            troopId=0;
        }


        // With no troop the path stops at the storage root, and choosing a troop later adds the
        // troop id segment.
        if(troopId!=0){
            currentPath =StorageUtils.getRootPath()+File.separator+troopId;
        }else{
            currentPath = StorageUtils.getRootPath();
        }
    }

    /**
     * Returns true when it handled the press. It first climbs one folder; at the top level of an
     * external pick it goes back to the troop chooser and resets currentPath to the root.
     * Otherwise it returns false and leaves the press to the caller.
     */
    public boolean onBackPressed() {
        if (pathStack.size()>0) {
            folderId= (String) pathStack.pop();
            // The source already exists here, because a folder can only be entered from a list
            // that this fragment loaded.
            dataSource.setFolderID(folderId);
            currentPath=currentPath.substring( 0, currentPath.lastIndexOf(File.separator));
            loadFiles(true);
            return true;
        }

        if (fromExternal && !selectMode) {
            currentPath = StorageUtils.getRootPath();
            toggleSelectMode();
            return true;
        }
        return false;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The file list is built first because the troop chooser's click handler and loadFiles
        // both use fileAdapter.
        rootView= LayoutInflater.from(getActivity()).inflate(R.layout.Z1, container, false);
        initFileListView();
        titleText = (TextView)rootView.findViewById(R.id.X7);
        backButton = (ImageView)rootView.findViewById(R.id.V7);

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // External pick shows the troop chooser, filled from the contact manager's troop map, and
        // loads nothing until a troop is picked; otherwise the set troop's root folder loads at
        // once.
        if (fromExternal) {
            selectMode=true;
            titleText.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            initTroopListView();
            troopListView.setVisibility(View.VISIBLE);
            swipeListView.setVisibility(View.GONE);

            troopList.addAll(ManagerContact.getInstance().troops.values());

            chooseAdapter.updateTroops(troopList);
        } else {
            folderId="root";
            loadFiles(true);
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
