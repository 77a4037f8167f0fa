/*
 * Lists audio files from the device media store in a ChooseAdapter and filters them by name.
 * onCreateView builds the list view and adapter and gives the adapter the listener set earlier. It
 * then starts loadLocalMusic, which queries on a background thread and posts the collected items
 * back to the main thread. musicList holds the full result, and filter shows either that list or a
 * subset matched by name.
 */
package app.music;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.elnovio.interact.model.Music;
import com.elnovio.lover.R;
import com.elnovio.resouce.ChooseAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.util.StringUtils;

public class LocalMusicFragment extends Fragment {
    private MusicListener listener;
    private ListView listView;
    private ChooseAdapter adapter;
    private List musicList = new ArrayList();

    /**
     * Clears musicList before querying, so a repeated call does not append to the earlier result.
     */
    private void loadLocalMusic() {

        musicList.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List loaded = new ArrayList();
                ContentResolver resolver = getContext().getContentResolver();
                //获取本地音乐
                Cursor audioCursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Audio.Media.DISPLAY_NAME,
                                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA},
                        null, null, null);

                // Column indexes 0 to 3 below follow the projection order: display name, duration,
                // artist, data path.
                if (audioCursor != null && audioCursor.moveToFirst()) {
                    do {
                        // Stops reading if the fragment has been detached, because getString below
                        // needs a context.
                        if (getContext() == null) {
                            break;
                        }
                        Music music = new Music();
                        String name = audioCursor.getString(0);
                        // Missing values fall back to string resources, so every added item has a
                        // non-null name and singer.
                        if (name != null) {
                            music.setName(name);
                        } else {
                            music.setName(getString(R.string.Jl));
                        }
                        int duration = audioCursor.getInt(1);
                        music.setDuration(duration, true);
                        String singer = audioCursor.getString(2);
                        if (singer != null) {
                            music.setSingerName(singer);
                        } else {
                            music.setSingerName(getString(R.string.Il));
                        }

                        String url = audioCursor.getString(3);
                        if (url != null) {
                            music.setUrl(audioCursor.getString(3));
                            // skip system sounds
                            if (url.startsWith("/system/media/")) {
                                // Inside a do-while, continue jumps to the moveToNext condition,
                                // so skipped rows still advance the cursor.
                                continue;
                            }

                        } else {
                            music.setUrl(getString(R.string.Hl));
                        }

                        music.setState(3);
                        // The local path keeps the raw value, which is null when the data column
                        // was null, unlike the url field.
                        music.setLocalPath(url);

                        // Rows whose path contains this fragment are dropped after being built,
                        // and a null path never matches.
                        if (url != null && url.contains("video_home/files/material/m")) {
                            continue;
                        }

                        loaded.add(music);

                    } while (audioCursor.moveToNext());
                }
                if (audioCursor != null) audioCursor.close();

                // Results are added on the main thread, where the adapter is touched. An empty
                // result leaves the adapter unchanged.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        musicList.addAll(loaded);
                        if (musicList.size() > 0) {
                            adapter.setMusicList(musicList);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Matching is a case-sensitive substring test on the name, and an empty key restores the full
     * list. For example, the key "Rain" keeps "Rain.mp3" but not "rain.mp3".
     */
    public void filter(String key) {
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getContext());
        listView.setId(android.R.id.list);

        adapter = new ChooseAdapter(getContext());
        // setListener must be called before this runs, since the adapter receives the listener
        // only here.
        adapter.setListener(listener);

        listView.setAdapter(adapter);

        loadLocalMusic();
        return listView;
    }

    public void setListener(MusicListener listener) {
        this.listener = listener;
    }
}
