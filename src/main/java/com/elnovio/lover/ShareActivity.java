/*
 * Receives files shared from other apps through ACTION_SEND or ACTION_SEND_MULTIPLE, resolves each
 * stream to a local file path, and sorts it into a numeric category by MIME type (1 other, 2
 * image, 3 video, 4 application or text). A single share shows one preview with an editable title
 * kept in items, while a multiple share fills a ShareListAdapter whose rows allow renaming each
 * entry. When the save button is pressed, saveItems turns the collected ShareItems into
 * SSToolContentModel records and prepends them to JSON lists in PrefsStore: one list per category,
 * plus a combined list under category 0. An intent that yields no usable file ends the screen with
 * an error toast.
 */
package com.elnovio.lover;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elnovio.basic.BasicActivity;
import com.elnovio.customview.WebImageView;
import com.elnovio.synchwall.model.SSToolContentModel;

import app.dialog.InputDialog;

import app.util.DialogHelper;
import app.util.FileProviderUtils;
import app.util.FileTypeUtil;
import app.util.PrefsStore;
import app.util.StringUtils;
import app.util.ToastUtils;
import app.util.VideoLog;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends BasicActivity {

    private WebImageView previewImage;
    private TextView fileNameView;
    private EditText    titleInput;
    private ListView fileList;
    private TextView saveButton;
    private ShareListAdapter adapter;
    /**
     * In single mode this holds the one shared item; in multiple mode saveItems copies the
     * adapter's rows into it just before saving.
     */
    private List items = new ArrayList();

    @Override
    protected int myLayoutId() {
        return R.layout.w0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.e);
        previewImage = findViewById(R.id.Jq);
        fileNameView = findViewById(R.id.Kq);
        titleInput = findViewById(R.id.Iq);
        fileList = findViewById(R.id.Dq);
        saveButton = findViewById(R.id.Cq);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveItems();
            }
        });
        String action = getIntent().getAction();
        if (Intent.ACTION_SEND.equals(action)) {
            String stringUri = "";
            try {
                Parcelable stream = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                // If EXTRA_STREAM is absent, stream is null and toString throws; the exception is
                // swallowed, so stringUri stays empty and the next check ends the screen.
                stringUri = stream.toString();
            } catch (Exception e) {}
            if (StringUtils.isEmpty(stringUri)) {
                finishWithError();
                return;
            }
            Uri uri = Uri.parse(stringUri);
            if (uri == null) {
                finishWithError();
                return;
            }
            // The file must resolve to an existing path on disk, because the saved record keeps
            // only this path and not the shared URI.
            String path = FileProviderUtils.getPath(this, uri);
            if (StringUtils.isEmpty(path)) {
                finishWithError();
                return;
            }
            File orgFile = new File(path);
            if (!orgFile.exists()) {
                finishWithError();
                return;
            }
            String fileName = orgFile.getName();

            // The sender's declared MIME type wins; only when it is missing is a type guessed from
            // the file name extension, then from FileTypeUtil, and the share is rejected if
            // neither yields one.
            String typeName = getIntent().getType();
            if (StringUtils.isEmpty(typeName)) {
                try {
                    typeName = URLConnection.guessContentTypeFromName(fileName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (StringUtils.isEmpty(typeName)) {
                    typeName = FileTypeUtil.getMimeType(orgFile);
                }
                if (StringUtils.isEmpty(typeName)) {
                    finishWithError();
                    return;
                }
            }
            // Category defaults to 1, for example "application/pdf" gives 4 with the PDF icon,
            // "image/png" gives 2 previewed from the URI, "video/mp4" gives 3 with a video
            // thumbnail, and "audio/mpeg" keeps 1 and leaves the preview unchanged.
            int type = 1;
            if (typeName.startsWith("application/") || typeName.startsWith("text/")) {
                // Icons are picked by substring, so "application/vnd.ms-excel" matches "excel" and
                // "application/msword" matches "word".
                if (typeName.contains("word")) {
                    previewImage.setImageResource(R.drawable.Z);
                } else if (typeName.contains("excel")) {
                    previewImage.setImageResource(R.drawable.G1);
                } else if (typeName.contains("pdf")) {
                    previewImage.setImageResource(R.drawable.Z0);
                } else {
                    previewImage.setImageResource(R.drawable.o1);
                }
                type = 4;
            } else if (typeName.startsWith("image/")) {
                previewImage.setImageURI(uri);
                type = 2;
            } else if (typeName.startsWith("video/")) {
                previewImage.setImageVideoPath(path);
                type = 3;
            }
            fileNameView.setText(fileName);
            // The file name doubles as the initial title; saveItems replaces it only when the
            // title input is non-empty.
            items.add(new ShareItem(path, typeName, type, fileName));
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            // Multiple mode hides the single title input and the Hq view, because titles are
            // edited per row instead.
            fileList.setVisibility(View.VISIBLE);
            titleInput.setVisibility(View.GONE);
            findViewById(R.id.Hq).setVisibility(View.GONE);
            List<ShareItem> itemList = new ArrayList<>();
            List<Parcelable> uriList = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (uriList == null) {
                finishWithError();
                return;
            }
            // A URI, path or file that fails is skipped rather than aborting, so the screen fails
            // only when no entry survives.
            for (Parcelable item : uriList) {
                Uri uri = Uri.parse(item.toString());
                if (uri == null) {
                    continue;
                }
                String path = FileProviderUtils.getPath(this, uri);
                if (StringUtils.isEmpty(path)) {
                    continue;
                }
                File orgFile = new File(path);
                if (!orgFile.exists()) {
                    continue;
                }
                String fileName = orgFile.getName();
                // Unlike single mode, the intent's declared type is not consulted here; each type
                // is guessed from the file itself.
                String typeName = "";
                try {
                    typeName = URLConnection.guessContentTypeFromName(orgFile.getName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (StringUtils.isEmpty(typeName)) {
                    typeName = FileTypeUtil.getMimeType(orgFile);
                }
                VideoLog.log("SysShareActivity typeName:" + typeName);
                VideoLog.log("SysShareActivity EXTRA_STREAM:" + item.toString());
                int type = 1;
                if (typeName.startsWith("application/") || typeName.startsWith("text/")) {
                    type = 4;
                } else if (typeName.startsWith("image/")) {
                    type = 2;
                } else if (typeName.startsWith("video/")) {
                    type = 3;
                }
                itemList.add(new ShareItem(path, typeName, type, fileName));
                // The adapter is rebuilt and reattached after each accepted entry, so after the
                // loop it shows the full itemList; if no entry is accepted, adapter stays null.
                adapter = new ShareListAdapter();
                adapter.setItems(itemList);
                fileList.setAdapter(adapter);
            }
            if (itemList.isEmpty()) {
                finishWithError();
            }
        } else {
            finishWithError();
        }
    }

    /**
     * Callers return right after this, since finish does not stop the rest of onCreate from
     * running.
     */
    private void finishWithError() {
        ToastUtils.show(R.string.pl);
        finish();
    }

    private void saveItems() {
        // A null adapter marks single mode, because only the multiple branch assigns it;
        // items.get(0) relies on onCreate having added the one item.
        if (adapter == null) {
            ShareItem shareItem = (ShareItem)items.get(0);
            if (StringUtils.isNotEmpty(titleInput.getEditableText().toString())) {
                shareItem.title = titleInput.getEditableText().toString();
            }
            // Keys are "ss_tool_list_" plus the category, e.g. an image (type 2) goes to
            // "ss_tool_list_2" and also to the combined "ss_tool_list_0"; a missing or empty
            // string starts an empty list.
            String json = PrefsStore.getString("ss_tool_list_" + (shareItem.type + ""));
            List<SSToolContentModel> list = new ArrayList<>();
            if (StringUtils.isNotEmpty(json)) {
                list.addAll(JSON.parseArray(json, SSToolContentModel.class));
            }
            String allJson = PrefsStore.getString("ss_tool_list_0");
            List<SSToolContentModel> alllist = new ArrayList<>();
            if (StringUtils.isNotEmpty(allJson)) {
                alllist.addAll(JSON.parseArray(allJson, SSToolContentModel.class));
            }
            SSToolContentModel model = new SSToolContentModel();
            model.setType(shareItem.type);
            model.setFilePath(shareItem.filePath);
            model.setFileType(shareItem.mimeType);
            model.setTime(System.currentTimeMillis());
            model.setTitle(shareItem.title);
            // Inserting at index 0 keeps the newest record first in both lists.
            list.add(0, model);
            alllist.add(0, model);
            PrefsStore.putString("ss_tool_list_" + (shareItem.type + ""), JSON.toJSONString(list));
            PrefsStore.putString("ss_tool_list_0", JSON.toJSONString(alllist));
        } else {
            // The rows come from the adapter, so titles renamed in the row dialogs are saved.
            items.addAll(adapter.getItems());
            SparseArray<List<SSToolContentModel>> sparseArray = new SparseArray<>();
            // All five lists, 0 through 4, are loaded once so category numbers index them directly
            // and every item can be prepended without rereading preferences.
            for (int i=0; i<5; i++) {
                String json = PrefsStore.getString("ss_tool_list_" + (i + ""));
                List<SSToolContentModel> list = new ArrayList<>();
                if (StringUtils.isNotEmpty(json)) {
                    list.addAll(JSON.parseArray(json, SSToolContentModel.class));
                }
                sparseArray.append(i, list);
            }
            for (ShareItem shareItem : (List<ShareItem>) items) {
                SSToolContentModel model = new SSToolContentModel();
                model.setType(shareItem.type);
                model.setFilePath(shareItem.filePath);
                model.setFileType(shareItem.mimeType);
                model.setTime(System.currentTimeMillis());
                model.setTitle(shareItem.title);
                // Each record goes into its category list and the combined list; since each is
                // prepended, later items end up first, e.g. A (type 2) then B (type 3) makes list
                // 0 start [B, A].
                sparseArray.get(shareItem.type).add(0, model);
                sparseArray.get(0).add(0, model);
            }
            // All five lists are written back, including ones no item touched.
            for (int i=0; i<5; i++) {
                PrefsStore.putString("ss_tool_list_" + (i + ""), JSON.toJSONString(sparseArray.get(i)));
            }
        }
        // Result code 1 is returned to a caller that started this screen for a result.
        setResult(1);
        finish();
    }

    class ShareListAdapter extends BaseAdapter {

        private List items = new ArrayList();

        public List getItems() {
            return items;
        }

        public ShareItem getItem(int position) {
            return (ShareItem) items.get(position);
        }

        /**
         * Contents are replaced only when StringUtils.hasItems accepts the list; otherwise the
         * current items are kept.
         */
        public void setItems(List list) {
            if (StringUtils.hasItems(list)) {
                items.clear();
                items.addAll(list);
            }
        }

        public int getCount() {
            return items.size();
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Row views are reused: a new one is inflated only when convertView is null, and its child
         * views are cached in an ItemViewHolder stored as the tag.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(ShareActivity.this, R.layout.W4, null);
                ItemViewHolder holder = new ItemViewHolder();
                holder.thumbnail = convertView.findViewById(R.id.Fq);
                holder.typeIcon = convertView.findViewById(R.id.Eq);
                holder.titleView = convertView.findViewById(R.id.Gq);
                convertView.setTag(holder);
            }
            ItemViewHolder holder = (ItemViewHolder)convertView.getTag();
            ShareItem item = getItem(position);
            String filePAth = item.filePath;
            WebImageView thumbnail = holder.thumbnail;
            switch (item.type) {
                case 1:// normal file
                    // Clearing the thumbnail stops a recycled row from still showing the previous
                    // item's image.
                    thumbnail.setImageDrawable(null);
                    break;
                case 2:// normal image
                    thumbnail.setImagePath(filePAth);
                    break;
                case 3:// video
                    thumbnail.setImageVideoPath(filePAth);
                    break;
                case 4:// document
                    if (item.mimeType.contains("word")) {
                        thumbnail.setImageResource(R.drawable.Z);
                    } else if (item.mimeType.contains("excel")) {
                        thumbnail.setImageResource(R.drawable.G1);
                    } else if (item.mimeType.contains("pdf")) {
                        thumbnail.setImageResource(R.drawable.Z0);
                    } else {
                        thumbnail.setImageResource(R.drawable.o1);
                    }
                    break;
            }
            TextView titleView = holder.titleView;
            titleView.setText(item.title);
            // The listener is set again on every bind, so a recycled row's icon edits the item now
            // at this position rather than the one it showed before.
            holder.typeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogHelper.showConfirmDialog(ShareActivity.this, R.string.ol, false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The callback casts the dialog to InputDialog; blank text keeps the
                            // old title, otherwise both the ShareItem and the row's text are
                            // updated, and saveItems later reads that same ShareItem through
                            // getItems.
                            String text = ((InputDialog)dialog).getText().toString();
                            if (StringUtils.isNotEmpty(text)) {
                                item.title = text;
                                titleView.setText(text);
                            }
                        }
                    });
                }
            });
            return convertView;
        }
    }

    /**
     * The category in type follows the same 1 to 4 numbering used for the preference keys, and
     * title starts as the file name.
     */
    class ShareItem {
        String filePath;
        String mimeType;
        int type;
        String title;
        public ShareItem(String filePath, String mimeType, int type, String title) {
            this.filePath = filePath;
            this.mimeType = mimeType;
            this.type = type;
            this.title = title;
        }
    }

    class ItemViewHolder {
        WebImageView thumbnail;
        ImageView typeIcon;
        TextView titleView;
    }
}
