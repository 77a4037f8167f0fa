package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Resource images as a Bitmap.
 */
public class DrawableUtil {

    // ShareDialog hands it to WeChatShare as the share thumbnail, which takes a Bitmap (not a Drawable)
    public static Bitmap getDrawable(Context context, int resId) {
        return decodeBitmap(context, resId);
    }

    public static Bitmap decodeBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }
}
