/*
 * Shows a grid of saved tool content for one content type and lets the user open items or add new
 * ones. On creation the adapter loads the items for `type` and reports back whether to hide the
 * empty view. A tap opens an item according to its model type, then moves it to the front of the
 * list stored under "ss_tool_list_0". The add button asks for media read permissions and then
 * opens a picker chosen by `type`. Every picker is started on the host activity, so results arrive
 * in the activity's onActivityResult, not here. `setType` must be called before the view is
 * created, because the adapter reads `type` only once.
 */
package com.elnovio.synchwall.toolkit;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.elnovio.lover.R;
import com.elnovio.resourcepick.videopicker.VideoSelectActivity;
import com.elnovio.synchshare.ScreenShareController;
import com.elnovio.synchwall.adapter.SSToolGridAdapter;
import com.elnovio.synchwall.model.SSToolContentModel;
import com.elnovio.webview.SessionHelper;

import app.dialog.ClickDelegate;

import sheet.ActionSheet;

import permission.PermissionRationaleInterceptor;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import com.elnovio.resourcepick.photopicker.AlbumActivity;

import app.util.FileProviderUtils;
import app.util.FileUtils;
import app.util.IntentLauncher;
import app.util.PrefsStore;
import app.util.StringUtils;
import app.util.ToastUtils;
import util.UiUtils;
import app.util.VideoLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ToolKitFrag extends Fragment {
    private View rootView;
    private GridView gridView;
    private View emptyView;
    private ActionSheet choiceDialog;
    private ClickDelegate actionMenu;
    private SSToolGridAdapter adapter;
    /**
     * Content category: 2 opens the image album picker, 3 the video/file choice sheet, and 4 the
     * file picker. Any other value makes the add button do nothing after permission is granted.
     */
    int type;


    /**
     * Builds a two-row sheet whose labels and option ids are kept in parallel lists, so row index
     * n maps to tags.get(n).
     */
    private void showChoiceDialog(ClickDelegate listener) {
        if (choiceDialog == null)
            choiceDialog = new ActionSheet();

        List<String> items = new ArrayList<>();
        ArrayList<Integer> tags = new ArrayList<>();

        items.add(getString(R.string.E1));
        tags.add(1);

        items.add(getString(R.string.F1));
        tags.add(2);


        // The delegate keeps the ids so its click handler can turn a clicked row index into an
        // option id: row 0 gives 1 (video picker) and row 1 gives 2 (document picker).
        listener.setItems(tags);

        String[] sheets = items.toArray(new String[items.size()]);
        choiceDialog.show(sheets, getActivity(), rootView, listener);
    }

    /**
     * The delegate and its click handler are created on the first call and reused. Each call still
     * rebuilds the sheet rows through showChoiceDialog.
     */
    final void showAddMenu() {
        if (actionMenu == null) {
            actionMenu = new ClickDelegate();
            actionMenu.setDelegate(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (choiceDialog != null) choiceDialog.dismiss();
                    // The clicked row's tag holds its index as an Integer. For example, tag 1
                    // becomes items.get(1) = 2, which launches the document picker.
                    int tag = (Integer) v.getTag();
                    List<Integer> items = actionMenu.getItems();
                    if (items != null) {
                        int item = items.get(tag);
                        switch (item) {
                            case 1:
                                Intent intent = new Intent(getActivity(), VideoSelectActivity.class).putExtra(VideoSelectActivity.EXTRA_EDIT_VIDEO, false);
                                // Request code 1 goes to the activity, which only acts when the
                                // video picker returns result code 11.
                                getActivity().startActivityForResult(intent, 1);
                                break;
                            case 2:
                                Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT);
                                intent2.setType("*/*");
                                intent2.addCategory(Intent.CATEGORY_OPENABLE);
                                // Any MIME type is accepted, but only openable documents. Code
                                // 1087 is handled in the activity, which checks the file's suffix
                                // before sharing it.
                                getActivity().startActivityForResult(intent2, 1087);
                                break;
                        }
                    }
                }
            });
        }
        showChoiceDialog(actionMenu);
    }

    /**
     * Only valid after onCreateView has run, since `adapter` is assigned there.
     */
    public void refresh() {
        adapter.refresh();
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.b5, container, false);
        gridView = rootView.findViewById(R.id.er);
        emptyView = rootView.findViewById(R.id.fr);
        rootView.findViewById(R.id.dr).setOnClickListener(new PickClickListener(this));
        // The callback may come from a background load, so the visibility change is posted through
        // UiUtils.runOnUi. A successful load hides the empty view and a failed one shows it.
        adapter = new SSToolGridAdapter(false, type, new SessionHelper.ResultCallback() {
            @Override
            public void onResult(boolean isSuccess, Object value) {
                UiUtils.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        emptyView.setVisibility(isSuccess ? View.GONE : View.VISIBLE);
                    }
                });
            }
        });
        gridView.setAdapter(adapter);
        // Loading starts after setAdapter, so the grid is already bound when the data and the
        // empty-view callback arrive.
        adapter.loadData();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // While the adapter is in edit mode, taps are ignored so items are not opened or
                // reordered during editing.
                if (adapter.isEditMode()) {
                    return;
                }
                SSToolContentModel model = (SSToolContentModel) adapterView.getItemAtPosition(i);
                // A type 1 item is a built-in tool, and only the path "pen" triggers an action.
                // Other type 1 items are only logged, but they still move to the front of the
                // stored list.
                if (model.getType() == 1) {
                    VideoLog.info("ss_tool_list " + JSON.toJSONString(model));
                    if ("pen".equals(model.getFilePath())) {
                        ScreenShareController.getInstance().showPenTool();
                    }
                } else {
                    String filePath = model.getFilePath();
                    // An item with an empty path shows a toast and returns early. That skips the
                    // reorder and the hideRecordingHint call.
                    if (StringUtils.isEmpty(filePath)) {
                        ToastUtils.show(R.string.rl);
                        return;
                    }
                    // Images open in a viewer with a one-element list starting at index 0. Type 3
                    // plays as video. Any other type opens as a generic file, but only if it still
                    // exists on disk.
                    if (model.getType() == 2) {
                        List<String> files = new ArrayList<>();
                        files.add(filePath);
                        IntentLauncher.showImagesWithMode(getActivity(), files, 0, 1);
                    } else if (model.getType() == 3) {
                        IntentLauncher.playVideo(getActivity(), filePath);
                    } else {
                        File exportFile = new File(model.getFilePath());
                        if (!exportFile.exists()) {
                            ToastUtils.show(R.string.rl);
                            return;
                        }
                        FileProviderUtils.openFile(getActivity(), exportFile);
                    }
                }
                // Moves the tapped item to the front of the stored list. Given [A, B, C], tapping
                // B gives [B, A, C]; tapping a new D gives [D, A, B, C]. Nothing is written when
                // the stored string is empty.
                String allIds = PrefsStore.getString("ss_tool_list_0");
                if (StringUtils.isNotEmpty(allIds)) {
                    List<SSToolContentModel> list = JSON.parseArray(allIds, SSToolContentModel.class);
                    for (SSToolContentModel sstool : list) {
                        // Entries without a path cannot match, so they are skipped, which also
                        // avoids calling equals on null.
                        if (sstool.getFilePath() == null)
                            continue;
                        if (sstool.getFilePath().equals(model.getFilePath())) {
                            // Only the first entry with a matching path is removed. The immediate
                            // break stops the for-each from continuing over the list it just
                            // changed.
                            list.remove(sstool);
                            break;
                        }
                    }
                    list.add(0, model);
                    PrefsStore.putString("ss_tool_list_0", JSON.toJSONString(list));
                }
                // Reached after every tap that does not return early, including the pen tool and
                // no-op type 1 taps.
                ScreenShareController.getInstance().hideRecordingHint();
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Returning true consumes the long press, so no item click follows it.
                adapter.enterEditMode();
                return true;
            }
        });
        return rootView;
    }

    /**
     * Holds an explicit fragment reference so the nested permission callback can reach `type` and
     * the host activity. A tap requests both media read permissions at once, showing a rationale
     * first through the interceptor.
     */
    class PickClickListener implements View.OnClickListener {

        private final ToolKitFrag frag;

        PickClickListener(ToolKitFrag frag) {
            this.frag = frag;
        }

        @Override
        public void onClick(View view) {
            XXPermissions.with(frag.getActivity())
                    .permission("android.permission.READ_MEDIA_IMAGES")
                    .permission("android.permission.READ_MEDIA_VIDEO")
                    .interceptor(new PermissionRationaleInterceptor(R.string.e4))
                    .request(new PickPermissionCallback(this));
        }

        class PickPermissionCallback implements OnPermissionCallback {
            private final PickClickListener listener;

            PickPermissionCallback(PickClickListener listener) {
                this.listener = listener;
            }

            @Override
            public void onGranted(List<String> permissions, boolean all) {
                // Each grant runs the same branches whether or not `all` is true. The work is
                // posted to the UI thread because it starts activities or shows a sheet.
                UiUtils.runOnUi(() -> {
                    if (listener.frag.type == 2) {
                        Intent intent = new Intent(listener.frag.getActivity(), AlbumActivity.class);
                        // The album picker allows up to 9 images. Request code 0 is handled by the
                        // activity, which shares the chosen files together.
                        intent.putExtra("max_count", 9);
                        listener.frag.getActivity().startActivityForResult(intent, 0);
                    } else if (listener.frag.type == 3) {
                        listener.frag.showAddMenu();
                    } else if (listener.frag.type == 4) {
                        // Request code 24 comes back to the activity, which only shares the result
                        // when it is RESULT_OK.
                        FileUtils.openFilePicker(listener.frag.getActivity(), 24);
                    }
                });
            }

            /**
             * A denial leaves the screen unchanged, with no message or retry.
             */
            @Override
            public void onDenied(List<String> permissions, boolean never) {

            }
        }
    }
}
