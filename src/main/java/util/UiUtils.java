package util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * UI-thread posting, toasts, dp conversion, keyboard and bitmap helpers shared by every screen.
 */
public class UiUtils {

    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService background = Executors.newCachedThreadPool();
    private static final Map<Activity, Integer> touchCounts = new WeakHashMap<>();
    private static Context appContext;

    public static void init() {
        mainHandler = new Handler(Looper.getMainLooper());
        getContext();
    }

    public static Context getContext() {
        if (appContext == null) {
            try {
                appContext = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                return null;
            }
        }
        return appContext;
    }

    public static String getString(int resId) {
        return getContext().getString(resId);
    }

    // ---- main thread ----

    public static void runOnUiThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    public static void runOnUi(Runnable r) { runOnUiThread(r); }
    public static void runOnMain(Runnable r) { runOnUiThread(r); }
    public static void runOnMainThread(Runnable r) { runOnUiThread(r); }
    public static void runOnUiNow(Runnable r) { runOnUiThread(r); }
    public static void postToMain(Runnable r) { runOnUiThread(r); }

    public static void post(Runnable r) {
        mainHandler.post(r);
    }

    public static void post(Runnable r, long delayMillis) {
        mainHandler.postDelayed(r, delayMillis);
    }

    public static void postOnUi(Runnable r) { post(r); }
    public static void postToUiThread(Runnable r) { post(r); }

    public static void postDelayed(Runnable r, long delayMillis) {
        mainHandler.postDelayed(r, delayMillis);
    }

    public static void runOnUiThreadDelayed(Runnable r, long delayMillis) { postDelayed(r, delayMillis); }
    public static void runOnMainDelayed(Runnable r, long delayMillis) { postDelayed(r, delayMillis); }
    public static void runOnUiDelayed(Runnable r, long delayMillis) { postDelayed(r, delayMillis); }
    public static void postToUiThreadDelayed(Runnable r, long delayMillis) { postDelayed(r, delayMillis); }
    public static void runDelayed(Runnable r, long delayMillis) { postDelayed(r, delayMillis); }
    public static void postDelayedOnUi(Runnable r, long delayMillis) { postDelayed(r, delayMillis); }

    public static void removeCallbacks(Runnable r) {
        if (r != null) {
            mainHandler.removeCallbacks(r);
        }
    }

    public static void removeCallback(Runnable r) { removeCallbacks(r); }
    public static void removeFromUi(Runnable r) { removeCallbacks(r); }
    public static void cancel(Runnable r) { removeCallbacks(r); }

    public static void runInBackground(Runnable r) {
        background.execute(r);
    }

    public static void runAsync(Runnable r) { runInBackground(r); }

    // ---- toasts ----

