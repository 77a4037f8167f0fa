package app.alvenor;

/**
 * Send window of one binary transfer: the bytes handed to the data channel and not yet
 * acknowledged by its buffer. SliceUploader backs off while it is above 4 MB.
 */
public class DataPayload {
    public volatile long pendingBytes;
}
