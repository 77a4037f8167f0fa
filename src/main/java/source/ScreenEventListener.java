package source;

/**
 * Screen-share events besides the signals and the media callbacks: the peer's screen went on or
 * off, the room's members changed, a touch or tip text arrived, and the controls' requests to swap
 * sides, to fall back to a voice call and to finish.
 */
public interface ScreenEventListener {
    void onConnectionChanged(boolean connected);

    void onMembersChanged();

    void onTouchEvent(long userId, String text);

    void onTouchReceived(String event);

    void onFinished();

    void onCameraLightChange(boolean open);

    void onSourceChangeRequest();

    void onSwitchToVoiceCall();
}
