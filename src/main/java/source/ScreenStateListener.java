package source;

/**
 * Watches a multi-member screen share: a member's connection state changed, the member list
 * changed, or the share stopped.
 */
public interface ScreenStateListener {
    void onStateChange();

    void onMembersChanged();

    void onStop();
}
