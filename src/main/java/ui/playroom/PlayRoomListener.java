/*
 * Call event listener extended with connection-state and session-end callbacks.
 */
package ui.playroom;

import app.event.CallEventListener;

public interface PlayRoomListener extends CallEventListener {

    void onConnectionChanged(boolean isOnline);

    void onSessionEnded();
}
