package media;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.elnovio.basic.LoverApplication;
import com.elnovio.resourcepick.photopicker.LocalImageHelper.LocalVideoFile;
import com.elnovio.webview.SessionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import util.UiUtils;

/**
 * The device's videos from MediaStore, newest first. loadVideos scans off the main thread and
 * tells the caller, on the main thread, whether it found none (as LocalVideoHelper does).
 */
public class LocalVideoLoader {
    private static LocalVideoLoader instance;

    private final List<LocalVideoFile> videos = new ArrayList<>();

    public static synchronized LocalVideoLoader getInstance() {
        if (instance == null) {
            instance = new LocalVideoLoader();
        }
        return instance;
    }

    public void loadVideos(final SessionHelper.ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<LocalVideoFile> found = scan(LoverApplication.getInstance());
                synchronized (videos) {
                    videos.clear();
                    videos.addAll(found);
                }
                if (callback != null) {
                    UiUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(true, found.isEmpty());
                        }
                    });
                }
            }
        }).start();
    }

    /** The scanned videos no bigger than maxSize bytes; all of them when maxSize is 0 or less. */
    public List<LocalVideoFile> getVideos(long maxSize) {
        List<LocalVideoFile> list = new ArrayList<>();
        synchronized (videos) {
            for (LocalVideoFile v : videos) {
                if (maxSize <= 0 || v.getSize() <= maxSize) {
                    list.add(v);
                }
            }
        }
        return list;
    }

    /** Queries MediaStore.Video; rows whose file is gone are left out. */
    static List<LocalVideoFile> scan(Context context) {
        List<LocalVideoFile> list = new ArrayList<>();
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.WIDTH,
                MediaStore.Video.Media.HEIGHT};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(1);
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                LocalVideoFile v = new LocalVideoFile();
                v.setId(cursor.getLong(0));
                v.setPath(path);
                v.setUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon()
                        .appendPath(Long.toString(cursor.getLong(0))).build().toString());
                v.setDuration(cursor.getLong(2));
                v.setSize(cursor.getLong(3));
                v.setFileName(cursor.getString(4));
                v.setWidth(cursor.getInt(5));
                v.setHeight(cursor.getInt(6));
                list.add(v);
            }
        } catch (RuntimeException e) {
            // no permission or no provider: no videos
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
}
