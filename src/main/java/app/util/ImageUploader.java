/*
 * Uploads an image or video, given as a File, a byte array or a Bitmap, to the server's upload
 * endpoints and reports the server's key through a ResultCallback. The public methods funnel into
 * uploadImage(Object, ...). That method builds the level, uid and time fields, encrypts them as
 * JSON into a single params field, picks the endpoint from level and isVideo, and hands the data
 * to FileUploader. On a successful reply the key is passed with the local data to MediaFileHelper
 * before the callback fires. The failure paths inside uploadImage call back with false and a null
 * key.
 */
package app.util;

import util.UiUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.basic.AppConfig;
import com.elnovio.basic.LoverApplication;
import com.elnovio.manager.SessionManager;
import com.elnovio.webview.SessionHelper;
import com.ivideo.security.SecurityUtils;

import crypto.AesCrypto;
import app.upload.FileUploader;

import java.io.File;
import java.util.HashMap;

public abstract class ImageUploader {
    /**
     * Shields every caller from a null callback, so each upload method can report without its own
     * null check.
     */
    private static void notifyResult(SessionHelper.ResultCallback callback, boolean success, String key) {
        if (callback != null) {
            callback.onResult(success, key);
        }
    }

    /**
     * Levels 0 and 2 share one endpoint whatever isVideo says. Any other level, negatives
     * included, picks the video or picture endpoint; for example, level 1 with isVideo false gives
     * /upload2/pic-upload.
     */
    private static String buildUploadUrl(int level, boolean isVideo) {
        if (level == 0 || level == 2) {
            return "http://" + AppConfig.serverAddress + "/upload2/upload";
        }
        return isVideo
                ? "http://" + AppConfig.serverAddress + "/upload2/video-upload"
                : "http://" + AppConfig.serverAddress + "/upload2/pic-upload";
    }

