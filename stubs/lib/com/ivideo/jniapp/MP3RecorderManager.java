// Stand-in for the native MP3 recorder (device: no microphone here): one voice file at a time in the given folder.
package com.ivideo.jniapp;

import android.content.Context;

import java.io.File;

public class MP3RecorderManager {

    private final File dir;
    private MP3Recorder recorder;
    private String voiceFilePath;

    public MP3RecorderManager(Context context, String dir) {
        this.dir = new File(dir);
    }

    public void startRecorder() {
        discardRecording();
        voiceFilePath = new File(dir, System.currentTimeMillis() + ".mp3").getAbsolutePath();
        recorder = new MP3Recorder(new File(voiceFilePath));
        try {
            recorder.start();
        } catch (java.io.IOException e) {
            recorder = null;
            throw new IllegalStateException("cannot write " + voiceFilePath, e);
        }
    }

    public void startRecorderWithMp3() {
        startRecorder();
    }

    /** Ends the recording; returns its length in milliseconds (0 when none ran). */
    public int stopRecorder() {
        if (recorder == null) {
            return 0;
        }
        long ms = recorder.stop();
        recorder = null;
        return (int) ms;
    }

    public String getVoiceFilePath() {
        return voiceFilePath;
    }

    /** Stops any recording and deletes its file. */
    public void discardRecording() {
        if (recorder != null) {
            recorder.stop();
            recorder = null;
        }
        if (voiceFilePath != null) {
            new File(voiceFilePath).delete();
            voiceFilePath = null;
        }
    }
}
