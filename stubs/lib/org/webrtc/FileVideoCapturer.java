// Stand-in for WebRTC's FileVideoCapturer (plain Java): reads a .y4m file's header; delivers no frames.
package org.webrtc;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class FileVideoCapturer implements VideoCapturer {
    private final String header;
    private CapturerObserver observer;

    public FileVideoCapturer(String inputFile) throws IOException {
        try (BufferedReader r = new BufferedReader(new FileReader(inputFile))) {
            header = r.readLine();
        }
        if (header == null || !header.startsWith("YUV4MPEG2")) throw new IOException("Not a y4m file: " + inputFile);
    }

    @Override
    public void initialize(SurfaceTextureHelper helper, Context context, CapturerObserver capturerObserver) {
        observer = capturerObserver;
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        if (observer != null) observer.onCapturerStarted(true);
    }

    @Override
    public void stopCapture() {
        if (observer != null) observer.onCapturerStopped();
    }

    @Override
    public void changeCaptureFormat(int width, int height, int framerate) {
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean isScreencast() {
        return false;
    }
}
