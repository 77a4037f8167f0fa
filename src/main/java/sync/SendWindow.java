package sync;

/**
 * Flow control of one binary stream over a data channel: the bytes sent and not yet acknowledged
 * by the receiver. The sender adds what it sends; whoever reads the acknowledgements takes it off.
 */
public class SendWindow {
    public volatile long pendingBytes;

    public synchronized void onSent(int bytes) {
        pendingBytes += bytes;
    }
}
