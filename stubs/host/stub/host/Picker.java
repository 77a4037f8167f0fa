// Stand-in: the device's file chooser, camera and crop screens, which other apps show. The start command's
// `pick <path>` answers the screen's open request with a file of this machine (the chooser hands back its
// media store Uri; the camera writes the file where the app asked), `pick` alone cancels it. A crop request
// is answered at once: the picture cut to the asked square.
package stub.host;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

final class Picker {

    private Picker() {
    }

    static boolean isCrop(Intent request) {
        return "com.android.camera.action.CROP".equals(request.getAction());
    }

    /** Answers the request that the requester opened with the file at path (null: the user cancels). */
    static String answer(Activity requester, Intent request, String path) throws Exception {
        if (path == null) {
            shadowOf(requester).receiveResult(request, Activity.RESULT_CANCELED, null);
            return "cancelled";
        }
        File file = new File(path).getAbsoluteFile();
        if (!file.isFile()) throw new IllegalArgumentException("no file " + file);
        String action = String.valueOf(request.getAction());
        Intent result = new Intent();
        if (action.equals(MediaStore.ACTION_IMAGE_CAPTURE) || action.equals(MediaStore.ACTION_VIDEO_CAPTURE)) {
            Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (output != null) {
                try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
                    Files.copy(file.toPath(), out);
                }
                // as a camera app does: a video's Uri comes back, a photo's result carries no data
                shadowOf(requester).receiveResult(request, Activity.RESULT_OK, action.equals(MediaStore.ACTION_VIDEO_CAPTURE) ? result.setData(output) : null);
                return "camera: " + file + " written to " + output;
            } else if (action.equals(MediaStore.ACTION_IMAGE_CAPTURE)) {
                result.putExtra("data", BitmapFactory.decodeFile(file.getPath()));
            } else {
                result.setData(MediaStoreProvider.uriOf(file));
            }
        } else {
            result.setData(MediaStoreProvider.uriOf(file)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        shadowOf(requester).receiveResult(request, Activity.RESULT_OK, result);
        return "picked " + file + (result.getData() == null ? "" : " as " + result.getData());
    }

    /** The crop screen: the picture of the request's Uri cut to a centred square of outputX x outputY, as JPEG, into "output". */
    static String crop(Activity requester, Intent request) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        BufferedImage in;
        try (InputStream s = resolver.openInputStream(request.getData())) {
            in = ImageIO.read(s);
        }
        if (in == null) {
            shadowOf(requester).receiveResult(request, Activity.RESULT_CANCELED, null);
            return "not a picture: " + request.getData();
        }
        int side = Math.min(in.getWidth(), in.getHeight());
        int w = request.getIntExtra("outputX", side), h = request.getIntExtra("outputY", side);
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        out.createGraphics().drawImage(in, 0, 0, w, h, (in.getWidth() - side) / 2, (in.getHeight() - side) / 2,
                (in.getWidth() + side) / 2, (in.getHeight() + side) / 2, null);
        Uri target = request.getParcelableExtra("output");
        if (target == null) target = request.getData();
        try (OutputStream s = resolver.openOutputStream(target)) {
            ImageIO.write(out, "jpg", s);
        }
        shadowOf(requester).receiveResult(request, Activity.RESULT_OK, new Intent().setData(target));
        return "cropped " + request.getData() + " to " + w + "x" + h + " into " + target;
    }
}
