package com.elnovio.tasklist;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyranor.media.FFmpegUtils;
import com.cyranor.video.utils.MediaRenderProcess;
import com.elnovio.tasklist.model.JsonMeta;
import com.elnovio.tasklist.model.Meta;
import com.elnovio.utils.BigFileUploadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.upload.FileUploader;
import app.util.FileUtils;
import app.util.PrefsStore;
import app.util.StringUtils;
import util.UiUtils;

/**
 * The transfer list's engine: uploads (files one after another through BigFileUploadUtils) and
 * transcodes (FFmpeg) run one task at a time. Each task is a Meta that goes through the states
 * 1 waiting, 2 running, 3 done and 4 failed; the listeners hear each change on the main thread.
 * A task that ends moves from ongoingTasks to historyTasks and is saved at the head of the
 * "upload_history" preference (a JSON array of JsonMeta).
 */
public class TransferManager {

    public interface TransferListener {
        void onTransferChanged(Meta meta);
    }

    private static TransferManager instance;

    public final List<Meta> ongoingTasks = new CopyOnWriteArrayList<>();
    public final List<Meta> historyTasks = new CopyOnWriteArrayList<>();

    private final List<TransferListener> ongoingListeners = new CopyOnWriteArrayList<>();
    private final List<TransferListener> historyListeners = new CopyOnWriteArrayList<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static synchronized TransferManager getInstance() {
        if (instance == null) {
            instance = new TransferManager();
        }
        return instance;
    }

    public static Meta toMeta(JsonMeta json) {
        Meta meta = new Meta();
        meta.setMediaType(json.getMediaType());
        meta.setPathString(json.getPathString());
        meta.setState(json.getState());
        meta.setUuid(json.getUuid());
        meta.setUploadType(json.getUploadType());
        meta.setUploadTime(json.getUploadTime());
        meta.setTotalFileSize(json.getTotalFileSize());
        meta.setPriority(json.getPriority());
        meta.setProgress(json.getProgress());
        return meta;
    }

    public void addOngoingListener(TransferListener listener) {
        ongoingListeners.add(listener);
    }

    public void removeOngoingListener(TransferListener listener) {
        ongoingListeners.remove(listener);
    }

    public void addHistoryListener(TransferListener listener) {
        historyListeners.add(listener);
    }

    public void removeHistoryListener(TransferListener listener) {
        historyListeners.remove(listener);
    }

    /** Tasks that are waiting or running. */
    public int getPendingCount() {
        int count = 0;
        for (Meta meta : ongoingTasks) {
            if (meta.getState() == 1 || meta.getState() == 2) {
                count++;
            }
        }
        return count;
    }

    static int mediaTypeOf(BigFileUploadUtils.MediaType type) {
        switch (type) {
            case MEDIA_TYPE_IMAGE:
                return 0;
            case MEDIA_TYPE_VIDEO:
                return 1;
            case MEDIA_TYPE_MUSIC:
                return 2;
            default:
                return 3;
        }
    }

