/*
 * Shows each Music as a row with name, singer, duration and a play icon. The icon toggles a
 * preview through PlayClickListener, and a tap on the row returns that Music through the activity.
 */
package com.elnovio.resourcepick.musicpicker;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnovio.interact.model.Music;
import com.elnovio.lover.R;

import java.util.ArrayList;
import java.util.List;

import util.UiUtils;

public class MusicSelectAdapter extends BaseAdapter
{
    MusicSelectActivity activity;
    /**
     * Row whose preview is playing, or -1 for none. PlayResultHandler sets it on success and
     * PlayClickListener clears it.
     */
    int playingPosition = -1;
    List musics = new ArrayList();

    public void setMusics(final List musics) {
        UiUtils.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                // Copied so later changes to the loader's list cannot alter rows between
                // notifications; posted because the caller may be a worker thread.
                MusicSelectAdapter.this.musics = new ArrayList( musics);
                notifyDataSetChanged();
            }
        });
    }
    public MusicSelectAdapter(MusicSelectActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public int getCount()
    {
        return musics.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int pos, View v, ViewGroup p)
    {
        //有此View时，可恢复出保存的控件实例
        //当需要滚动listView，此参数将保证流畅度
        ViewHolder holder;
        // Child views are inflated and cached only for a fresh row; recycled rows reuse the
        // ViewHolder stored in their tag.
        if(v == null){
            v = View.inflate(activity, R.layout.v3, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) v.findViewById(R.id.Oe);
            holder.singerView = (TextView) v.findViewById(R.id.Ne);
            holder.durationView = (TextView) v.findViewById(R.id.Pe);
            holder.iconView = (ImageView) v.findViewById(R.id.Me);
            v.setTag(holder);
        }else {
            //如果有此View，直接还原出缓存的控件实例
            holder = (ViewHolder) v.getTag();
        }
        holder.titleView.setText(((Music)musics.get(pos)).getName());
        holder.singerView.setText(((Music)musics.get(pos)).getSingerName());
        holder.durationView.setText(((Music)musics.get(pos)).getMusicDuration());
        // The icon depends only on whether this row equals playingPosition, so
        // notifyDataSetChanged is enough to move it to another row.
        holder.iconView.setImageResource(playingPosition == pos ? R.drawable.Y0 : R.drawable.d1);
        // Listeners are rebuilt on every bind because a recycled view may now show a different
        // position.
        holder.iconView.setOnClickListener(new PlayClickListener(this, pos));
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.returnMusic((Music) musics.get(pos));
            }
        });
        return v;
    }

    class ViewHolder
    {
        TextView titleView;
        TextView singerView;
        TextView durationView;
        ImageView iconView;
    }
}
