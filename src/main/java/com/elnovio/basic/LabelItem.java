package com.elnovio.basic;

public class LabelItem {
    private int code;
    private CharSequence label;
    private int state = 0;
    private int value;

    public LabelItem(int code) {
        this.code = code;
        this.label = null;
        this.value = code;
    }

    public LabelItem(int code, int value, int labelResId) {
        this.code = code;
        this.value = value;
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
}
