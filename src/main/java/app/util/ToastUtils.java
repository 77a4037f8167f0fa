package app.util;

import android.content.Context;
import android.widget.Toast;

import util.UiUtils;

/**
 * Toasts by text or string resource, under the names the screens call; all go through
 * UiUtils.showToast, which posts to the main thread.
 */
public class ToastUtils {

    public static void show(String text) {
        UiUtils.showToast(text);
    }

    public static void show(int resId) {
        UiUtils.showToast(resId);
    }

    public static void show(Context context, String text) {
        UiUtils.showToast(text);
    }

    public static void showToast(String text) {
        UiUtils.showToast(text);
    }

    public static void showToast(int resId) {
        UiUtils.showToast(resId);
    }

    public static void showToast(Context context, String text) {
        UiUtils.showToast(text);
    }

    public static void showText(String text) {
        UiUtils.showToast(text);
    }

    public static void showTextToast(String text) {
        UiUtils.showToast(text);
    }

    public static void showToastText(String text) {
        UiUtils.showToast(text);
    }

    public static void showToastMessage(String text) {
        UiUtils.showToast(text);
    }

    public static void showShortText(String text) {
        UiUtils.showToast(text);
    }

    public static void showShort(int resId) {
        UiUtils.showToast(resId);
    }

    public static void showRes(int resId) {
        UiUtils.showToast(resId);
    }

    public static void showResource(int resId) {
        UiUtils.showToast(resId);
    }

    public static void showTextRes(int resId) {
        UiUtils.showToast(resId);
    }

    public static void showLong(String text) {
        UiUtils.showToast(text, Toast.LENGTH_LONG);
    }
}
