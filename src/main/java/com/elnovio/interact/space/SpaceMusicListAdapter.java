/*
 * Lists music entries with name, singer and a status-dependent text, and plays or explains a track
 * when it is tapped. setData copies the given list. getView shows the duration only for status 4,
 * and a status string resource for 3, 2 or any other value. Tapping a status-4 row starts the
 * music player with only the status-4 tracks; other rows show that same status text as a toast.
 * Long presses go to the ItemActionListener set by the activity.
 */
package com.elnovio.interact.space;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnovio.interact.model.Music;
import com.elnovio.lover.R;
import com.elnovio.musiclist.MusicDataManager;

import java.util.ArrayList;
import java.util.List;

import app.player.MusicUtils;
import app.util.IntentLauncher;

public class SpaceMusicListAdapter extends BaseAdapter {
    private SpaceActivity activity;
    /**
     * Copy of the last list given to setData, or null when that list was null.
     */
    private List musics;
    private SpaceActivity.ItemActionListener itemListener;

    public SpaceMusicListAdapter(SpaceActivity activity) {
        this.activity = activity;
    }

    public void setItemActionListener(SpaceActivity.ItemActionListener listener) {
        this.itemListener = listener;
    }

    public void setData(List list) {
        // Copying means adding to or removing from the caller's list does not change the rows;
        // null makes getCount return 0.
        this.musics = list == null ? null : new ArrayList(list);
        notifyDataSetChanged();
    }

    public int getCount() {
        if (this.musics == null) {
            return 0;
        }
        return this.musics.size();
    }

    public Object getItem(int position) {
        if (this.musics == null) {
            return null;
        }
        return this.musics.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        ImageView image;
        TextView title;
        TextView singer;
        TextView duration;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(this.activity, R.layout.v3, null);
            holder = new ViewHolder();
            holder.image = ((ImageView) convertView.findViewById(R.id.Me));
            holder.title = ((TextView) convertView.findViewById(R.id.Oe));
            holder.singer = ((TextView) convertView.findViewById(R.id.Ne));
            holder.duration = ((TextView) convertView.findViewById(R.id.Pe));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Music music = (Music) this.musics.get(position);
        holder.title.setText(music.getName());
        holder.title.setText(music.getName());
        holder.singer.setText(music.getSingerName());
        // The duration field shows the track's duration for status 4; for 3, 2 and any other value
        // it shows a fixed string, the same one the tap toast uses.
        if (((Music) this.musics.get(position)).getStatus() == 4) {
            holder.duration.setText(music.getMusicDuration());
        } else if (((Music) this.musics.get(position)).getStatus() == 3) {
            holder.duration.setText(R.string.cg);
        } else if (((Music) this.musics.get(position)).getStatus() == 2) {
            holder.duration.setText(R.string.bg);
        } else {
            holder.duration.setText(R.string.Zn);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int s = ((Music) SpaceMusicListAdapter.this.musics
                        .get(position)).getStatus();
                if (s == 4) {
                    // cindex becomes the tapped track's index within the filtered list. With
                    // statuses [4, 2, 4] and a tap on position 2, musicList holds entries 0 and 2,
                    // so cindex is 1.
                    int cindex = 0;
                    ArrayList<Music> musicList = new ArrayList<>();
                    for (int i = 0; i < SpaceMusicListAdapter.this.musics.size(); i++) {
                        if (((Music) SpaceMusicListAdapter.this.musics
                                .get(i)).getStatus() == 4) {
                            musicList.add((Music) SpaceMusicListAdapter.this.musics.get(i));
                            if (position == i) {
                                cindex = musicList.size() - 1;
                            }
                        }
                    }

                    IntentLauncher.startMusicPlayer(activity, MusicUtils.musicToColumnModels(musicList), cindex, MusicDataManager.MusicSource.SOCIAL);
                    return;
                }
                // Rows that are not status 4 toast the same string that their duration field
                // shows.
                Toast.makeText(SpaceMusicListAdapter.this.activity, ((Music) SpaceMusicListAdapter.this.musics
                        .get(position)).getStatus() == 3 ? R.string.cg : ((Music) SpaceMusicListAdapter.this.musics
                        .get(position)).getStatus() == 2 ? R.string.bg : R.string.Zn, 0).show();
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (itemListener != null) {
                    // The listener receives the adapter position, which indexes musics directly.
                    itemListener.onItemAction(v, position);
                }
                return false;
            }
        });
        return convertView;
    }
}
