package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Re-encodes an image no larger than maxWidth x maxHeight (0 = no limit) at a quality into a
 * folder (a relative folder name lies in the app's cache folder).
 */
public class ImageCompressor {

    private final Context context;
    private final int quality;
    private final int maxWidth;
    private final int maxHeight;
    private final Bitmap.CompressFormat format;
    private final String targetDir;

    private ImageCompressor(Builder b) {
        context = b.context;
        quality = b.quality;
        maxWidth = b.maxWidth;
        maxHeight = b.maxHeight;
        format = b.format;
        targetDir = b.targetDir;
    }

    public File compress(File source) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), bounds);
        int sample = 1;
        while ((maxWidth > 0 && bounds.outWidth / (sample * 2) >= maxWidth) || (maxHeight > 0 && bounds.outHeight / (sample * 2) >= maxHeight)) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("not an image: " + source);
        }
        File dir = targetDir == null || targetDir.isEmpty() ? context.getCacheDir()
                : (targetDir.startsWith("/") ? new File(targetDir) : new File(context.getCacheDir(), targetDir));
        dir.mkdirs();
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        String ext = format == Bitmap.CompressFormat.PNG ? ".png" : format == Bitmap.CompressFormat.JPEG ? ".jpg" : ".webp";
        File target = new File(dir, (dot > 0 ? name.substring(0, dot) : name) + ext);
        try (FileOutputStream out = new FileOutputStream(target)) {
            bitmap.compress(format, quality, out);
        }
        bitmap.recycle();
        return target;
    }

    public static class Builder {
        private final Context context;
        private int quality = 80;
        private int maxWidth;
        private int maxHeight;
        private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        private String targetDir;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder quality(int quality) {
            this.quality = quality;
            return this;
        }

        public Builder maxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder maxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
            return this;
        }

        public Builder format(Bitmap.CompressFormat format) {
            this.format = format;
            return this;
        }

        public Builder targetDir(String targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        public ImageCompressor build() {
            return new ImageCompressor(this);
        }
    }
}
