/*
 * Listens to the transcode that the publish click queues in mode 2. A zero result whose output
 * file reports a positive duration is added to the media database. The cover-and-audit chain then
 * runs on the UI thread, and TranscodeDoneCallback starts the upload. Any other result only shows
 * the failure toast.
 */
package com.elnovio.room.cinema;

import android.util.Log;

import com.cyranor.media.VideoInfo;
import com.cyranor.video.utils.MediaRenderProcess;
import com.cyranor.video.utils.VideoInfoUtils;
import com.elnovio.lover.R;

import app.util.ToastUtils;
import util.UiUtils;

class TranscodeCallback implements MediaRenderProcess.OnRenderCallBack {

    final MoviePublishActivity activity;
    final String title;
    final String intro;
    final int authType;
    final int remindSetting;

    TranscodeCallback(MoviePublishActivity activity, String title, String intro, int authType, int remindSetting) {
        this.activity = activity;
        this.title = title;
        this.intro = intro;
        this.authType = authType;
        this.remindSetting = remindSetting;
    }

    @Override
    public void onFinished(int result, String outPutVideoPath) {
        Log.d("otter", "TranscodeQueueUtils onFinished 转码进度 code: " + result + " outPutVideoPath: " + outPutVideoPath);
        if (result != 0) {
            ToastUtils.showToast(R.string.En);
        } else {
            VideoInfo videoInfo = VideoInfoUtils.getVideoInfo(outPutVideoPath);
            if (videoInfo == null || videoInfo.duration <= 0) {
                ToastUtils.showToast(R.string.En);
            } else {
                // The duration is passed divided by 1000, from microseconds to milliseconds, so
                // 90,000,000 becomes 90,000.
                VideoInfoUtils.addVideoToMediaDb(activity.getApplicationContext(), outPutVideoPath, videoInfo.duration / 1000L);
                UiUtils.runOnUi(() -> {
                    activity.ensureCoverUploaded(outPutVideoPath, new TranscodeDoneCallback(TranscodeCallback.this, outPutVideoPath, title, intro, authType, remindSetting));
                    ToastUtils.showToast(R.string.Dn);
                });
            }
        }
    }

    @Override
    public void onProcess(int id, int progress) {
        Log.d("otter", "TranscodeQueueUtils onProcess 转码进度: " + progress);
        // Only a progress value of exactly 3 shows the Fn toast; other values are just logged.
        if (progress == 3) {
            ToastUtils.showToast(R.string.Fn);
        }
    }
}
