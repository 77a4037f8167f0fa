package media;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.elnovio.basic.LoverApplication;

/**
 * Tells which MediaStore image rows the gallery leaves out: rows with no bytes or whose type is
 * not an image (broken or half-written entries).
 */
public class ImageUrlHelper {

    public static boolean isExcluded(String contentUri) {
        Cursor cursor = null;
        try {
            cursor = LoverApplication.getInstance().getContentResolver().query(Uri.parse(contentUri),
                    new String[]{MediaStore.Images.Media.SIZE, MediaStore.Images.Media.MIME_TYPE}, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return false;
            }
            String mime = cursor.getString(1);
            return cursor.getLong(0) <= 0 || (mime != null && !mime.startsWith("image/"));
        } catch (RuntimeException e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