    /**
     * Uploads the files in order at the given level, which is also the task's upload type. The
     * listener gets the upload's JSON reply (a list of them for several files) when all succeed,
     * or false and the message of the first failure.
     */
    public void uploadFiles(final List<String> paths, final BigFileUploadUtils.MediaType type, final int level,
                            final FileUploader.UploadListener listener) {
        final Meta meta = new Meta(JSON.toJSONString(paths), mediaTypeOf(type), level, listener);
        long total = 0;
        for (String p : paths) {
            total += new File(p).length();
        }
        meta.setTotalFileSize(total);
        start(meta);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                change(meta, 2);
                final List<JSONObject> replies = new ArrayList<>();
                final Object[] failure = {null};
                long done = 0;
                for (String path : paths) {
                    final long before = done;
                    final CountDownLatch latch = new CountDownLatch(1);
                    BigFileUploadUtils.upload(path, type, level, new FileUploader.UploadListener() {
                        @Override
                        public void onProgress(long pos, long all) {
                            progress(meta, before + Math.min(pos, all));
                            if (listener != null) {
                                listener.onProgress(pos, all);
                            }
                        }

                        @Override
                        public void onFinished(boolean success, Object result) {
                            if (success && result instanceof Float) {
                                return;
                            }
                            if (success && result != null) {
                                replies.add(result instanceof JSONObject ? (JSONObject) result
                                        : JSON.parseObject(result.toString()));
                            } else {
                                failure[0] = result == null ? "" : result;
                            }
                            latch.countDown();
                        }
                    });
                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        failure[0] = e.toString();
                    }
                    if (failure[0] != null) {
                        break;
                    }
                    done += new File(path).length();
                }
                boolean ok = failure[0] == null;
                finish(meta, ok);
                if (listener != null) {
                    listener.onFinished(ok, ok ? (replies.size() == 1 ? replies.get(0) : replies) : failure[0]);
                }
            }
        });
    }

    /**
     * Re-encodes a video into outDir (H.264/AAC, long side at most 1280) as an upload type 3
     * task; the callback hears the start and end (0 and 100) and the exit code with the new path.
     */
    public void addTranscodeTask(final String path, final String outDir,
                                 final MediaRenderProcess.OnRenderCallBack callback) {
        String name = FileUtils.getFileName(path);
        if (StringUtils.isEmpty(name)) {
            name = "video.mp4";
        }
        int dot = name.lastIndexOf('.');
        final String out = new File(outDir, (dot > 0 ? name.substring(0, dot) : name) + "_t.mp4").getAbsolutePath();
        final List<String> paths = new ArrayList<>();
        paths.add(path);
        paths.add(out);
        final Meta meta = new Meta(JSON.toJSONString(paths), 1, 3, callback, 0);
        meta.setTotalFileSize(new File(path).length());
        start(meta);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                change(meta, 2);
                final int id = meta.getUuid().hashCode();
                if (callback != null) {
                    callback.onProcess(id, 0);
                }
                new File(outDir).mkdirs();
                int code = FFmpegUtils.execute(new String[]{"-y", "-i", path, "-vf",
                        "scale='if(gt(iw,ih),min(1280,iw),-2)':'if(gt(iw,ih),-2,min(1280,ih))'",
                        "-c:v", "libx264", "-preset", "veryfast", "-c:a", "aac", out});
                boolean ok = code == 0 && new File(out).length() > 0;
                if (ok) {
                    progress(meta, meta.getTotalFileSize());
                    if (callback != null) {
                        callback.onProcess(id, 100);
                    }
                }
                finish(meta, ok);
                if (callback != null) {
                    callback.onFinished(ok ? 0 : (code == 0 ? -1 : code), out);
                }
            }
        });
    }

    private void start(Meta meta) {
        meta.setState(1);
        meta.setProgress(0);
        ongoingTasks.add(0, meta);
        notify(ongoingListeners, meta);
    }

    private void change(Meta meta, int state) {
        meta.setState(state);
        notify(ongoingListeners, meta);
    }

    private void progress(Meta meta, long bytes) {
        meta.setCurrentFileSize(bytes);
        long total = meta.getTotalFileSize();
        int percent = total > 0 ? (int) Math.min(100, bytes * 100 / total) : 0;
        if (percent != meta.getProgress()) {
            meta.setProgress(percent);
            notify(ongoingListeners, meta);
        }
    }

    private void finish(Meta meta, boolean ok) {
        meta.setState(ok ? 3 : 4);
        if (ok) {
            meta.setProgress(100);
        }
        meta.setUploadTime(System.currentTimeMillis());
        ongoingTasks.remove(meta);
        historyTasks.add(0, meta);
        saveHistory(meta);
        notify(historyListeners, meta);
    }

    /** Puts the task at the head of the stored history. */
    static synchronized void saveHistory(Meta meta) {
        List<JsonMeta> history = null;
        try {
            String json = PrefsStore.getString("upload_history");
            if (StringUtils.isNotEmpty(json)) {
                history = JSON.parseArray(json, JsonMeta.class);
            }
        } catch (Exception ignored) {
        }
        if (history == null) {
            history = new ArrayList<>();
        }
        JsonMeta row = new JsonMeta();
        row.setMediaType(meta.getMediaType());
        row.setPathString(meta.getPathString());
        row.setState(meta.getState());
        row.setUuid(meta.getUuid());
        row.setUploadType(meta.getUploadType());
        row.setUploadTime(meta.getUploadTime());
        row.setTotalFileSize(meta.getTotalFileSize());
        row.setPriority(meta.getPriority());
        row.setProgress(meta.getProgress());
        history.add(0, row);
        PrefsStore.putString("upload_history", JSON.toJSONString(history));
    }

    private static void notify(List<TransferListener> listeners, final Meta meta) {
        for (final TransferListener l : listeners) {
            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    l.onTransferChanged(meta);
                }
            });
        }
    }
}
