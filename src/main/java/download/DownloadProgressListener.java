package download;

import android.graphics.Bitmap;

import java.util.Map;

/**
 * What a download or an HTTP request reports while it runs and when it ends; each step does
 * nothing unless a caller overrides it.
 */
public abstract class DownloadProgressListener {

    public void onPreStart() {
    }

    public void onLoading(long total, long current) {
    }

    public void onSuccess(Bitmap bitmap) {
    }

    public void onSuccess(Map headers, byte[] body) {
    }

    public void onFailure(int code, String message) {
    }
}
