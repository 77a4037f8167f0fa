package com.elnovio.ffmpeg.model;

import java.io.Serializable;

/**
 * The sound laid over the edited video: an audio file (music or a dub), the span of the video it
 * covers (video start/end) and the window of the audio it plays (audio start/end), all in ms,
 * and whether the video keeps its own sound. The mixer, the dub recorder and the editor each
 * name these values their own way, so every value has its three names here.
 */
public class AudioMix implements Serializable {

    private String path;
    private String name;
    private long duration;
    private long startTime;
    private long endTime;
    private long clipStartTime;
    private long clipEndTime;
    private boolean keepVideoSound;

    public void setPath(String path) { this.path = path; }
    public String getMusicPath() { return path; }
    public void setMusicPath(String path) { this.path = path; }
    public String getAudioPath() { return path; }

    public void setName(String name) { this.name = name; }
    public String getMusicName() { return name; }
    public void setMusicName(String name) { this.name = name; }

    public void setDuration(long duration) { this.duration = duration; }
    public long getMusicDuration() { return duration; }
    public void setMusicDuration(long duration) { this.duration = duration; }
    public long getAudioDuration() { return duration; }

    public void setStartTime(long startTime) { this.startTime = startTime; }
    public long getTimeA() { return startTime; }
    public void setTimeA(long timeA) { this.startTime = timeA; }
    public long getVideoStart() { return startTime; }

    public void setEndTime(long endTime) { this.endTime = endTime; }
    public long getTimeB() { return endTime; }
    public void setTimeB(long timeB) { this.endTime = timeB; }
    public long getVideoEnd() { return endTime; }

    public void setClipStartTime(long clipStartTime) { this.clipStartTime = clipStartTime; }
    public long getCutStart() { return clipStartTime; }
    public void setCutStart(long cutStart) { this.clipStartTime = cutStart; }
    public long getAudioStart() { return clipStartTime; }

    public void setClipEndTime(long clipEndTime) { this.clipEndTime = clipEndTime; }
    public long getCutEnd() { return clipEndTime; }
    public void setCutEnd(long cutEnd) { this.clipEndTime = cutEnd; }
    public long getAudioEnd() { return clipEndTime; }

    public boolean isKeepVideoSound() { return keepVideoSound; }
    public void setKeepVideoSound(boolean keep) { this.keepVideoSound = keep; }
    public boolean isKeepOriginalSound() { return keepVideoSound; }
}
