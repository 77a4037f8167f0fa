package com.elnovio.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The call time limits offered in a voice call; a tap reports the chosen title and position.
 */
public class ImVoiceClockAdapter extends BaseAdapter {

    public interface OnClockSelectListener {
        void onClockSelected(String title, int position);
    }

    private final Context context;
    private final List<String> data = new ArrayList<>();
    private OnClockSelectListener listener;
    private int selected = 0;

    public ImVoiceClockAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<String> titles) {
        data.clear();
        if (titles != null) {
            data.addAll(titles);
        }
        notifyDataSetChanged();
    }

    public void setOnClockSelectListener(OnClockSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public String getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        view.setText(data.get(position));
        ((CheckedTextView) view).setChecked(position == selected);
        view.setOnClickListener(v -> {
            selected = position;
            notifyDataSetChanged();
            if (listener != null) {
                listener.onClockSelected(data.get(position), position);
            }
        });
        return view;
    }
}