    public static void showToast(final String text, final int duration) {
        if (text == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), text, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToast(String text) { showToast(text, Toast.LENGTH_SHORT); }
    public static void showToast(int resId) { showToast(getString(resId), Toast.LENGTH_SHORT); }
    public static void showToast(int resId, int duration) { showToast(getString(resId), duration); }
    public static void showToastText(String text) { showToast(text); }
    public static void showTextToast(String text) { showToast(text); }
    public static void showTextToast(String text, int duration) { showToast(text, duration); }
    public static void showMessage(String text) { showToast(text); }
    public static void showMessage(int resId) { showToast(resId); }
    public static void showError(String text) { showToast(text); }
    public static void toast(String text) { showToast(text); }
    public static void toast(int resId) { showToast(resId); }
    public static void showMessageRes(int resId) { showToast(resId); }
    public static void showToastRes(int resId) { showToast(resId); }
    public static void showToastRes(int resId, int duration) { showToast(resId, duration); }
    public static void showToastResId(int resId) { showToast(resId); }
    public static void showErrorToast(int resId) { showToast(resId); }
    public static void showMessageWithDuration(String text, int duration) { showToast(text, duration); }
    public static void showToastWithDuration(int resId, int duration) { showToast(resId, duration); }
    public static void showDurationToast(int resId, int duration) { showToast(resId, duration); }
    public static void showToastLength(int resId, int duration) { showToast(resId, duration); }
    public static void showToastResDuration(int resId, int duration) { showToast(resId, duration); }

    // ---- sizes ----

    public static int dp2px(float dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp(float dp) { return dp2px(dp); }
    public static int dpToPx(float dp) { return dp2px(dp); }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float toDp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    // ---- keyboard ----

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showInputKeyboard(View view) { showKeyboard(view); }
    public static void showSoftKeyboard(View view) { showKeyboard(view); }

    /**
     * Counts the touches reported for one activity; each call is one more touch.
     */
    public static synchronized int countTouches(Activity activity) {
        Integer count = touchCounts.get(activity);
        int next = count == null ? 1 : count + 1;
        touchCounts.put(activity, next);
        return next;
    }

    /**
     * A rounded rectangle behind the view: fill and stroke colours (0 fill = transparent), stroke
     * width in dp, corner radius in px.
     */
    public static void setRoundBackground(View view, int fillColor, int strokeColor, int strokeWidthDp, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setStroke(dp2px(strokeWidthDp), strokeColor);
        drawable.setCornerRadius(radius);
        view.setBackground(drawable);
    }

    // ---- bitmaps ----

    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    public static boolean saveBitmap(Bitmap bitmap, File file) {
        if (bitmap == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            return false;
        }
    }

    private static int sampleSize(int width, int height, int maxSide) {
        int sample = 1;
        if (maxSide <= 0) {
            return sample;
        }
        while (width / (sample * 2) >= maxSide || height / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * Decodes a file so that its longer side is at most maxSide (exactly maxSide when exact).
     */
    public static Bitmap decodeScaledBitmap(String path, int maxSide, boolean exact) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, maxSide);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || !exact) {
            return bitmap;
        }
        return scaleBitmap(bitmap, maxSide, maxSide);
    }

    public static Bitmap loadBitmap(String path, int maxSide) {
        return decodeScaledBitmap(path, maxSide, false);
    }

    /**
     * Decodes a content/file uri bounded by maxSide; landscape tells which side the bound applies to.
     */
    public static Bitmap decodeUriBitmap(String uri, int maxSide, boolean landscape) {
        Context context = getContext();
        try {
            Uri u = Uri.parse(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(u)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int side = landscape ? options.outWidth : options.outHeight;
            options.inSampleSize = sampleSize(side, side, maxSide);
            options.inJustDecodeBounds = false;
            try (InputStream in = context.getContentResolver().openInputStream(u)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Scales down (never up) to fit within maxWidth x maxHeight, keeping the aspect ratio.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (scale >= 1f) {
            return bitmap;
        }
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    public static Bitmap centerCropBitmap(Bitmap bitmap) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int x = (bitmap.getWidth() - side) / 2;
        int y = (bitmap.getHeight() - side) / 2;
        if (x == 0 && y == 0) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, x, y, side, side);
    }

    public static Bitmap roundCorners(Bitmap bitmap, float radius) {
        if (bitmap == null) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return out;
    }

    /**
     * Square centre crop with rounded corners; a radius of half the side gives a circle.
     */
    public static Bitmap circleCrop(Bitmap bitmap, float radius) {
        return roundCorners(centerCropBitmap(bitmap), radius);
    }

    /**
     * Mode 1 is a circle, any other mode a square centre crop.
     */
    public static Bitmap transformBitmap(Bitmap bitmap, int mode) {
        Bitmap square = centerCropBitmap(bitmap);
        if (mode == 1) {
            return roundCorners(square, square.getWidth() / 2f);
        }
        return square;
    }

    /**
     * Drops the rows above top.
     */
    public static Bitmap cutFromTop(Bitmap bitmap, int top) {
        if (bitmap == null || top <= 0 || top >= bitmap.getHeight()) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, 0, top, bitmap.getWidth(), bitmap.getHeight() - top);
    }

    /**
     * Box blur over a downscaled copy, scaled back to the original size.
     */
    public static Bitmap blurBitmap(Bitmap bitmap, int radius) {
        if (bitmap == null || radius <= 0) {
            return bitmap;
        }
        int w = Math.max(1, bitmap.getWidth() / 4);
        int h = Math.max(1, bitmap.getHeight() / 4);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int r = Math.max(1, radius / 4);
        int[] src = new int[w * h];
        int[] dst = new int[w * h];
        small.getPixels(src, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 2; pass++) {
            boolean horizontal = pass == 0;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int a = 0, red = 0, g = 0, b = 0, n = 0;
                    for (int k = -r; k <= r; k++) {
                        int xx = horizontal ? x + k : x;
                        int yy = horizontal ? y : y + k;
                        if (xx < 0 || yy < 0 || xx >= w || yy >= h) {
                            continue;
                        }
                        int c = src[yy * w + xx];
                        a += c >>> 24; red += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
                        n++;
                    }
                    dst[y * w + x] = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
                }
            }
            int[] t = src; src = dst; dst = t;
        }
        small.setPixels(src, 0, w, 0, 0, w, h);
        return Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
    }

    /**
     * A group avatar: up to four bitmaps in a grid on a square of size, gaps and empty slots in
     * the background colour, failed (null) slots in the placeholder colour.
     */
    public static Bitmap combineBitmaps(Bitmap[] bitmaps, int size, int backgroundColor, int placeholderColor) {
        int count = Math.min(bitmaps.length, 4);
        int side = size > 0 ? Math.min(size, 400) : 200;
        Bitmap out = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(backgroundColor);
        int columns = count <= 1 ? 1 : 2;
        int rows = count <= 2 ? 1 : 2;
        int gap = side / 40;
        int cell = (side - gap * (columns + 1)) / columns;
        int top = (side - rows * cell - (rows - 1) * gap) / 2;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (int i = 0; i < count; i++) {
            int row = i / columns;
            int col = i % columns;
            float left = gap + col * (cell + gap);
            float t = top + row * (cell + gap);
            RectF rect = new RectF(left, t, left + cell, t + cell);
            if (bitmaps[i] == null) {
                paint.setColor(placeholderColor);
                canvas.drawRect(rect, paint);
            } else {
                Bitmap square = centerCropBitmap(bitmaps[i]);
                Matrix m = new Matrix();
                m.setRectToRect(new RectF(0, 0, square.getWidth(), square.getHeight()), rect, Matrix.ScaleToFit.FILL);
                canvas.drawBitmap(square, m, null);
            }
        }
        return out;
    }

    public static Bitmap combineBitmaps(List<Bitmap> bitmaps, int size, int backgroundColor, int placeholderColor) {
        return combineBitmaps(bitmaps.toArray(new Bitmap[0]), size, backgroundColor, placeholderColor);
    }
}
