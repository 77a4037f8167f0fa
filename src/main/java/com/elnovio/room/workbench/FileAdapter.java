/*
 * Supplies rows for a list of synced files. setItems copies the list and refreshes the view, and
 * getView inflates a row once per row view and keeps a holder in its tag. The holder fills in each
 * file's icon, name, size, time and selection state. Clicks, long clicks and select-button taps go
 * to the one listener set on the adapter, which may be null.
 */
package com.elnovio.room.workbench;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.TimeUtils;

import com.elnovio.lover.R;
import com.elnovio.room.workbench.whiteboard.model.SynchFileInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileAdapter extends BaseAdapter {
    /**
     * Read back with a cast to SynchFileInfo; it starts empty, so getCount is zero before
     * setItems.
     */
    private List items = new ArrayList<>();
    private ItemActionListener listener;
    public interface ItemActionListener {
        void onItemClick(SynchFileInfo file);
        void onItemLongClick(SynchFileInfo file);
        void onSelectClick(SynchFileInfo file, View view, int position);
    }

    @Override
    public SynchFileInfo getItem(int position) {
        try {
            // An out-of-range position throws inside get and is caught, so getItem returns null;
            // getView does no such check.
            if (items != null)return (SynchFileInfo) items.get(position);
        } catch (Exception e) {}
        return null;
    }

    public void setItems(List items) {
        // A copy is kept, so later changes to the caller's list don't show until setItems is
        // called again.
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so a file's id changes when items move.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A reused view already carries its holder in the tag, so inflation and view lookups
        // happen once per row view.
        if(view == null) {
            view = View.inflate(parent.getContext(), R.layout.v5, null);
            view.setTag(new FileAdapter.FileViewHolder(view));
        }
        FileAdapter.FileViewHolder vh = (FileAdapter.FileViewHolder)view.getTag();
        vh.bind((SynchFileInfo) items.get(position), listener, position);
        return view;
    }

    static class FileViewHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView nameText;
        private final TextView sizeText;
        private final TextView dateText;
        private final ImageView selectButton;

        public FileViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.mc);
            nameText = view.findViewById(R.id.Or);
            sizeText = view.findViewById(R.id.Pr);
            dateText = view.findViewById(R.id.Nr);
            selectButton = view.findViewById(R.id.nc);
        }

        /**
         * All listeners are set again on each bind, because a reused row would otherwise report
         * the file it showed before.
         */
        public void bind(final SynchFileInfo file, final ItemActionListener listener, int position) {
            icon.setImageResource(file.gainIconResourceId());
            nameText.setText(file.getName());
            sizeText.setText(file.gainFormattedSize());
            dateText.setText(TimeUtils.formatChatTime(new Date(file.getTime())));
            // 更新选中状态
            itemView.setSelected(file.isSelected);
            // 单击Item
            this.itemView.setOnClickListener(v -> {
                if (listener != null) listener.onItemClick(file);
            });
            // 长按Item
            this.itemView.setOnLongClickListener(v -> {
                // With a listener the long press is consumed; without one, false leaves the event
                // unconsumed.
                if (listener != null) {
                    listener.onItemLongClick(file);
                    return true;
                }
                return false;
            });
            // 选择按钮
            selectButton.setOnClickListener(v -> {
                // The position captured at bind time is passed on; it is refreshed whenever the
                // row is rebound.
                if (listener != null) listener.onSelectClick(file, selectButton, position);
            });
            // 选中时隐藏选择按钮
            selectButton.setVisibility(file.isSelected ? View.GONE : View.VISIBLE);
        }
    }
}
