// Small replacement for the QR helper of a minified scanner library, over zxing core: b() draws a QR code (with a logo in the middle), a() reads one from an image file.
package com.google.zxing.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public final class b_2 {

    /** The result of reading an image: the image and the QR text in it, or that it holds none. */
    public interface a_2 {
        void a(Bitmap bitmap, String text);

        /** No QR code in the image. */
        void b();
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private b_2() {
    }

    /** A width x height QR code of the content, black on white, the logo (if any) at a fifth of the size in the middle. */
    public static Bitmap b(String content, int width, int height, Bitmap logo) {
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            if (logo != null) {
                int lw = width / 5;
                int lh = height / 5;
                int left = (width - lw) / 2;
                int top = (height - lh) / 2;
                new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + lw, top + lh), null);
            }
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /** Reads the QR code of an image file off the main thread; the answer comes on the main thread. */
    public static void a(final String imagePath, final a_2 callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                String text = null;
                if (bitmap != null) {
                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();
                    int[] pixels = new int[w * h];
                    bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
                    Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
                    hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
                    try {
                        Result result = new MultiFormatReader().decode(
                                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints);
                        text = result.getText();
                    } catch (Exception e) {
                        text = null;
                    }
                }
                final Bitmap image = bitmap;
                final String found = text;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (found == null) {
                            callback.b();
                        } else {
                            callback.a(image, found);
                        }
                    }
                });
            }
        }, "qr-read").start();
    }
}
