/*
 * Extends the call event contract with hang-up and speaker on/off callbacks.
 */
package app.cinema;

import app.event.CallEventListener;

public interface CinemaCallback extends CallEventListener {
    void onHangUp();

    void setSpeakerOn(boolean speakerOn);
}
