package groupfile;

import android.app.Activity;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.utils.BigFileUploadUtils;
import com.elnovio.webview.ApiRequest;

import java.io.File;

import app.upload.FileUploader.UploadListener;

/**
 * Puts a local video into a group's file folder: the file is uploaded, then registered in the
 * folder with api/space/upload_files, as the group file screen does for the files it picks.
 */
public class FileUploader {

    /** The result code of the group folder picker when a folder was chosen. */
    public static final int RESULT_OK = Activity.RESULT_OK;

    public static void uploadFile(Uri uri, final String name, final long troopId, final String folderId,
                                  final UploadListener listener, final ApiRequest.RequestCallback callback) {
        final File file = new File(uri.getPath());
        BigFileUploadUtils.upload(file.getAbsolutePath(), BigFileUploadUtils.MediaType.MEDIA_TYPE_VIDEO, 2, new UploadListener() {
            @Override
            public void onProgress(long pos, long all) {
                if (listener != null) {
                    listener.onProgress(pos, all);
                }
            }

            @Override
            public void onFinished(boolean success, Object result) {
                if (success && !(result instanceof JSONObject)) {
                    // a progress fraction
                    return;
                }
                if (listener != null) {
                    listener.onFinished(success, result);
                }
                if (!success) {
                    return;
                }
                JSONObject json = (JSONObject) result;
                ApiRequest request = new ApiRequest("api/space/upload_files");
                request.put("troop_id", troopId);
                request.put("folder_id", folderId);
                request.put("r_id", json.getIntValue("video_id"));
                request.put("name", name == null ? file.getName() : name);
                request.put("type", 0);
                request.put("from", 1);
                request.put("size", file.length());
                request.setCallback(callback);
                request.execute(1);
            }
        });
    }
}
