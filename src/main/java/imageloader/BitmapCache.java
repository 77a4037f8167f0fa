package imageloader;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Decoded images in memory by URL (up to an eighth of the heap, least recently used out first),
 * with the size each was decoded for.
 */
public class BitmapCache {

    public static final BitmapCache shared = new BitmapCache();

    private final LruCache<String, Bitmap> bitmaps = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private final Map<String, Integer> sizes = new ConcurrentHashMap<>();

    public Bitmap getBitmap(String url) {
        return url == null ? null : bitmaps.get(url);
    }

    public void put(String url, Bitmap bitmap) {
        if (url != null && bitmap != null) {
            bitmaps.put(url, bitmap);
        }
    }

    /** The size the cached image was decoded for, 0 when unknown. */
    public int getBitmapSize(String url) {
        Integer size = url == null ? null : sizes.get(url);
        return size == null ? 0 : size;
    }

    public void putSize(String url, int size) {
        if (url != null) {
            sizes.put(url, size);
        }
    }

    public void remove(String url) {
        if (url != null) {
            bitmaps.remove(url);
            sizes.remove(url);
        }
    }
}
