/*
 * Shows music from a paged remote data source in a ChooseAdapter. The first load starts in
 * onCreate, and further loads start as the user scrolls near the end of the list. Both load
 * callbacks go to handleData, which converts the source's data list into Music items, replaces
 * musicList with them and hands that list to the adapter. filter works on musicList the same way
 * as in LocalMusicFragment.
 */
package app.music;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.elnovio.data.DataSource;
import com.elnovio.interact.model.Music;
import com.elnovio.lover.R;
import com.elnovio.resouce.ChooseAdapter;
import com.elnovio.resouce.model.MateDataSource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.player.MusicUtils;
import app.util.StringUtils;
import app.util.ToastUtils;
import util.UiUtils;
import app.util.VideoLog;

public class NetMusicFragment extends Fragment {
    private MusicListener listener;
    private ListView listView;
    private MateDataSource dataSource;
    private ChooseAdapter adapter;
    private List musicList = new ArrayList();

    /**
     * The data source and its listener are created once and then reused. onCreate passes true and
     * the scroll handler passes false.
     */
    private void loadData(boolean flag) {

        if (dataSource == null) {
            dataSource = new MateDataSource(20, 9);
            dataSource.setListener(new DataSource.OnDataSourceFinishListener() {
                @Override
                public void onLoadMoreDataFinish(DataSource dataSource, boolean result, int code, String message) {
                    // The parameter shadows the field and is the source reporting back; handling
                    // depends only on the data list it holds, not on result, code or message.
                    if (dataSource != null) {
                        handleData(dataSource);
                    }
                }

                @Override
                public void onReloadDataFinish(DataSource dataSource, boolean result, int code, String message) {
                    if (dataSource != null) {
                        handleData(dataSource);
                    }
                }
            });
        }
        dataSource.loadData(flag);
    }

    private void handleData(DataSource dataSource) {
        if (dataSource != null) {
            List tempList = null;
            if (dataSource.getDataList() != null) {
                // Reads the list held by the source, and musicList is cleared and refilled from it
                // on each callback.
                tempList = dataSource.getDataList().getDataList();
            }
            // A null or empty list shows a toast on the UI thread. Only a null list stops here,
            // while an empty one still clears musicList and the adapter.
            if (tempList == null || tempList.size() == 0) {
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(getContext(), getResources().getString(R.string.Hc));
                    }
                });
                if (tempList == null) {
                    VideoLog.info("NetMusicFragment  List is null");
                    return;
                }
            }
            musicList.clear();
            musicList.addAll(MusicUtils.materialsToMusic(tempList));
            adapter.setMusicList(musicList);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadData(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getContext());
        adapter = new ChooseAdapter(getContext());
        // As with the local list, setListener must come before the view is created for the adapter
        // to receive the listener.
        adapter.setListener(listener);
        listView.setAdapter(adapter);

        // load the next page when scrolling stops near the end of the list
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    int lastIndex = absListView.getLastVisiblePosition();
                    int count = absListView.getCount();
                    // Triggers when the last visible row is among the final three. With 20 rows, a
                    // last index of 17 (count - 3) or higher starts a load.
                    if (lastIndex >= count - 3) {
                        if (dataSource.isHasMore()) {
                            loadData(false);
                        } else {
                            // The no-more toast appears only when the first visible row is past
                            // row 0, so a list still showing its first row stays silent.
                            if (listView.getFirstVisiblePosition() != 0) {
                                ToastUtils.show(getContext(), getResources().getString(R.string.eb));
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        return listView;
    }

    public void setListener(MusicListener listener) {
        this.listener = listener;
    }

    public void filter(String key) {

        // An empty key restores the full list. Otherwise names are matched by case-sensitive
        // substring.
        if (StringUtils.isEmpty(key)) {
            adapter.setMusicList(musicList);
            return;
        }
        List filterList = new ArrayList();
        Iterator iterator = musicList.iterator();

        while (iterator.hasNext()) {
            Music music = (Music) iterator.next();
            if (music.getName().contains(key)) {
                filterList.add(music);
            }
        }
        adapter.setMusicList(filterList);
        filterList.clear();
    }

    public ChooseAdapter getAdapter() {
        return adapter;
    }

}
