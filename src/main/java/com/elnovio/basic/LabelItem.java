/*
 * Holds one labelled item: an int code that getCode, getImageResId and getIcon all return, an
 * optional label, a value, and a state read back as the unread count.
 */
package com.elnovio.basic;

public class LabelItem {
    private int code;
    private CharSequence label;
    private int state = 0;
    private int value;

    /**
     * Uses the code as the value too and leaves the label null, so getTitle gives an empty string.
     */
    public LabelItem(int code) {
        this.code = code;
        this.label = null;
        this.value = code;
    }

    public LabelItem(int code, int value, int labelResId) {
        this.code = code;
        this.value = value;
        // A resource id of 0 or less means no label; otherwise the text is fetched through the
        // application instance when the item is built.
        this.label = labelResId <= 0 ? null : LoverApplication.getInstance().getText(labelResId);
    }

    public int getCode() {
        return this.code;
    }

    public CharSequence getLabel() {
        return this.label;
    }

    public int getState() {
        return this.state;
    }

    public int getValue() {
        return this.value;
    }

    /** The code is the item's icon resource; it also identifies the item. */
    public int getImageResId() {
        return this.code;
    }

    public int getIcon() {
        return this.code;
    }

    public CharSequence getTitle() {
        // Never returns null, unlike getLabel.
        return this.label == null ? "" : this.label;
    }

    /** The state is the item's unread count. */
    public int getUnreadCount() {
        return this.state;
    }
}
