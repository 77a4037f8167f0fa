package com.elnovio.customview;

import android.content.Context;
import android.util.AttributeSet;

import com.elnovio.resourcepick.photopicker.LocalImageHelper;

/** The thumbnail of a local video: its stored thumbnail when there is one, else a frame of the file. */
public class LocalVideoImageView extends WebImageView {
    private long videoId = -1;

    public LocalVideoImageView(Context context) {
        super(context);
    }

    public LocalVideoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideo(long id, LocalImageHelper.LocalVideoFile video) {
        if (id == videoId) {
            return;
        }
        videoId = id;
        loadThumbnail(video.getThumbnailPath(), video.getPath());
    }
}
