/*
 * Hosts a vertical stack of gift item views that a GiftQueueAdapter feeds from a queue. start must
 * run first: it creates the adapter and adds viewCount invisible item views, each registered with
 * the adapter. Until then enqueueGift drops items, because there is no adapter. setViewCount only
 * takes effect if it is called before start.
 */
package com.elnovio.customview.gift.queueview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import giftqueue.GiftQueueAdapter;
import giftqueue.GiftItemView;
import giftqueue.GiftQueueItem;

public class GiftView extends LinearLayout {

    private int viewCount = 1;
    GiftQueueAdapter queueAdapter;

    public GiftView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void addViews() {
        int c = 0;
        while (c < viewCount) {
            GiftItemView itemView = new GiftItemView(getContext());
            // Starts hidden; the adapter owns when each item view is shown.
            itemView.setVisibility(View.INVISIBLE);
            queueAdapter.addItemView(itemView);
            addView(itemView);
            c ++;
        }
    }

    public void enqueueGift(GiftQueueItem item){
        if(queueAdapter != null){
            queueAdapter.enqueue(item);
        }
    }

    public void start() {
        queueAdapter = new GiftQueueAdapter();
        setOrientation(LinearLayout.VERTICAL);
        addViews();
    }

    public void setViewCount(int viewCount){
        // Rejects counts below one, because the queue needs at least one view to display gifts.
        if(viewCount < 1){
            throw new IllegalArgumentException("");
        }
        this.viewCount = viewCount;
    }
}
