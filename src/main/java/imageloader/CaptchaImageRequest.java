package imageloader;

import android.graphics.Bitmap;

import java.util.Map;

import download.DownloadProgressListener;
import image.ImageRequest;
import network.HttpResponse;

/**
 * An image request whose answer also carries its response headers (a captcha's session cookie):
 * subclasses see the headers with the decoded bitmap before the listener gets the bitmap.
 */
public class CaptchaImageRequest extends ImageRequest {

    private final int maxWidth;
    private final int maxHeight;
    protected final DownloadProgressListener mListener;

    public CaptchaImageRequest(String url, int maxWidth, int maxHeight, DownloadProgressListener listener) {
        super(url, maxWidth, maxHeight, listener);
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.mListener = listener;
    }

    @Override
    protected void deliverResponse(HttpResponse response) {
        Bitmap bitmap = decode(response.data, maxWidth, maxHeight);
        if (bitmap == null) {
            if (listener != null) {
                listener.onFailure(-2, "not an image: " + url);
            }
            return;
        }
        keep(response.data);
        handleResult(response.headers, bitmap);
    }

    /** The decoded answer with the response headers. */
    protected void handleResult(Map resHeaders, Object data) {
        handleBitmap(resHeaders, (Bitmap) data);
    }

    protected void handleBitmap(Map resHeaders, Bitmap bitmap) {
        onBitmapLoaded(resHeaders, bitmap);
    }

    /** Hands the bitmap to the listener. */
    protected void onBitmapLoaded(Map responseHeaders, Bitmap bitmap) {
        if (listener != null) {
            listener.onSuccess(bitmap);
        }
    }
}
