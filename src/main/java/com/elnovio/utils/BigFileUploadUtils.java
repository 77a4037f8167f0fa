package com.elnovio.utils;

import com.alibaba.fastjson.JSON;
import com.elnovio.basic.AppConfig;
import com.elnovio.manager.SessionManager;

import java.io.File;
import java.util.HashMap;

import app.upload.FileUploader;
import crypto.AesCrypto;

/**
 * Uploads a media file to the upload server (pictures to /upload2/pic-upload, videos to
 * /upload2/video-upload, anything else to /upload2/upload) with the signed "params" field. The
 * listener gets the progress and, at the end, the server's answer as a JSON object (key, ids).
 */
public class BigFileUploadUtils {

    public enum MediaType {
        MEDIA_TYPE_IMAGE, MEDIA_TYPE_VIDEO, MEDIA_TYPE_MUSIC, GROUP_UNKNOWN_FILE
    }

    public static void upload(String path, MediaType type, int level, FileUploader.UploadListener listener) {
        upload(path, null, type, level, listener);
    }

    public static void uploadFile(String path, MediaType type, int level, FileUploader.UploadListener listener) {
        upload(path, null, type, level, listener);
    }

    /** ext: the file's extension when its name lacks one (a group file picked through a content Uri). */
    public static void upload(String path, String ext, MediaType type, int level, final FileUploader.UploadListener listener) {
        File file = new File(path);
        String name = file.getName();
        if (ext != null && !ext.isEmpty() && !name.endsWith("." + ext)) {
            name = name + "." + ext;
        }
        HashMap<String, String> fields = new HashMap<>();
        HashMap<String, String> params = new HashMap<>();
        params.put("level", String.valueOf(level == 1 ? 3 : level == 0 ? 1 : level == 2 ? 2 : 5));
        params.put("status", "2");
        params.put("app_type", "1");
        params.put("uid", String.valueOf(SessionManager.getInstance().getUserId()));
        params.put("time", String.valueOf(System.currentTimeMillis()));
        fields.put("params", AesCrypto.encrypt(JSON.toJSONString(params), AppConfig.baseOneKey));
        String target = type == MediaType.MEDIA_TYPE_IMAGE ? "pic-upload" : type == MediaType.MEDIA_TYPE_VIDEO ? "video-upload" : "upload";
        FileUploader.uploadFile(file, name, "http://" + AppConfig.serverAddress + "/upload2/" + target, fields, new FileUploader.UploadListener() {
            @Override
            public void onProgress(long pos, long all) {
                listener.onProgress(pos, all);
            }

            @Override
            public void onFinished(boolean success, Object result) {
                if (success && result instanceof String) {
                    listener.onFinished(true, JSON.parseObject((String) result));
                } else {
                    listener.onFinished(success, result);
                }
            }
        });
    }
}
