package app.alvenor;

/**
 * Told when the peer-to-peer link to one member comes up or goes down.
 */
public interface ConnectionListener {
    void onConnectionStatusChanged(long peerId, boolean connected);
}
