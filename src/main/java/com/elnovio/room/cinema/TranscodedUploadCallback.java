/*
 * Handles the end of a video upload started by uploadMovieFile and records the movie with the
 * server. A JSON result carries an uploaded resource id, which is sent with type, auth type, name
 * and intro to upload_movie_file; MovieSaveCallback shows the answer. A CosUploadRes result
 * carries a play URL. A cover is then cut from the local video and uploaded through CosUploader so
 * that CosCoverCallback can call submitMovieInfo; if no cover can be cut, submitMovieInfo runs at
 * once with a blank cover. Failed uploads and other result types do nothing.
 */
package com.elnovio.room.cinema;

import storage.StorageUtils;

import com.cyranor.video.utils.VideoInfoUtils;
import com.elnovio.interact.model.VideoUploadReturnModel;
import com.elnovio.tecentcos.model.CosUploadRes;
import com.elnovio.webview.ApiRequest;

import app.upload.FileUploader;
import cos.CosUploader;
import app.util.FileUtils;
import app.util.StringUtils;
import util.UiUtils;

class TranscodedUploadCallback implements FileUploader.UploadListener {

    final MoviePublishActivity activity;
    /**
     * Holds the tagId forwarded by uploadMovieFile, which is sent as the type parameter.
     */
    final long movieType;
    final int authType;
    final String title;
    final String intro;
    final String videoPath;

    TranscodedUploadCallback(MoviePublishActivity activity, long movieType, int authType, String title, String intro, String videoPath) {
        this.activity = activity;
        this.movieType = movieType;
        this.authType = authType;
        this.title = title;
        this.intro = intro;
        this.videoPath = videoPath;
    }

    @Override
    public void onProgress(long contentlength, long totalReaded) {
    }

    @Override
    public void onFinished(boolean success, Object object) {
        if (success) {
            if (object instanceof com.alibaba.fastjson.JSON) {
                VideoUploadReturnModel returnModel = com.alibaba.fastjson.JSON.parseObject(object.toString(), VideoUploadReturnModel.class);
                ApiRequest apiRequest = new ApiRequest("api/space/upload_movie_file");
                apiRequest.addParam("r_id", returnModel.getId());
                apiRequest.addParam("type", movieType);
                apiRequest.addParam("auth_type", authType);
                apiRequest.addParam("name", title);
                apiRequest.addParam("intro", intro);
                apiRequest.setCallback(new MovieSaveCallback(TranscodedUploadCallback.this)).executeMethod(1);
            } else if (object instanceof CosUploadRes) {
                UiUtils.runOnUi(() -> {
                    String videoUrl = ((CosUploadRes) object).getUrl();
                    String videoName = FileUtils.getFileName(videoPath);
                    // Same naming rule as the system-picker path: clip.mp4 gives clip_mp4.jpg.
                    String coverName = (StringUtils.isNotEmpty(videoName) ? videoName.replace('.', '_') : (System.currentTimeMillis() + "_video")) + ".jpg";
                    String coverPath = StorageUtils.getCoverPath(coverName);
                    // If no cover can be cut, a single space is sent as the cover URL, the same
                    // value CosCoverCallback sends when the cover upload fails.
                    if (VideoInfoUtils.getVideoCover(activity, videoPath, coverPath)) {
                        CosUploader.upload(coverPath, new CosCoverCallback(TranscodedUploadCallback.this, videoPath, videoUrl, title, intro));
                    } else {
                        activity.submitMovieInfo(videoPath, " ", videoUrl, title, intro);
                    }
                });
            }
        }
    }
}
