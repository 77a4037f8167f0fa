package com.elnovio.musiclist;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnovio.lover.R;
import com.elnovio.musiclist.model.MusicColumnModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A song list of the player: name, singer and length in each row; the row in state 1 (the one
 * playing) shows the playing mark, rows in state 0 the plain one.
 */
public class MusicBasicAdapter extends BaseAdapter {
    private final Activity activity;
    private final ListView listView;
    private final List<MusicColumnModel> musics = new ArrayList<>();
    private final List<Integer> states = new ArrayList<>();

    public MusicBasicAdapter(Activity activity, ListView listView) {
        this.activity = activity;
        this.listView = listView;
    }

    public void setData(List list) {
        musics.clear();
        states.clear();
        if (list != null) {
            for (Object o : list) {
                musics.add((MusicColumnModel) o);
                states.add(0);
            }
        }
        notifyDataSetChanged();
    }

    public void setItemState(int index, int state) {
        if (index < 0 || index >= states.size()) {
            return;
        }
        states.set(index, state);
        notifyDataSetChanged();
        if (state == 1 && listView != null) {
            listView.setSelection(index);
        }
    }

    @Override
    public int getCount() {
        return musics.size();
    }

    @Override
    public Object getItem(int position) {
        return musics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.v3, null);
        }
        MusicColumnModel music = musics.get(position);
        ((TextView) convertView.findViewById(R.id.Oe)).setText(music.getMusicName());
        ((TextView) convertView.findViewById(R.id.Ne)).setText(music.getSinger());
        ((TextView) convertView.findViewById(R.id.Pe)).setText(music.getDuration());
        ((ImageView) convertView.findViewById(R.id.Me)).setImageResource(states.get(position) == 1 ? R.drawable.Y0 : R.drawable.d1);
        return convertView;
    }
}
