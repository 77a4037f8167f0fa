/*
 * Backs a list of Music rows whose integer state picks both the status icon and what a tap on that
 * icon does. State changes follow fixed steps: 1 to 2 (markQueued), 2 to 3 (markDownloaded) or
 * back to 1 (cancelQueued), 3 to 4 (startPlaying) and 4 to 3 (stopPlaying). Each step checks the
 * current state first and silently does nothing on a mismatch. Taps go to a MusicListener, and
 * MaterialChooseActivity, which owns that listener, calls these steps to move the rows along.
 */
package com.elnovio.resouce;

import app.music.MusicListener;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnovio.interact.model.Music;
import com.elnovio.lover.R;

import java.util.ArrayList;
import java.util.List;

import app.util.StringUtils;
import util.UiUtils;

public class ChooseAdapter extends BaseAdapter {
    /**
     * Replaced only through setMusicList and read by position, so every index given to the other
     * methods must be below its current size or getItem throws IndexOutOfBoundsException.
     */
    private List musicList = new ArrayList();
    private Context context;
    private MusicListener listener;

    public ChooseAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only a queued row (2) becomes downloaded (3) and stores its path, so a late progress report
     * after the row reached 3 changes nothing. The state is set on the calling thread; only the
     * refresh is posted through UiUtils.runOnUiThread.
     */
    public void markDownloaded(final int index, String path) {
        if (getItem(index).getState() != 2) {
            return;
        }
        getItem(index).setState(3);
        getItem(index).setLocalPath(path);
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * When the row is already 2, as on repeated progress reports, nothing changes and no refresh
     * is posted.
     */
    public void markQueued(final int index) {
        if (getItem(index).getState() != 1) {
            return;
        }
        getItem(index).setState(2);
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * A row at 2 goes back to 1, so its icon tap starts a new download.
     */
    public void cancelQueued(final int index) {
        if (getItem(index).getState() != 2) {
            return;
        }
        getItem(index).setState(1);
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public Music getItem(int i) {
        return (Music) this.musicList.get(i);
    }

    /**
     * A row that isn't at 4 is left alone.
     */
    public void stopPlaying(final int index) {
        if (getItem(index).getState() != 4) {
            return;
        }
        getItem(index).setState(3);
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        return this.musicList.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // The status listener below reads this object's state at tap time, not at bind time, so a
        // step taken since the last refresh still decides what the tap does.
        final Music music = (Music) this.musicList.get(position);
        // Row views are looked up once, when a row is first inflated, and cached in its tag for
        // recycled rows.
        if (view == null) {
            view = View.inflate(this.context, R.layout.v3, null);
            viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView) view.findViewById(R.id.Oe);
            viewHolder.singerView = (TextView) view.findViewById(R.id.Ne);
            viewHolder.durationView = (TextView) view.findViewById(R.id.Pe);
            viewHolder.statusView = (ImageView) view.findViewById(R.id.Me);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.titleView.setText(music.getName());
        viewHolder.singerView.setText(music.getSingerName());
        viewHolder.durationView.setText(music.getMusicDuration());
        int state = music.getState();
        // States 0, 1 and 2 share one icon, while 3 and 4 each have their own.
        switch (state) {
            case 0:
                viewHolder.statusView.setImageResource(R.drawable.b0);
                break;
            case 1:
                viewHolder.statusView.setImageResource(R.drawable.b0);
                break;
            case 2:
                viewHolder.statusView.setImageResource(R.drawable.b0);
                viewHolder.statusView.setClickable(false);
                break;
            case 3:
                viewHolder.statusView.setImageResource(R.drawable.d1);
                break;
            case 4:
                viewHolder.statusView.setImageResource(R.drawable.Y0);
                break;
            default:
                break;
        }
        // By state: 1 asks the listener to fetch the track, with the id parsed to an int (-1 when
        // it doesn't parse) and the url; 3 asks it to play the local file; 4 asks it to pause; 0
        // and 2 do nothing, and no listener means no action.
        viewHolder.statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                int state = music.getState();
                if (state != 1) {
                    if (state != 3) {
                        if (state == 4) {
                            listener.onPause();
                        }
                    } else {
                        listener.onSelected(position, music.getLocalPath());
                    }
                } else {
                    listener.onPlaybackChanged(position, StringUtils.parseIntOrMinusOne(music.getId()), music.getUrl());
                }
            }
        });
        // A tap elsewhere on the row picks the track only when it has a non-empty local path and a
        // listener is set.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Music item = ChooseAdapter.this.getItem(position);
                if (!StringUtils.isEmpty(item.getLocalPath()) && listener != null) {
                    listener.onMusicChosen(item);
                }
            }
        });
        return view;
    }

    public void startPlaying(final int index) {
        if (getItem(index).getState() != 3) {
            return;
        }
        getItem(index).setState(4);
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    public void setListener(MusicListener listener) {
        this.listener = listener;
    }

    /**
     * Clearing, copying and refreshing run as one UI-thread task; the list is copied, but its
     * Music objects are shared with the caller, so state set here is visible to it.
     */
    public void setMusicList(final List list) {
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                musicList.clear();
                musicList.addAll(list);
                notifyDataSetChanged();
            }
        });
    }

    class ViewHolder {
        TextView durationView;
        TextView singerView;
        ImageView statusView;
        TextView titleView;
    }
}
