/*
 * Shows the stored history of finished transfers and opens a task's file when its row is tapped.
 * onCreate reads the JSON array stored under "upload_history" in PrefsStore, parses it into
 * JsonMeta records and hands them to a TransferListAdapter, which turns them into Meta objects.
 * onCreateView then wraps that same adapter in a plain ListView. A click picks an IntentLauncher
 * action from the task's media type. TransferListActivity also reaches the protected adapter field
 * to prepend newly finished tasks and to clear the list.
 */
package com.elnovio.tasklist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.elnovio.lover.R;
import com.elnovio.musiclist.MusicDataManager;
import com.elnovio.musiclist.model.MusicColumnModel;
import com.elnovio.tasklist.model.JsonMeta;
import com.elnovio.tasklist.model.Meta;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util.IntentLauncher;
import app.util.PrefsStore;
import app.util.StringUtils;
import app.util.ToastUtils;
import util.UiUtils;
import app.util.VideoLog;

public class HistoryFragment extends Fragment {
    private ListView listView;
    /**
     * Created in onCreate, before any view exists. TransferListActivity null-checks this field
     * before pushing updates, so it can be called before this fragment is created.
     */
    protected TransferListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new TransferListAdapter(getContext());
        // Stays null when nothing is stored or parsing throws. The collection check below then
        // skips setJsonItems, and the list starts empty.
        List<JsonMeta> historyTasks = null;
        try {
            String historyJson = PrefsStore.getString("upload_history");
            if (!StringUtils.isEmpty(historyJson)) {
                historyTasks = JSON.parseArray(historyJson, JsonMeta.class);
            }
        } catch (Exception e) {
            // A malformed stored string is only logged and not rethrown, so the fragment still
            // opens, with an empty history.
            VideoLog.error("HistoryFragment " + e.toString());
        }

        if (StringUtils.isNotEmptyCollection(historyTasks)) {
            adapter.setJsonItems(historyTasks);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getContext());
        // Leaves an 8 dp gap between rows.
        listView.setDividerHeight(UiUtils.dp(8));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The click position indexes the adapter's list directly, which matches getItemId
                // returning the same index.
                Meta meta = adapter.getItem(i);
                // Media type 0 opens all paths as images, 1 plays a video, 2 starts the music
                // player, 3 opens a generic file and 4 plays a video with a fallback path. Any
                // other value does nothing.
                switch (meta.getMediaType()) {
                    case 3:
                        // Only the first path is used, and only when it exists and is non-empty.
                        if (meta.getFilePaths() != null && meta.getFilePaths().size() > 0 && StringUtils.isNotEmpty(meta.getFilePaths().get(0))) {
                            IntentLauncher.openLocalFile(getActivity(), meta.getFilePaths().get(0));
                        }
                        break;
                    case 1:
                        if (meta.getFilePaths() != null && meta.getFilePaths().size() > 0 && StringUtils.isNotEmpty(meta.getFilePaths().get(0))) {
                            IntentLauncher.playVideo(getActivity(), meta.getFilePaths().get(0));
                        }
                        break;
                    case 2:
                        if (meta.getFilePaths() != null && meta.getFilePaths().size() > 0 && StringUtils.isNotEmpty(meta.getFilePaths().get(0))) {
                            List<MusicColumnModel> lists = new ArrayList<>();
                            MusicColumnModel model = new MusicColumnModel();
                            model.setMusicPath(meta.getFilePaths().get(0));
                            model.setMusicName(meta.getName());
                            // The single track gets a fixed id of -2 and an empty singer. A
                            // one-item list is started at index 0 with the UPLOAD source.
                            model.setId(-2L);
                            model.setSinger("");
                            lists.add(model);
                            IntentLauncher.startMusicPlayer(getActivity(), lists, 0, MusicDataManager.MusicSource.UPLOAD);
                        }
                        break;
                    case 0:
                        // Unlike the other cases, the whole path list goes to the viewer, starting
                        // at index 0. The first path is not checked for emptiness.
                        if (meta.getFilePaths() != null && meta.getFilePaths().size() > 0) {
                            IntentLauncher.showImagesWithMode(getActivity(), meta.getFilePaths(), 0, 1);
                        }
                        break;
                    case 4:
                        // Play the first existing file; a second path is used as a fallback
                        if (meta.getFilePaths() != null && meta.getFilePaths().size() > 0 && StringUtils.isNotEmpty(meta.getFilePaths().get(0))) {
                            String filePath = meta.getFilePaths().get(0);
                            if (StringUtils.isNotEmpty(filePath) && new File(filePath).exists()) {
                                IntentLauncher.playVideo(getActivity(), filePath);
                            } else {
                                // The fallback is tried only when there are exactly two paths. For
                                // example, with paths [a, b] where a is missing and b exists, b
                                // plays. With one path, or three or more, a missing first file
                                // goes straight to the toast.
                                if (meta.getFilePaths().size() == 2) {
                                    filePath = meta.getFilePaths().get(1);
                                    if (StringUtils.isNotEmpty(filePath) && new File(filePath).exists()) {
                                        IntentLauncher.playVideo(getActivity(), filePath);
                                        // This break leaves the switch at once, so the
                                        // missing-file toast below is skipped.
                                        break;
                                    }
                                }
                                ToastUtils.show(R.string.video_file_missing);
                            }
                        }
                        break;
                }
            }
        });
        return listView;
    }
}
