// Stand-in for WebRTC's VideoSource (plain Java): takes frames from a capturer (through a processor if set) and hands them to its tracks.
package org.webrtc;

import java.util.concurrent.CopyOnWriteArrayList;

public class VideoSource extends MediaSource {
    private final boolean isScreencast;
    private final CopyOnWriteArrayList<VideoTrack> tracks = new CopyOnWriteArrayList<>();
    private VideoProcessor processor;
    private int outWidth, outHeight, outFps;

    private final VideoSink toTracks = frame -> {
        for (VideoTrack t : tracks) t.deliver(frame);
    };

    private final CapturerObserver observer = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {
            if (processor != null) processor.onCapturerStarted(success);
        }

        @Override
        public void onCapturerStopped() {
            if (processor != null) processor.onCapturerStopped();
        }

        @Override
        public void onFrameCaptured(VideoFrame frame) {
            if (processor != null) processor.onFrameCaptured(frame);
            else toTracks.onFrame(frame);
        }
    };

    VideoSource(boolean isScreencast) {
        this.isScreencast = isScreencast;
    }

    void addTrack(VideoTrack track) {
        tracks.add(track);
    }

    public CapturerObserver getCapturerObserver() {
        return observer;
    }

    public void setVideoProcessor(VideoProcessor newProcessor) {
        if (processor != null) processor.setSink(null);
        processor = newProcessor;
        if (processor != null) processor.setSink(toTracks);
    }

    public void adaptOutputFormat(int width, int height, int fps) {
        outWidth = width;
        outHeight = height;
        outFps = fps;
    }

    public boolean isScreencast() {
        return isScreencast;
    }
}
