package image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elnovio.baseframework.http.Request;
import com.elnovio.webview.SessionHelper;

import java.io.FileOutputStream;
import java.io.IOException;

import download.DownloadProgressListener;
import network.HttpResponse;

/**
 * Fetches an image and decodes it no larger than needed for maxWidth x maxHeight (power-of-two
 * sampling); the bitmap goes to the listener's onSuccess(Bitmap), an undecodable answer to
 * onFailure. A decoded image is also kept at SessionHelper.getCachePath(url), where the viewer's
 * save and QR scan read it.
 */
public class ImageRequest extends Request {

    private final int maxWidth;
    private final int maxHeight;

    public ImageRequest(String url, int maxWidth, int maxHeight, DownloadProgressListener listener) {
        super(0, url, listener);
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    public static Bitmap decode(byte[] data, int maxWidth, int maxHeight) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        int sample = 1;
        while (maxWidth > 0 && maxHeight > 0 && (bounds.outWidth / (sample * 2) >= maxWidth || bounds.outHeight / (sample * 2) >= maxHeight)) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    protected void keep(byte[] data) {
        try (FileOutputStream out = new FileOutputStream(SessionHelper.getCachePath(url))) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void deliverResponse(HttpResponse response) {
        Bitmap bitmap = decode(response.data, maxWidth, maxHeight);
        if (bitmap != null) {
            keep(response.data);
        }
        if (listener == null) {
            return;
        }
        if (bitmap == null) {
            listener.onFailure(-2, "not an image: " + url);
        } else {
            listener.onSuccess(bitmap);
        }
    }
}
