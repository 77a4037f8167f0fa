/*
 * Finishes the mode-2 path after the cover check by uploading the transcoded file with transfer
 * type 4 when the cover passed the audit, or 2 otherwise. firstUpload is false because the publish
 * click already handled the tip dialog. tagId is read from the activity at this moment.
 */
package com.elnovio.room.cinema;

class TranscodeDoneCallback implements MoviePublishActivity.CompleteCallback {

    final TranscodeCallback parent;
    final String videoPath;
    final String title;
    final String intro;
    final int authType;
    final int remindSetting;

    TranscodeDoneCallback(TranscodeCallback parent, String videoPath, String title, String intro, int authType, int remindSetting) {
        this.parent = parent;
        this.videoPath = videoPath;
        this.title = title;
        this.intro = intro;
        this.authType = authType;
        this.remindSetting = remindSetting;
    }

    @Override
    public void onComplete(boolean auditOk) {
        parent.activity.uploadMovieFile(videoPath, title, intro,
                parent.activity.tagId, authType, auditOk ? 4 : 2, false, remindSetting);
    }
}
