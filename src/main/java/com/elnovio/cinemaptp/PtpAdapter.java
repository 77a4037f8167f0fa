package com.elnovio.cinemaptp;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnovio.im.table.VideoPtpModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the peer-to-peer video list: name and transfer state, and the actions a row offers to
 * the room (send or stop, play, delete). Sending needs a connected peer. With the filter on, only
 * videos that can be played here are listed.
 */
public class PtpAdapter extends BaseAdapter {

    /** What the room does with a row; the room is told whether the row is its own video. */
    public interface ConnectionListener {
        void onPtpVideo(VideoPtpModel model, boolean fromSelf, int index);

        void onStopPtpVideo(VideoPtpModel model);

        void onDelPtpVideo(VideoPtpModel model, boolean fromSelf);

        void onChooseItem(VideoPtpModel model, boolean isOwner);
    }

    private final Context context;
    private final ListView listView;
    private final List<VideoPtpModel> all = new ArrayList<>();
    private final List<VideoPtpModel> shown = new ArrayList<>();
    private ConnectionListener listener;
    private boolean connected;
    private boolean filterChecked;

    public PtpAdapter(Context context, ListView listView) {
        this.context = context;
        this.listView = listView;
        if (listView != null) {
            listView.setAdapter(this);
        }
    }

    public void setData(List<VideoPtpModel> data) {
        all.clear();
        if (data != null) {
            all.addAll(data);
        }
        applyFilter();
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
        notifyDataSetChanged();
    }

    public void setConnectionListener(ConnectionListener listener) {
        this.listener = listener;
    }

    public void setFilterChecked(boolean filterChecked) {
        this.filterChecked = filterChecked;
        applyFilter();
    }

    private void applyFilter() {
        shown.clear();
        for (VideoPtpModel model : all) {
            if (!filterChecked || model.canPlayVideo(model.getMine() == 1)) {
                shown.add(model);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public VideoPtpModel getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static String state(VideoPtpModel model) {
        switch (model.getTrans_status()) {
            case 5:
                return "waiting";
            case 6:
                return model.getTrans_progress() + "%";
            case 7:
                return "stopped";
            case 8:
                return "done";
            default:
                return "";
        }
    }

    private TextView action(String text, View.OnClickListener click) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setPadding(16, 8, 16, 8);
        view.setOnClickListener(click);
        return view;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final VideoPtpModel model = getItem(position);
        final boolean mine = model.getMine() == 1 || model.getFrom_type() != 2;
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        TextView name = new TextView(context);
        name.setText(model.getName());
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView status = new TextView(context);
        status.setText(state(model));
        row.addView(status);
        if (mine) {
            boolean moving = model.getTrans_status() == 5 || model.getTrans_status() == 6;
            TextView send = action(moving ? "Stop" : "Send", v -> {
                if (listener == null) {
                    return;
                }
                if (moving) {
                    listener.onStopPtpVideo(model);
                } else {
                    listener.onPtpVideo(model, true, position);
                }
            });
            send.setEnabled(connected || moving);
            row.addView(send);
        }
        row.addView(action("Play", v -> {
            if (listener != null) {
                listener.onChooseItem(model, mine);
            }
        }));
        row.addView(action("Delete", v -> {
            if (listener != null) {
                listener.onDelPtpVideo(model, mine);
            }
        }));
        return row;
    }
}
