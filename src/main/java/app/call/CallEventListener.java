/*
 * Callbacks for the events of one call, each tagged with its call id: connection, ringing,
 * messages, mute changes, timeout, error and hang-up.
 */
package app.call;

public interface CallEventListener {
    void onConnected(long callId);

    void onRinging(long callId);

    void onMessage(long callId, String message);

    void onMute(long callId, boolean mute);

    /**
     * 超时
     */
    void onTimeout(long callId);

    /**
     * 异常
     */
    void onError(long callId);

    void onHangUp(long callId);
}
