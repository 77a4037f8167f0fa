/*
 * Lists songs in a ListView through a MusicBasicAdapter and highlights one row by position, using
 * item state 1 to mark a row and 0 to clear it. Taps move the highlight and report the position to
 * an OnSongSelectedListener. onResume pushes the stored songs into the adapter and restores the
 * highlight from the manager's current index. setSongs copies the given list and calls
 * selectIndex, which acts only once the adapter exists and its count equals the manager's play
 * list size, so a highlight requested before the adapter holds a matching list is dropped.
 */
package com.elnovio.musiclist;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.elnovio.lover.R;

import java.util.ArrayList;
import java.util.List;

public class SongListFragment extends Fragment {
    private View rootView;
    /**
     * Owned copy; setSongs replaces its contents instead of keeping the caller's list.
     */
    private List songs = new ArrayList();
    private SongListFragment.SongListAdapter adapter;
    private ListView listView;
    /**
     * -1 means no row is highlighted.
     */
    private int selectedIndex = -1;
    private SongListFragment.OnSongSelectedListener listener;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.f2, container, false);
        this.listView = (ListView)this.rootView.findViewById(R.id.pf);
        this.adapter = new SongListFragment.SongListAdapter(this.getActivity(), this.listView);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row is marked first and the previous row, if another, cleared, then
                // the listener gets the position.
                SongListFragment.this.adapter.setItemState(position, 1);
                if (SongListFragment.this.selectedIndex != -1 && SongListFragment.this.selectedIndex != position) {
                    SongListFragment.this.adapter.setItemState(SongListFragment.this.selectedIndex, 0);
                }

                SongListFragment.this.selectedIndex = position;
                if (SongListFragment.this.listener != null) {
                    SongListFragment.this.listener.onSongSelected(position);
                }

            }
        });
        return this.rootView;
    }

    public void onResume() {
        super.onResume();
        if (this.adapter != null) {
            // Songs given before the view existed reach the adapter here.
            this.adapter.setData(this.songs);
            int index = MusicDataManager.getInstance().getCurrentIndex();
            // The manager's index replaces any local selection, so the highlight follows playback
            // after the fragment returns.
            this.selectedIndex = index;
            if (this.selectedIndex != -1) {
                this.adapter.setItemState(this.selectedIndex, 1);
            }
        }

    }

    public void setSongs(List songs, int index) {
        this.songs.clear();
        this.songs.addAll(songs);
        this.selectIndex(index);
    }

    public void setListener(SongListFragment.OnSongSelectedListener listener) {
        this.listener = listener;
    }

    public void selectIndex(int index){
        // Skips when the view is not built yet or the adapter's count differs from the manager's
        // play list size.
        if(this.adapter == null || this.adapter.getCount() != MusicDataManager.getInstance().getPlayList().size())
            return;
        // The old highlight is cleared before the new one is set, so at most one row is marked.
        if(this.selectedIndex != -1 && this.adapter !=null)
            this.adapter.setItemState(this.selectedIndex,0);
        this.selectedIndex = index;
        this.adapter.setItemState(index,1);
    }

    private class SongListAdapter extends MusicBasicAdapter {
        public SongListAdapter(Activity activity, ListView listView) {
            super(activity, listView);
        }
    }
    interface OnSongSelectedListener {
        void onSongSelected(int position);
    }
}
