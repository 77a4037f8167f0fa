package listener;

import download.DownloadProgressListener;

/**
 * Listener of an image request: the decoded bitmap arrives in onSuccess(Bitmap).
 */
public abstract class BitmapRequestListener extends DownloadProgressListener {
}
