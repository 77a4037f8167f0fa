/*
 * Loads bitmaps by URL through the shared BitmapCache, keyed by the URL after DomainReplacer
 * rewrites it, and stores with each bitmap the size it was requested at. loadImage and
 * loadImageOnMain check the cache first. When the bitmap is missing or was cached at another size,
 * they enqueue an ImageRequest on SessionHelper, and on success they cache the result and pass it
 * to the callback. getCachedImage only reads the cache, and blurBitmap makes a blurred,
 * downsampled copy with RenderScript.
 */
package app.util;

import util.UrlParamParser;

import util.UiUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.elnovio.basic.DomainReplacer;
import com.elnovio.webview.SessionHelper;

import imageloader.BitmapCache;
import image.ImageRequest;
import listener.BitmapRequestListener;
import logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;

public abstract class ImageLoader {

    /**
     * Compresses the bitmap to a JPEG at quality 100 so BitmapFactory can decode it again with
     * inSampleSize. For example, inSampleSize 4 decodes a 400x400 image as 100x100 before the
     * blur. Any exception is printed and null is returned.
     */
    public static Drawable blurBitmap(Bitmap bitmap, Context context, int inSampleSize) {
        try {
            RenderScript renderScript = RenderScript.create(context);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSize;

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] byteArray = stream.toByteArray();

            ByteArrayInputStream stream1 = new ByteArrayInputStream(byteArray);
            Bitmap blurTemplate = BitmapFactory.decodeStream(stream1, null, options);
            Allocation input = Allocation.createFromBitmap(renderScript, blurTemplate);
            Allocation output = Allocation.createTyped(renderScript, input.getType());

            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            // ScriptIntrinsicBlur accepts radii above 0 up to 25, and 8 falls in that range.
            blur.setRadius(8.f);
            blur.setInput(input);
            blur.forEach(output);
            // The blurred pixels overwrite the decoded template, and that template is the bitmap
            // wrapped in the returned drawable.
            output.copyTo(blurTemplate);
            input.destroy();
            output.destroy();
            blur.destroy();
            renderScript.destroy();
            return new BitmapDrawable(context.getResources(), blurTemplate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The URL is rewritten again here, so callers may pass either form and the lookup still uses
     * the key that cacheBitmap stores under.
     */
    protected static Bitmap getCachedBitmap(String imageUrl) {
        String url = DomainReplacer.getInstance().rewriteToHostUrl(imageUrl);
        return BitmapCache.shared.getBitmap(url);
    }

    protected static int getCachedBitmapSize(String imageUrl) {
        String url = DomainReplacer.getInstance().rewriteToHostUrl(imageUrl);
        return BitmapCache.shared.getBitmapSize(url);
    }

    public static void loadImageOnMain(String imageUrl, int imageSize, BitmapCallback bitmapCallback) {
        String url = DomainReplacer.getInstance().rewriteToHostUrl(imageUrl);
        // An empty rewritten URL, or one UrlParamParser cannot turn into a URL, returns without
        // ever calling the callback.
        if (StringUtils.isEmpty(url)) {
            return;
        }

        URL url1 = UrlParamParser.toUrl(url);
        if (url1 == null) {
            return;
        }

        final String finalUrl = url1.toString();
        Bitmap bitmap = getCachedBitmap(finalUrl);
        int size = getCachedBitmapSize(finalUrl);
        // A cached bitmap is reused only when it was stored for the same imageSize. For example,
        // an entry cached at 200 and requested at 400 is loaded again.
        final boolean needLoad = bitmap == null || (bitmap != null && imageSize != size);

        if (needLoad) {
            // The same imageSize is passed for both dimensions.
            ImageRequest request = new ImageRequest(finalUrl, imageSize, imageSize, new BitmapRequestListener() {

                @Override
                public void onFailure(int code, String msg) {
                    // A failed load is only logged, and the callback is never called.
                    super.onFailure(code, msg);
                    Logger.log("imageUrl = %s error %s", finalUrl, msg);
                }

                @Override
                public void onSuccess(final Bitmap bitmap) {
                    super.onSuccess(bitmap);
                    // The bitmap is cached before the thread switch, so a call made in the
                    // meantime already finds it.
                    cacheBitmap(finalUrl, bitmap, imageSize);
                    // In this method the callback runs on the UI thread after a network load. The
                    // cache-hit branch below calls it directly on the caller's thread.
                    UiUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmapCallback != null) {
                                bitmapCallback.onLoaded(bitmap);
                            }
                        }
                    });
                }
            });
            SessionHelper.getInstance().enqueue(request);
        } else {
            if (bitmapCallback != null) {
                bitmapCallback.onLoaded(bitmap);
            }
        }
    }

    /**
     * Follows the same flow as loadImageOnMain, except that after a load the callback runs on
     * whatever thread the listener's onSuccess is invoked on.
     */
    public static void loadImage(String imageUrl, int imageSize, BitmapCallback bitmapCallback) {
        String url = DomainReplacer.getInstance().rewriteToHostUrl(imageUrl);
        if (StringUtils.isEmpty(url)) {
            return;
        }

        URL url1 = UrlParamParser.toUrl(url);
        if (url1 == null) {
            return;
        }

        final String finalUrl = url1.toString();
        Bitmap bitmap = getCachedBitmap(finalUrl);
        int size = getCachedBitmapSize(finalUrl);
        final boolean needLoad = bitmap == null || (bitmap != null && imageSize != size);

        if (needLoad) {
            ImageRequest request = new ImageRequest(finalUrl, imageSize, imageSize, new BitmapRequestListener() {

                @Override
                public void onFailure(int code, String msg) {
                    super.onFailure(code, msg);
                    Logger.log("imageUrl = %s error %s", finalUrl, msg);
                }

                @Override
                public void onSuccess(Bitmap bitmap) {
                    super.onSuccess(bitmap);
                    cacheBitmap(finalUrl, bitmap, imageSize);
                    if (bitmapCallback != null) {
                        bitmapCallback.onLoaded(bitmap);
                    }
                }
            });
            SessionHelper.getInstance().enqueue(request);
        } else {
            if (bitmapCallback != null) {
                bitmapCallback.onLoaded(bitmap);
            }
        }
    }

    public static Bitmap getCachedImage(String imageUrl, int imageSize) {
        String url = DomainReplacer.getInstance().rewriteToHostUrl(imageUrl);
        if (StringUtils.isEmpty(url)) {
            return null;
        }

        URL url1 = UrlParamParser.toUrl(url);
        if (url1 == null) {
            return null;
        }

        final String finalUrl = url1.toString();
        // Requests above 1920 are capped, and a cached entry whose size matches either the cap or
        // the exact request is accepted. For example, asking for 2400 accepts a bitmap stored at
        // 1920 or at 2400.
        int maxSize = imageSize;
        if (imageSize > 1920) {
            maxSize = 1920;
        }

        Bitmap bitmap = getCachedBitmap(finalUrl);
        int size = getCachedBitmapSize(finalUrl);
        final boolean cached = bitmap != null && (maxSize == size || imageSize == size);
        if (cached) {
            return bitmap;
        }

        return null;
    }

    protected static void cacheBitmap(String imageUrl, Bitmap bitmap, int size) {
        // An empty URL or a null bitmap is logged and nothing is cached.
        if (StringUtils.isEmpty(imageUrl) || bitmap == null) {
            Logger.log("url = %s, bitmap = %s", imageUrl, bitmap);
            return;
        }
        String url = DomainReplacer.getInstance().rewriteToHostUrl(imageUrl);
        // The bitmap and its size go under the same key, and the size check in the load methods
        // depends on both being present.
        BitmapCache.shared.put(url, bitmap);
        BitmapCache.shared.putSize(url, size);
    }

    public interface BitmapCallback {
        void onLoaded(Bitmap bitmap);
    }
}
