package app.call;

/**
 * Call setup and status events, each keyed by call id.
 */
public interface CallStateListener {
    void onDialing(long callId);

    void onAnswered(long callId);

    void onStatusChanged(long callId, boolean isSpeakerOn, boolean isMuted);

    void onReject(long callId);

    void onCancel(long callId);

    /** The outgoing call was not answered in time: cancelled like the cancel button. */
    default void onNoAnswer(long callId) {
        onCancel(callId);
    }
}
