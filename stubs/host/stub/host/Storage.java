// Stand-in: the device's shared storage. The public folders (Environment.getExternalStoragePublicDirectory:
// Pictures, DCIM, Movies, ...) are the folders of the media store's folder (the setting lover.media), as on a
// phone where what is saved there is in the gallery; the app's own external files stay where Robolectric keeps them.
package stub.host;

import android.graphics.ImageDecoder;
import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.File;

@Implements(Environment.class)
public class Storage extends ShadowEnvironment {

    @Implementation
    protected static File getExternalStoragePublicDirectory(String type) {
        String media = System.getProperty("lover.media");
        if (type == null || media == null) return ShadowEnvironment.getExternalStoragePublicDirectory(type);
        File dir = new File(media, type).getAbsoluteFile();
        dir.mkdirs();
        return dir;
    }

    /** The image decoder: a file's descriptor (with the length this SDK passes) is read as a picture's bytes are. */
    @Implements(ImageDecoder.class)
    public static class Decoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(java.io.FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source source)
                throws java.io.IOException {
            byte[] bytes = new java.io.FileInputStream(fd).readAllBytes();
            return ShadowImageDecoder.nCreate(bytes, 0, bytes.length, preferAnimation, source);
        }
    }
}
