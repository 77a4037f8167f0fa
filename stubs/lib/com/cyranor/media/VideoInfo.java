// Stand-in for the media SDK's VideoInfo (plain Java): what a video file's metadata says; duration in microseconds.
package com.cyranor.media;

public class VideoInfo {
    public long duration;
    public int width;
    public int height;
    public int rotation;
    public int bitrate;
    public String mimeType;

    @Override
    public String toString() {
        return "VideoInfo{duration=" + duration + ", width=" + width + ", height=" + height + ", rotation=" + rotation
                + ", bitrate=" + bitrate + ", mimeType=" + mimeType + "}";
    }
}
