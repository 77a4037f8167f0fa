/*
 * Spinner adapter over a list of strings. setItems replaces the list and refreshes the spinner,
 * indexOfItem finds a string's position for preselection, and getView builds a padded black-text
 * TextView for each row.
 */
package com.elnovio.setting;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnovio.lover.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.util.StringUtils;
import util.UiUtils;

public class SpinnerAreaAdapter extends BaseAdapter {

    private Context context;

    private List items = new ArrayList();

    private int padding;

    public SpinnerAreaAdapter(Context context) {
        this.context = context;
        padding = UiUtils.dpToPx(context, 10);
    }

    /**
     * A null collection is ignored and the current items stay; an empty one clears them.
     */
    public void setItems(Collection collection) {
        if (collection == null) {
            return;
        }
        items.clear();
        items.addAll(collection);
        notifyDataSetChanged();
    }

    /**
     * Falls back to 0 for an empty item or one not in the list, so the first row gets selected;
     * for example, a name missing from the list gives 0, the same as the first entry.
     */
    public int indexOfItem(String item) {
        if (StringUtils.isEmpty(item)) {
            return 0;
        }
        int index = items.indexOf(item);
        if (index < 0) {
            index = 0;
        }
        return index;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Makes a new view on every call instead of reusing convertView. Each item must be a
        // CharSequence, or the cast below throws.
        TextView textView = new TextView(context);
        textView.setBackgroundColor(context.getResources().getColor(R.color.s));
        textView.setPadding(padding, 0, padding, 0);
        textView.setTextSize(16);
        textView.setTextColor(Color.BLACK);
        textView.setText((CharSequence) items.get(position));
        return textView;
    }
}
