package com.elnovio.basic;

/**
 * A title bar icon of a screen (BasicActivity.myTitleBarMenus): its icon is also its id.
 */
public class TitleBarMenuItem extends LabelItem {

    public TitleBarMenuItem(int iconResId) {
        super(iconResId);
    }
}
