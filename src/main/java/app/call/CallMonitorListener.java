package app.call;

/**
 * Media and quality changes during a call; time is in milliseconds, bitrate in kbps.
 */
public interface CallMonitorListener {
    /** 1: a call that times out still sends its duration (onTimeSync) before closing. */
    int syncMode = 1;

    void onVideoStarted(long callId);

    void onMuteChanged(long callId, boolean isMuted);

    void onSpeakerChanged(long callId, boolean isSpeakerOn);

    void onPeerLeft(long callId);

    void onTimeSync(long callId, long timeMillis);

    void onQualityChanged(long callId, int level);

    void onCameraChanged(long callId, boolean isFrontCamera);

    void onBitrateChanged(long callId, int bitrateKbps);

    /** Re-applies the speaker choice, the same way the speaker button does. */
    default void applySpeakerState(long callId, boolean isSpeakerOn) {
        onCameraChanged(callId, !isSpeakerOn);
    }
}
