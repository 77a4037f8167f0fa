package com.elnovio.im.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The card strip above the chat (anchor services, chat orders): a list of cards from an adapter,
 * laid out horizontally (0) or vertically (1).
 */
public class ChatOrderBanner extends FrameLayout {
    private final RecyclerView list;
    private final LinearLayoutManager layoutManager;

    public ChatOrderBanner(Context context) {
        this(context, null);
    }

    public ChatOrderBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        list.setLayoutManager(layoutManager);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public ChatOrderBanner setAdapter(RecyclerView.Adapter adapter) {
        list.setAdapter(adapter);
        return this;
    }

    public ChatOrderBanner setOrientation(int orientation) {
        layoutManager.setOrientation(orientation == 1 ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL);
        return this;
    }
}
