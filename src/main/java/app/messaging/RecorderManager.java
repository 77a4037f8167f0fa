/*
 * Singleton that records MP3 audio to a path the caller chooses and keeps a table of recording
 * lengths by path. startRecording creates the MP3Recorder and starts an ElapsedTicker thread,
 * which advances elapsedMs and may stop a recording that runs past its time limit. stopRecording
 * stops the recorder and stores the final length, which getMp3Duration later looks up. The static
 * recording flag is what both sides read to know whether a recording is active.
 */
package app.messaging;

import com.ivideo.jniapp.MP3Recorder;

import java.io.File;
import java.util.Hashtable;

import logging.Logger;
import app.util.StringUtils;

public class RecorderManager {

    public static volatile boolean recording = false;
    /**
     * Set by the ticker once it has asked for the automatic stop, and cleared on each new start.
     */
    static boolean limitReached = false;
    volatile int elapsedMs = 0;
    private static RecorderManager instance;
    String filePath;
    /**
     * Maps each file path to its recorded milliseconds as an Integer. The ticker updates the entry
     * every 100 ms while recording.
     */
    Hashtable durations = new Hashtable();
    private final Runnable ticker = new ElapsedTicker(this);
    private MP3Recorder recorder;
    private File file;

    /**
     * Formats milliseconds as zero-padded hh:mm:ss, with hours not wrapped: 3725000 ms gives
     * 01:02:05, and 360000000 ms gives 100:00:00.
     */
    final String formatDuration(int ms) {
        int s = ms / 1000;
        int m = s / 60;
        int h = m / 60;
        // keep only the remainder within each unit
        s %= 60;
        m %= 60;
        StringBuilder builder = new StringBuilder();
        String hourText;
        if (h < 10) {
            hourText = "0" + h;
        } else {
            hourText = h + "";
        }
        builder.append(hourText).append(":");
        String minuteText;
        if (m < 10) {
            minuteText = "0" + m;
        } else {
            minuteText = m + "";
        }
        builder.append(minuteText).append(":");
        String secondText;
        if (s < 10) {
            secondText = "0" + s;
        } else {
            secondText = s + "";
        }
        builder.append(secondText);
        return builder.toString();
    }

    public static RecorderManager getInstance() {
        if (instance == null) {
            instance = new RecorderManager();
        }

        return instance;
    }

    public void deleteFile() {

        try {
            if (this.file != null) {
                // deleteOnExit only schedules removal for when the virtual machine exits, so the
                // file stays on disk until then.
                this.file.deleteOnExit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopAndCleanup() {
        try {
            this.stopRecording();
            this.deleteFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty path, an unknown path or any exception yields 0.
     */
    public int getMp3Duration(String filePath) {
        if (StringUtils.isNotEmpty(filePath)) {
            try {
                Logger.logFormat(
                    "kestrel->audio......audioRecordStatus getMp3Duration filePath: %s",
                    new Object[]{filePath}
                );
                Logger.log(
                    "kestrel->audio......audioRecordStatus getMp3Duration mDurations:  " +
                        this.durations
                );
                if (this.durations != null && this.durations.containsKey(filePath)) {
                    Integer duration = (Integer) this.durations.get(filePath);
                    Logger.logFormat(
                        "kestrel->audio......audioRecordStatus getMp3Duration duration: %s",
                        new Object[]{duration}
                    );
                    if (duration != null) {
                        return duration.intValue();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public synchronized boolean isRecording() {
        return recording;
    }

    /**
     * On success it starts the recorder and the ticker thread, resets elapsedMs and limitReached,
     * and returns 1. A failure to start returns 4.
     */
    public synchronized int startRecording(String filePath) {
        if (recording) {
            //执行录音时，再次执行录音，直接返回2
            return 2;
        } else if (!StringUtils.isEmpty(filePath) && filePath.endsWith(".mp3")) {
            this.filePath = filePath;
            try {
                // Marks any old file at the new path, and the previous recording's file, for
                // deletion when the virtual machine exits.
                new File(this.filePath).deleteOnExit();
                if (this.file != null) {
                    this.file.deleteOnExit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.file = new File(this.filePath);
            this.recorder = new MP3Recorder(this.file);

            try {
                this.recorder.start();
                new Thread(this.ticker).start();
                recording = true;
                this.elapsedMs = 0;
                limitReached = false;
                return 1;
            } catch (Exception e) {
                e.printStackTrace();
                return 4;
            }
        } else {
            //参数格式错误时，返回3
            return 3;
        }
    }

    /**
     * Both branches store the elapsed milliseconds under the current path and return them; any
     * exception returns 0.
     */
    public synchronized int stopRecording() {
        try {
            if (!recording) {
                // With the flag already cleared, a leftover recorder is resumed before it is
                // stopped.
                if (this.recorder != null) {
                    this.recorder.resume();
                    this.recorder.stop();
                    this.recorder = null;
                }

                this.durations.put(this.filePath, this.elapsedMs);
                return this.elapsedMs;
            } else {
                if (this.recorder != null) {
                    this.recorder.stop();
                    this.recorder = null;
                }

                recording = false;
                this.durations.put(this.filePath, this.elapsedMs);
                return this.elapsedMs;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
