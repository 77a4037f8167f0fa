/*
 * Keeps an in-memory index of the device's images from MediaStore, grouped into albums by the name
 * of each file's parent folder, plus one extra entry holding every image. A static instance,
 * created lazily by getInstance, registers a content observer and runs scans on a single
 * background thread. A media change starts a scan, or queues one further scan if one is already
 * running. Each scan rebuilds the collections in place under albumMap's lock, and readers get
 * copied lists. One listener hears progress during a scan and the final result.
 */
package com.elnovio.resourcepick.photopicker;

import media.ImageUrlHelper;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import app.util.VideoLog;

import com.elnovio.basic.LoverApplication;
import com.elnovio.lover.R;
import com.elnovio.webview.SessionHelper;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocalImageHelper {

    /**
     * scanImages reads these columns by index, so the order matters: _ID at 0, DATA at 1,
     * ORIENTATION at 2.
     */
    private static final String[] imageProjection = new String[] {MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.ORIENTATION};

    private static final String[] thumbnailProjection = new String[] {MediaStore.Video.Thumbnails._ID, MediaStore.Video.Thumbnails.DATA};

    private final List pendingFiles = new ArrayList();

    /**
     * Every image from the latest scan, newest DATE_TAKEN first. The same list object is also
     * stored in albumMap under the all-images key.
     */
    final List allFiles = new ArrayList();

    /**
     * Maps a parent-folder name to its list of LocalFile. It is also the lock for both
     * collections, held by scans while writing and by getAlbum and getAlbumMap while copying.
     */
    final Map albumMap = new HashMap();

    /**
     * Created on the first getInstance call, which also registers the observer and starts the
     * first scan.
     */
    private static LocalImageHelper instance;

    /**
     * Created lazily by scheduleScan; its single thread runs queued scans one after another.
     */
    private ExecutorService executor;

    /**
     * True while scanImages is working. The observer thread reads it to choose between starting a
     * scan and queuing one.
     */
    private volatile boolean isRunning = false;

    /**
     * Set when a rescan has been queued during the running scan, so further changes during that
     * scan queue no more; cleared when a scan ends.
     */
    private volatile boolean isReady = false;

    /**
     * Result of the last finished scan: false until one ends, and false again after a scan fails.
     */
    private boolean isLoaded = false;

    /**
     * The single listener, replaced by each setListener call; it is called on the scan thread.
     */
    private SessionHelper.BooleanCallback listener;

    private long scanCount = 0;

    /**
     * The observer is registered before the first scan is queued, so changes made while that scan
     * runs still queue a rescan.
     */
    public LocalImageHelper() {
        registerObserver();
        scheduleScan();
    }

    /**
     * Builds a distinct LocalVideoFile with the same field values, so setters called on the copy
     * leave the source untouched.
     */
    public static LocalVideoFile copyVideoFile(LocalVideoFile file) {
        LocalVideoFile newFile = new LocalVideoFile();
        newFile.setId(file.getId());
        newFile.setDuration(file.getDuration());
        newFile.setWidth(file.getWidth());
        newFile.setHeight(file.getHeight());
        newFile.setBitrate(file.getBitrate());
        newFile.setSize(file.getSize());
        newFile.setFileName(file.getFileName());
        newFile.setThumbnailFilePath(file.getThumbnailFilePath());
        newFile.setUri(file.getUri());
        newFile.setThumbnailPath(file.getThumbnailPath());
        newFile.setPath(file.getPath());
        newFile.setOrientation(file.getOrientation());
        return newFile;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized LocalImageHelper getInstance() {
        if (instance == null) {
            instance = new LocalImageHelper();
        }
        return instance;
    }

    private synchronized void scheduleScan() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                scanImages();
            }
        });
    }

    private synchronized void scanImages() {
        // A call while a scan is in progress returns at once. The maps are cleared and refilled in
        // place under albumMap's lock; callers get copies (getAlbum, getAlbumMap), so what they
        // hold does not change under them.
        if (isRunning) return;
        isRunning = true;
        // Restarting the count lets the progress callbacks fire again at the same thresholds in
        // every scan.
        scanCount = 0;
        synchronized (albumMap) {
            if (albumMap.size() > 0) {
                albumMap.clear();
            }
            if (allFiles.size() > 0) {
                allFiles.clear();
            }
        }
        Context context = LoverApplication.getInstance();
        Cursor cursor = null;
        try {
            // Rows whose file no longer exists on disk are skipped, and so are URIs that
            // ImageUrlHelper.isExcluded rejects.
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageProjection, null, null, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(0);
                    String data = cursor.getString(1);
                    File file = new File(data);
                    if (file.exists()) {
                        // Built from the row id, so id 42 gives the external images URI with "/42"
                        // appended. LocalFile equality and hashing rest on this string.
                        String uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(Integer.toString(id)).build().toString();
                        if (ImageUrlHelper.isExcluded(uri)) continue;
                        // The album key is only the folder name, so folders with the same name in
                        // different places share one album.
                        String parentName = file.getParentFile().getName();
                        LocalFile localFile = new LocalFile();
                        localFile.setUri(uri);
                        localFile.setPath(data);
                        int orientation = cursor.getInt(2);
                        // A non-zero o is stored as 360 - (o + 180), and 0 is stored as 360. So 0
                        // gives 360, 90 gives 90, 180 gives 0 and 270 gives -90.
                        localFile.setOrientation(360 - (orientation != 0 ? orientation + 180 : orientation));
                        synchronized (albumMap) {
                            allFiles.add(localFile);
                            if (albumMap.containsKey(parentName)) {
                                List list = (List) albumMap.get(parentName);
                                list.add(localFile);
                            } else {
                                List list = new ArrayList();
                                list.add(localFile);
                                albumMap.put(parentName, list);
                            }
                        }
                        // Notify the listener at fixed scan counts while the scan is still running
                        scanCount++;
                        // Each threshold is met at most once per scan, so a listener can get
                        // onResult(true) up to four times before the final call. A scan of 1200
                        // images calls it at 100 and 500, then once more at the end.
                        if (scanCount == 100) {
                            if (listener != null) listener.onResult(true);
                        }
                        if (scanCount == 500) {
                            if (listener != null) listener.onResult(true);
                        }
                        if (scanCount == 2000) {
                            if (listener != null) listener.onResult(true);
                        }
                        if (scanCount == 5000) {
                            if (listener != null) listener.onResult(true);
                        }
                    }
                }
                VideoLog.warn("photos hashMap = %s path size = %s %s", albumMap.size(), allFiles.size(), albumMap.keySet());
                synchronized (albumMap) {
                    albumMap.put(context.getResources().getString(R.string.ef), allFiles);
                }
                cursor.close();
                // The final result is sent only after the all-images entry is in place.
                notifyResult(true);
            } else {
                // A null cursor ends the scan without notifying the listener, leaving isLoaded and
                // isReady as they were.
                isRunning = false;
                return;
            }
        } catch (Exception e) {
            // A failure reports false and clears isLoaded; whatever the collections held at that
            // point stays in them.
            VideoLog.warnWithThrowable(e, "Init images failed");
            notifyResult(false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        isRunning = false;
        // Clearing this lets a change during a later scan queue another rescan.
        isReady = false;
    }

    private void registerObserver() {
        // Created with a null handler, so onChange is delivered on a binder thread rather than the
        // main thread.
        ContentObserver observer = new ContentObserver(null) {
            @Override
            public boolean deliverSelfNotifications() {
                return false;
            }
            @Override
            public void onChange(boolean selfChange) {
            }
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                VideoLog.warn("LocalImageHelper onChange selfchange %s uri %s  isRunning %s isReady %s", selfChange, uri, isRunning, isReady);
                if (!isRunning) {
                    scheduleScan();
                } else if (!isReady) {
                    isReady = true;
                    scheduleScan();
                }
            }
        };
        // Changes reported for descendant URIs are watched only when SDK_INT is above 28.
        LoverApplication.getInstance().getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Build.VERSION.SDK_INT > 28, observer);
    }

    private void notifyResult(boolean isLoaded) {
        // The result is stored before the callback, so a listener that calls isLoaded sees the new
        // value.
        this.isLoaded = isLoaded;
        if (listener != null) {
            listener.onResult(isLoaded);
        }
    }

    /**
     * Returns a copy of the folder's list, or null when no album has that key, which includes the
     * time before a scan has added it.
     */
    public List getAlbum(String parentName) {
        synchronized (albumMap) {
            List album = (List) albumMap.get(parentName);
            return album == null ? null : new ArrayList(album);
        }
    }

    /**
     * Copies every list into a new map, so callers may change the result freely; the LocalFile
     * objects inside are still shared with the index.
     */
    public Map getAlbumMap() {
        Map albums = new HashMap();
        synchronized (albumMap) {
            for (Object key : albumMap.keySet()) {
                albums.put(key, new ArrayList((List) albumMap.get(key)));
            }
        }
        return albums;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setListener(SessionHelper.BooleanCallback listener) {
        // A listener set after a successful scan is called at once, before it is stored, and then
        // also hears later scans.
        if (isLoaded() && listener != null) {
            listener.onResult(true);
        }
        this.listener = listener;
    }

    /**
     * Equality and hash code depend only on uri, so two entries with the same content URI are
     * equal whatever their path.
     */
    public static class LocalFile implements Serializable {
        protected String path;
        protected String thumbnailPath = null;
        protected String uri;

        protected int orientation;

        public String getPath() {
            return path;
        }

        public int getOrientation() {
            return orientation;
        }

        public String getUri() {
            return uri;
        }

        public String getThumbnailPath() {
            return thumbnailPath;
        }

        public void setPath(String path) {
            this.path = path;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof LocalFile) {
                return uri.equals(((LocalFile) obj).getUri());
            }
            return obj == this;
        }

        @Override
        public int hashCode() {
            return uri == null ? 0 : uri.hashCode();
        }

        public void setOrientation(int orientation) {
            this.orientation = orientation;
        }

        public void setUri(String uri) {
            this.uri = uri;
        }

        public void setThumbnailPath(String thumbnailPath) {
            this.thumbnailPath = thumbnailPath;
        }
    }

    /**
     * Keeps LocalFile's path, uri and orientation and adds video details; equality switches to the
     * id when it is positive.
     */
    public static class LocalVideoFile extends LocalFile implements Serializable {
        private long bitrate;

        private String thumbnailFilePath;

        private long duration;

        private String fileName;

        private long size;

        private int height;
        private long id;

        private int width;

        @Override
        public boolean equals(Object obj) {
            // With a positive id, two videos are equal when their ids match, whatever their uri.
            // With an id of 0 or less it falls back to comparing uri, as LocalFile does.
            if (obj instanceof LocalVideoFile) {
                if (id > 0L) {
                    return id == ((LocalVideoFile) obj).getId();
                }
                return uri.equals(((LocalFile) obj).getUri());
            }
            return obj == this;
        }

        @Override
        public int hashCode() {
            // Hashes the id when it is positive and the uri otherwise, following the same split as
            // equals.
            if (id > 0L) {
                return Long.valueOf(id).hashCode();
            }
            return uri == null ? 0 : uri.hashCode();
        }

        public long getBitrate() {
            return bitrate;
        }

        public String getThumbnailFilePath() {
            return thumbnailFilePath;
        }

        public long getDuration() {
            return duration;
        }

        public String getFileName() {
            return fileName;
        }

        public long getSize() {
            return size;
        }

        public int getHeight() {
            return height;
        }

        public long getId() {
            return id;
        }

        public int getWidth() {
            return width;
        }

        public void setBitrate(long bitrate) {
            this.bitrate = bitrate;
        }

        public void setThumbnailFilePath(String thumbnailFilePath) {
            this.thumbnailFilePath = thumbnailFilePath;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        @Override
        public String toString() {
            return String.format("Object [LocalVideoFile]: filename: %s, filesize: %d, width: %d, height: %d, bitrate: %d. filePath: %s", new Object[] { fileName, Long.valueOf(size),  Integer.valueOf(width),  Integer.valueOf(height),  Long.valueOf(bitrate),  path });
        }

        public void setSize(long size) {
            this.size = size;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setWidth(int width) {
            this.width = width;
        }
    }
}
