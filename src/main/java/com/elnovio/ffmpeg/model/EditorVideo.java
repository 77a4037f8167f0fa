package com.elnovio.ffmpeg.model;

import android.media.MediaMetadataRetriever;

/**
 * A clip of the video editor: a local video file with its name, cover and duration in ms. Set
 * with readInfo, the duration is read from the file itself.
 */
public class EditorVideo extends EditorPhoto {

    private String name;
    private long duration;

    public void setPath(String path, boolean readInfo) {
        setPath(path);
        if (readInfo) {
            duration = readDuration(path);
        }
    }

    public void setVideoPath(String path, boolean readInfo) {
        setPath(path, readInfo);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVideoIcon(String videoIcon) {
        setThumbnail(videoIcon);
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /** The file's duration in ms, 0 when it can't be read. */
    static long readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return d == null ? 0 : Long.parseLong(d);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
