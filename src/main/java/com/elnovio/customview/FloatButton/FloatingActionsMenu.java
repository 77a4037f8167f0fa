package com.elnovio.customview.FloatButton;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.elnovio.customview.RightImageView;

/**
 * A floating menu: the main ("more") button with the sum of the items' unread counts, and below it
 * the item buttons, shown only while expanded. Tapping the main button toggles it.
 */
public class FloatingActionsMenu extends LinearLayout {

    public interface OnFloatingActionsMenuUpdateListener {
        void onMenuExpanded();

        void onMenuCollapsed();
    }

    private final RightImageView addButton;
    private final LinearLayout buttons;
    private boolean expanded;
    private OnFloatingActionsMenuUpdateListener listener;

    public FloatingActionsMenu(Context context) {
        super(context);
        setOrientation(VERTICAL);
        addButton = new RightImageView(context, false);
        ImageButton main = new ImageButton(context);
        main.setBackground(null);
        addButton.setImageView(main);
        main.setOnClickListener(v -> {
            if (expanded) {
                collapse();
            } else {
                expand();
            }
        });
        addView(addButton);
        buttons = new LinearLayout(context);
        buttons.setOrientation(VERTICAL);
        buttons.setVisibility(GONE);
        addView(buttons);
    }

    public void setOnFloatingActionsMenuUpdateListener(OnFloatingActionsMenuUpdateListener listener) {
        this.listener = listener;
    }

    /** The menu spans the screen: a tap outside the buttons collapses it. */
    public void setFullScreen(boolean fullScreen) {
        setOnClickListener(fullScreen ? v -> collapse() : null);
    }

    public void setAddButtonResId(int resId) {
        ((ImageButton) addButton.getChildAt(0)).setImageResource(resId);
    }

    public void setMoreUnreadCount(int count) {
        addButton.setUnreadCount(count);
    }

    public void addButton(View button) {
        buttons.addView(button);
    }

    public void removeButton(View button) {
        buttons.removeView(button);
    }

    public int getFABCount() {
        return buttons.getChildCount();
    }

    /** Shows each button's title as its label text (for buttons wrapped with a label). */
    public void refreshLables() {
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View child = buttons.getChildAt(i);
            if (child instanceof RightImageView && ((RightImageView) child).getChildAt(0) instanceof FloatingActionButton) {
                FloatingActionButton fab = (FloatingActionButton) ((RightImageView) child).getChildAt(0);
                fab.setContentDescription(fab.getTitle());
            }
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        if (!expanded) {
            expanded = true;
            buttons.setVisibility(VISIBLE);
            if (listener != null) {
                listener.onMenuExpanded();
            }
        }
    }

    public void collapse() {
        if (expanded) {
            collapseImmediately();
            if (listener != null) {
                listener.onMenuCollapsed();
            }
        }
    }

    public void collapseImmediately() {
        expanded = false;
        buttons.setVisibility(GONE);
    }
}
