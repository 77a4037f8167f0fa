/*
 * Compresses images to JPEG at quality 80 into a directory given by SessionHelper.getChannel(). It
 * also stores bytes or copied files at a cache path derived from an md5 tag. After storing, it can
 * register under that tag a synthetic HTTP 200 response whose body is the cache path's UTF-8
 * bytes, with no headers, in SessionHelper's config map.
 */
package app.util;

import network.HttpResponse;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elnovio.baseframework.http.HttpUtils;
import com.elnovio.basic.LoverApplication;
import com.elnovio.webview.SessionHelper;

import java.io.File;
import java.util.HashMap;

public abstract class MediaFileHelper {

    /**
     * Empty paths return null; any other path is compressed with the screen-based size limit.
     */
    public static File compressIfNeeded(String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            return null;
        }
        return compressToFile(filePath, true);
    }

    /**
     * Returns null when the file is missing or compression throws.
     */
    public static File compressToFile(String filePath, boolean adaptToScreen) {
        File compressedFile = null;
        File originFile = new File(filePath);
        try {
            int maxCompressSize = 0;
            // The limit is the longer screen side, e.g. 2340 on a 1080x2340 screen; without
            // adaptToScreen, 0 is passed for both width and height.
            if (adaptToScreen) {
                if (ScreenUtil.screenWidth > ScreenUtil.screenHeight) {
                    maxCompressSize = ScreenUtil.screenWidth;
                } else {
                    maxCompressSize = ScreenUtil.screenHeight;
                }
            }
            if (originFile.exists()) {
                compressedFile = new ImageCompressor.Builder(LoverApplication.getInstance()).quality(80)
                        .maxWidth(maxCompressSize).maxHeight(maxCompressSize)
                        .format(Bitmap.CompressFormat.JPEG).
                                targetDir(SessionHelper.getChannel()).build().compress(originFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
            compressedFile = null;
        }
        return compressedFile;
    }

    public static File compressImageToLimit(String filePath) {
        if (StringUtils.isEmpty(filePath)) return null;

        // Starts from the longer screen side and raises the limit only for very large images.
        int maxScreenSize = ScreenUtil.screenWidth > ScreenUtil.screenHeight ? ScreenUtil.screenWidth : ScreenUtil.screenHeight;

        try {
            BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
            // Reads only the image dimensions without decoding pixels; if the file cannot be read,
            // the sizes stay non-positive and the screen limit stands.
            bitmapFactoryOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, bitmapFactoryOptions);
            if (bitmapFactoryOptions.outWidth > 0 && bitmapFactoryOptions.outHeight > 0) {
                int maxSize = Math.max(bitmapFactoryOptions.outWidth, bitmapFactoryOptions.outHeight);
                // With a 2340 limit, a 6000-pixel side exceeds 4680, so the limit becomes 3000; a
                // 4000-pixel side keeps 2340.
                if (maxSize > 2 * maxScreenSize) {
                    maxScreenSize = maxSize / 2;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        File compressedFile = null;
        File originFile = new File(filePath);
        try {
            if (originFile.exists()) {
                compressedFile = new ImageCompressor.Builder(LoverApplication.getInstance()).quality(80)
                        .maxWidth(maxScreenSize).maxHeight(maxScreenSize)
                        .format(Bitmap.CompressFormat.JPEG).
                                targetDir(SessionHelper.getChannel()).build().compress(originFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
            compressedFile = null;
        }
        return compressedFile;
    }

    /**
     * With saveOnly true, the bytes are only written to the cache path; otherwise the same write
     * is followed by registering the synthetic response under md5Tag.
     */
    public static void saveBytesAndUpload(boolean saveOnly, byte[] bytes, String md5Tag) {
        if (!saveOnly) {
            String cachePath = SessionHelper.getCachePath(md5Tag);
            PrefsStore.writeBytes(new File(cachePath), bytes);
            final byte[] cachePathBytes = StringUtils.getUtf8Bytes(cachePath);
            HttpResponse response = new HttpResponse(200, cachePathBytes, new HashMap<String, String>(), false);
            SessionHelper.getConfig().put(md5Tag, HttpUtils.build(SessionHelper.getNetworkManager().getClient(), response));
        } else {
            String cachePath = SessionHelper.getCachePath(md5Tag);
            PrefsStore.writeBytes(new File(cachePath), bytes);
        }
    }

    public static void copyAndUpload(String path, String md5Tag) {
        String targetPath = SessionHelper.getCachePath(md5Tag);
        // The copy happens before registration, and the response body is the target path, not the
        // file's contents.
        PrefsStore.copyFile(path, targetPath);

        final byte[] cachePathBytes = StringUtils.getUtf8Bytes(targetPath);
        HttpResponse response = new HttpResponse(200, cachePathBytes, new HashMap<String, String>(), false);
        SessionHelper.getConfig().put(md5Tag, HttpUtils.build(SessionHelper.getNetworkManager().getClient(), response));
    }
}
