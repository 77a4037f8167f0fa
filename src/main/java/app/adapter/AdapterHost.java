package app.adapter;

import android.view.ViewGroup;

/**
 * What a BaseListAdapter subclass provides: the row holders (createItemViewHolder) and their
 * binding. The adapters name the binding step differently (bindItemViewHolder, bindItem); each name
 * hands on to the next, so a subclass overrides the one it uses.
 */
public interface AdapterHost {

    default Object createItemViewHolder(ViewGroup parent, int viewType) {
        throw new IllegalStateException("the adapter makes no row holders");
    }

    default void bindItemViewHolder(Object holder, Object item, int position, int count) {
        bindItem(holder, item, position, count);
    }

    default void bindItem(Object holder, Object item, int position, int count) {
    }
}
