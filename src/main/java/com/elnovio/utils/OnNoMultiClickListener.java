/*
 * Filters repeated clicks: onClick records, per view id, the time of the last accepted click and
 * calls onNoMultiClick only when more than MIN_CLICK_DELAY milliseconds have passed since then.
 * Each listener instance keeps its own timestamps.
 */
package com.elnovio.utils;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

/**
 * 防止连续点击：同一 View 在 MIN_CLICK_DELAY 毫秒内的重复点击会被忽略
 * <p>
 * 使用如下
 * button.setOnClickListener(new OnNoMultiClickListener() {
 *
 * @Override
 * public void onNoMultiClick(View v) {
 * <p>
 * }
 * });
 */
public abstract class OnNoMultiClickListener implements View.OnClickListener {

    /**
     * Static, so a constructor given minClickDelay changes the delay for every instance, including
     * ones already created.
     */
    private static int MIN_CLICK_DELAY = 1000;

    /**
     * Views that share an id share one timestamp in this map.
     */
    private SparseArray<Long> lastClickTimeArray = new SparseArray<>();

    private Context context;

    public OnNoMultiClickListener() {
    }

    public OnNoMultiClickListener(Context context) {
        this.context = context;
    }

    public OnNoMultiClickListener(int minClickDelay) {
        MIN_CLICK_DELAY = minClickDelay;
    }

    public OnNoMultiClickListener(Context context, int minClickDelay) {
        this.context = context;
        MIN_CLICK_DELAY = minClickDelay;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onClick(View v) {
        long currentClickTime = System.currentTimeMillis();
        // 按 View 的 id 记录上次点击时间
        long lastClickTime = currentClickTime - lastClickTimeArray.get(v.getId(), -1L);
        if (lastClickTime > MIN_CLICK_DELAY) {
            lastClickTimeArray.put(v.getId(), currentClickTime);
            // 进行实际的点击事件
            onNoMultiClick(v);
        } else {
            Log.d("NoMultiClick", "Too frequent " + lastClickTime);
        }
    }

    public abstract void onNoMultiClick(View v);
}
