package com.elnovio.customview.FloatButton;

import android.content.Context;
import android.widget.ImageButton;

/**
 * A round button of the floating menu: an icon, a title (shown as the menu's label and read as its
 * description) and a size (0 normal, 1 mini).
 */
public class FloatingActionButton extends ImageButton {

    private String title;
    private int size;

    public FloatingActionButton(Context context) {
        super(context);
        setBackground(null);
    }

    public void setIcon(int resId) {
        setImageResource(resId);
    }

    public void setTitle(String title) {
        this.title = title;
        setContentDescription(title);
    }

    public String getTitle() {
        return title;
    }

    public void setSize(int size) {
        this.size = size;
        int dp = size == 1 ? 40 : 56;
        setMinimumWidth((int) (dp * getResources().getDisplayMetrics().density));
        setMinimumHeight((int) (dp * getResources().getDisplayMetrics().density));
    }

    public int getSize() {
        return size;
    }
}
