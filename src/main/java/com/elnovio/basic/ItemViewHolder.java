/*
 * Plain ViewHolder that only wraps the item view, for adapters that keep no per-view fields.
 */
package com.elnovio.basic;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 公共 ViewHolder
 * 保存Item
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {

    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
