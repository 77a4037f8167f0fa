package com.elnovio.synchwall.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elnovio.lover.R;
import com.elnovio.synchwall.model.SSToolContentModel;
import com.elnovio.webview.SessionHelper;

import java.util.ArrayList;
import java.util.List;

import app.util.PrefsStore;
import app.util.StringUtils;
import util.UiUtils;

/**
 * Grid of saved toolkit items of one type, stored as JSON in prefs "ss_tool_list_<type>" (type 0
 * is the recent list of every type). In edit mode each cell shows a delete mark. The callback hears
 * after each load whether any item is there.
 */
public class SSToolGridAdapter extends BaseAdapter {
    private static final int COLUMNS = 4;
    private static final int CELL_DP = 90;

    private final int type;
    private final boolean withTools;
    private final SessionHelper.ResultCallback callback;
    private final List<SSToolContentModel> items = new ArrayList<>();
    private boolean editMode;

    public SSToolGridAdapter(boolean editMode, int type, boolean withTools, SessionHelper.ResultCallback callback) {
        this.editMode = editMode;
        this.type = type;
        this.withTools = withTools;
        this.callback = callback;
    }

    public SSToolGridAdapter(boolean editMode, int type, SessionHelper.ResultCallback callback) {
        this(editMode, type, false, callback);
    }

    private String key() {
        return "ss_tool_list_" + type;
    }

    public void loadData() {
        items.clear();
        if (withTools) {
            SSToolContentModel pen = new SSToolContentModel();
            pen.setType(1);
            pen.setFilePath("pen");
            pen.setTitle("Pen");
            items.add(pen);
        }
        String json = PrefsStore.getString(key());
        if (StringUtils.isNotEmpty(json)) {
            items.addAll(JSON.parseArray(json, SSToolContentModel.class));
        }
        notifyDataSetChanged();
        if (callback != null) callback.onResult(!items.isEmpty(), items);
    }

    public void refresh() {
        loadData();
    }

    public int getGridHeight() {
        int rows = (items.size() + COLUMNS - 1) / COLUMNS;
        return rows * UiUtils.dp2px(CELL_DP);
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void enterEditMode() {
        editMode = true;
        notifyDataSetChanged();
    }

    /**
     * Removes the item from this list and from the stored one.
     */
    public void removeItem(int index) {
        SSToolContentModel removed = items.remove(index);
        List<SSToolContentModel> stored = new ArrayList<>(items);
        if (withTools) stored.removeIf(m -> m.getType() == 1);
        PrefsStore.putString(key(), JSON.toJSONString(stored));
        notifyDataSetChanged();
        if (callback != null) callback.onResult(!items.isEmpty(), removed);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SSToolContentModel getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_tool_grid_item, parent, false);
        }
        SSToolContentModel model = items.get(position);
        ImageView icon = view.findViewById(R.id.ss_tool_icon);
        TextView title = view.findViewById(R.id.ss_tool_title);
        View delete = view.findViewById(R.id.ss_tool_delete);
        switch (model.getType()) {
            case 1:
                icon.setImageResource(android.R.drawable.ic_menu_edit);
                break;
            case 2:
                icon.setImageResource(android.R.drawable.ic_menu_gallery);
                break;
            case 3:
                icon.setImageResource(android.R.drawable.ic_media_play);
                break;
            default:
                icon.setImageResource(android.R.drawable.ic_menu_agenda);
                break;
        }
        title.setText(model.getTitle());
        delete.setVisibility(editMode && model.getType() != 1 ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeItem(position);
            }
        });
        return view;
    }
}