    /**
     * Only a File or byte[] resultData gets the local follow-up after success. The result comes
     * later through the listener, not when this method returns.
     */
    public static void uploadImage(final Object resultData, String fileName, int level, final boolean isVideo,
                                   final SessionHelper.ResultCallback callback) {
        HashMap<String, String> paramsSrc = new HashMap<>();
        // Maps the caller's level to the server's: 1 becomes 3, 0 becomes 1, 2 stays 2, and
        // anything else, such as 3 or 4, becomes 5.
        paramsSrc.put("level", String.valueOf(level == 1 ? 3 : level == 0 ? 1 : level == 2 ? 2 : 5));
        paramsSrc.put("status", String.valueOf(2));
        paramsSrc.put("app_type", String.valueOf(1));
        // Only level 3 adds the is_troop flag, and it is sent with server level 5.
        if (level == 3) {
            paramsSrc.put("is_troop", String.valueOf(1));
        }

        // If the user id can't be read, the exception is printed and the request goes out without
        // a uid field.
        try {
            paramsSrc.put("uid", String.valueOf(SessionManager.getInstance().getUserId()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The fields are serialized and encrypted with AppConfig.baseOneKey, then the map is
        // cleared and left holding only params. Clearing comes after the encryption call, so if
        // that call throws, the plain fields stay in the map and are sent as they are.
        try {
            paramsSrc.put("time", (System.currentTimeMillis() + ""));
            String jsonSrc = JSON.toJSONString(paramsSrc);
            String jm = AesCrypto.encrypt(jsonSrc, AppConfig.baseOneKey);
            paramsSrc.clear();
            paramsSrc.put("params", jm);
        } catch (Exception e) {
            e.printStackTrace();
        }

        FileUploader.uploadFile(resultData, fileName, buildUploadUrl(level, isVideo), paramsSrc, new FileUploader.UploadListener() {
            @Override
            public void onFinished(boolean success, Object response) {
                VideoLog.warn("xxxxxxxxxxxxxx succ %s resultData %s", success, response);
                if (!success) {
                    notifyResult(callback, false, null);
                    return;
                }
                JSONObject jsonObject;
                try {
                    // The cast and the parse share one try, so a non-String response and text that
                    // isn't JSON both end as null and a failed callback.
                    jsonObject = JSON.parseObject((String) response);
                } catch (Exception e) {
                    jsonObject = null;
                }
                if (jsonObject == null) {
                    notifyResult(callback, false, null);
                    return;
                }

                // getString gives null when the reply has no key field, and the callback still
                // reports success with that null key.
                String uirUriKey = jsonObject.getString("key");
                // The local data is handed over with the server key before the caller is told;
                // other resultData types skip this step.
                if (resultData instanceof File) {
                    MediaFileHelper.copyAndUpload(((File) resultData).getPath(), uirUriKey);
                } else if (resultData instanceof byte[]) {
                    MediaFileHelper.saveBytesAndUpload(isVideo, (byte[]) resultData, uirUriKey);
                }
                notifyResult(callback, true, uirUriKey);
            }

            @Override
            public void onProgress(long up, long total) {
                // Progress is only logged; callers get no progress events.
                VideoLog.warn("xxxxxxxxxxxxxx uploadSize %s size %s", up, total);
            }
        });
    }

    /**
     * Recycles the bitmap after converting it; use uploadBitmapWithRecycle with recycle false to
     * keep using the bitmap.
     */
    public static void uploadBitmap(Bitmap recommendBitmap, int level, SessionHelper.ResultCallback callback) {
        uploadBitmapWithRecycle(recommendBitmap, level, callback, true);
    }

    public static void uploadBitmapWithRecycle(Bitmap recommendBitmap, int level, SessionHelper.ResultCallback callback,
                                               boolean recycle) {
        if (recommendBitmap == null) {
            notifyResult(callback, false, null);
            return;
        }
        // The bytes are taken before recycling, since a recycled bitmap can't be read.
        byte[] recommendByte = UiUtils.bitmapToBytes(recommendBitmap);
        if (recycle) {
            recommendBitmap.recycle();
        }
        uploadImage(recommendByte, "videohome.jpeg", level, false, callback);
    }

    /**
     * Works like uploadBitmap but with a caller-chosen file name, and the bitmap is always
     * recycled.
     */
    public static void uploadBitmapWithName(Bitmap recommendBitmap, String name, int level,
                                            SessionHelper.ResultCallback callback) {
        if (recommendBitmap == null) {
            notifyResult(callback, false, null);
            return;
        }
        byte[] recommendByte = UiUtils.bitmapToBytes(recommendBitmap);
        recommendBitmap.recycle();
        uploadImage(recommendByte, name, level, false, callback);
    }

    /**
     * Encrypts the JPEG bytes with SecurityUtils.getBaseOneKey() before upload. If conversion or
     * encryption throws, the exception is printed, the bitmap stays unrecycled and the callback is
     * never called.
     */
    public static void uploadEncodedBitmap(Bitmap recommendBitmap, int level, SessionHelper.ResultCallback callback,
                                           boolean recycle) {
        if (recommendBitmap == null) {
            notifyResult(callback, false, null);
            return;
        }
        try {
            byte[] recommendByte = UiUtils.bitmapToBytes(recommendBitmap);
            byte[] recommendCodeByteArr = AesCrypto.encryptBytes(recommendByte,
                    SecurityUtils.getBaseOneKey());
            if (recycle) {
                recommendBitmap.recycle();
            }
            uploadImage(recommendCodeByteArr, "videohome_code.jpeg", level, false, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With compress true, the data handed over is whatever MediaFileHelper.compressImageToLimit
     * returns. The upload file name still comes from the original path, e.g. /a/b/c.png gives
     * c.png.
     */
    public static void uploadPath(String path, boolean compress, int level, SessionHelper.ResultCallback callback) {
        if (path == null) {
            notifyResult(callback, false, null);
            return;
        }
        Object resultData = compress ? MediaFileHelper.compressImageToLimit(path) : new File(path);
        uploadImage(resultData, new File(path).getName(), level, false, callback);
    }

    public static void uploadUri(Uri path, int level, SessionHelper.ResultCallback callback) {
        if (path == null) {
            notifyResult(callback, false, null);
            return;
        }
        // The Uri is resolved with the application context; a null result falls through to
        // uploadPath, which reports failure. Images chosen this way are always compressed.
        Context context = LoverApplication.getInstance();
        String filePath = FileProviderUtils.getFilePath(context, path);
        uploadPath(filePath, true, level, callback);
    }

    /**
     * Plain alias of uploadImage; a video is sent by passing isVideo true.
     */
    public static void uploadFile(java.io.File file, String fileName, int level, boolean isVideo, SessionHelper.ResultCallback callback) {
        uploadImage(file, fileName, level, isVideo, callback);
    }

    /**
     * Both this method and the String overload of uploadImage below pass their arguments unchanged
     * to uploadPath.
     */
    public static void upload(String path, boolean compress, int level, SessionHelper.ResultCallback callback) {
        uploadPath(path, compress, level, callback);
    }

    public static void uploadImage(String path, boolean compress, int level, SessionHelper.ResultCallback callback) {
        uploadPath(path, compress, level, callback);
    }
}
