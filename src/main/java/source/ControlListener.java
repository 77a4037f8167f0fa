package source;

/**
 * The buttons and seek bar of the screen-share floating control panel (LiveControlView).
 */
public interface ControlListener {
    void onMuteChanged(boolean mute);

    void onSendVideoChanged(boolean enabled);

    void onScreenChanged(boolean enabled);

    void onLocalCameraChanged(boolean open);

    /** true when the toolkit was opened. */
    boolean onToolKitRequested();

    /** A seek bar moved: type is the bar, newStatus its progress. */
    void onStatusChanged(int type, int newStatus);

    void onOpenRoom();

    void onHangup();

    void onHideClicked();

    void onAskGift();
}
