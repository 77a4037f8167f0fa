// Stand-in for the native MP3 recorder (device: no microphone here): records "silence" into the file, one MPEG frame per 26 ms recorded.
package com.ivideo.jniapp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {

    /** One silent MPEG-1 Layer III frame (128 kbit/s, 44.1 kHz): a header and zero data. */
    private static final byte[] SILENT_FRAME = new byte[417];
    private static final double FRAME_MS = 1152 * 1000.0 / 44100;

    static {
        SILENT_FRAME[0] = (byte) 0xFF;
        SILENT_FRAME[1] = (byte) 0xFB;
        SILENT_FRAME[2] = (byte) 0x90;
        SILENT_FRAME[3] = (byte) 0x64;
    }

    private final File file;
    private long startedAt;
    private long recordedMs;
    private boolean recording;
    private boolean paused;

    public MP3Recorder(File file) {
        this.file = file;
    }

    public void start() throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        new FileOutputStream(file).close();
        recordedMs = 0;
        startedAt = System.currentTimeMillis();
        recording = true;
        paused = false;
    }

    public void pause() {
        if (recording && !paused) {
            recordedMs += System.currentTimeMillis() - startedAt;
            paused = true;
        }
    }

    public void resume() {
        if (recording && paused) {
            startedAt = System.currentTimeMillis();
            paused = false;
        }
    }

    /** Writes the recorded length as silent frames; returns the length in milliseconds. */
    public long stop() {
        if (!recording) {
            return 0;
        }
        if (!paused) {
            recordedMs += System.currentTimeMillis() - startedAt;
        }
        recording = false;
        int frames = (int) Math.max(1, Math.round(recordedMs / FRAME_MS));
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < frames; i++) {
                out.write(SILENT_FRAME);
            }
        } catch (IOException e) {
            return 0;
        }
        return recordedMs;
    }

    public boolean isRecording() {
        return recording;
    }
}
