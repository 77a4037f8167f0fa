/*
 * Streams one local file slice to a data channel in 1 KB chunks on a background serial executor,
 * and reports progress and the final result to registered listeners. startTransfer checks the
 * request, records the model and offset, and queues a worker that reads, throttles and sends.
 * cancelTransfer clears the shared active flag, which the worker checks before each chunk. The
 * static active flag, heartbeat time and current stream are shared by all workers: replacing the
 * stream is how a new transfer takes ownership, and the heartbeat lets a stalled transfer be
 * overtaken after 10 seconds. getInstance must run before startTransfer, because it creates the
 * executor the worker runs on.
 */
package app.alvenor;

import sync.SendWindow;

import com.elnovio.cinemaptp.model.VideoProgressData;
import com.elnovio.im.table.VideoPtpModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.io.IOException;

import app.chatroom.SerialExecutor;
import app.util.StringUtils;

public class SliceUploader {
    private volatile static SliceUploader instance;
    private static SerialExecutor taskRunner;
    /**
     * Set when a transfer starts and cleared on finish, failure or cancel; the running worker
     * reads it before each chunk to stop early.
     */
    private static volatile boolean active;
    /**
     * Refreshed before each chunk is sent; isActive and startTransfer treat a transfer as live
     * only while this is under 10 seconds old.
     */
    private static volatile long lastActiveTime;
    /**
     * The stream of the worker that owns the current transfer; a worker that finds a different
     * stream here knows it has been superseded.
     */
    private static volatile InputStream currentStream;

    public interface TransferListener {
        void onResult(VideoPtpModel videoPtpModel, int code);

        void onProgress(VideoPtpModel videoPtpModel, int progress, long speed);
    }

    private VideoPtpModel currentModel = null;
    private long currentOffset = 0;
    private List listeners;
    private AlveNorManager.DataChannel sink;

    /**
     * Passed to every sendBinary call; its pendingBytes is zeroed when a transfer starts and read
     * by the worker to decide when to back off.
     */
    private volatile SendWindow payload = new SendWindow();

    /**
     * Also recreates the executor if release dropped it, so the instance stays usable after
     * release; start is called on each lookup, not only on creation.
     */
    public static synchronized SliceUploader getInstance() {
        if (instance == null) {
            instance = new SliceUploader();
        }
        if (taskRunner == null) {
            taskRunner = new SerialExecutor();
        }
        taskRunner.start();
        return instance;
    }

    public static synchronized void release() {
        try {
            if (taskRunner != null) {
                taskRunner.shutdown();
                taskRunner = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A worker still flagged active that has not sent anything for 10 seconds or more counts as
     * idle here.
     */
    public synchronized boolean isActive() {
        return active && System.currentTimeMillis() - lastActiveTime < 10 * 1000;
    }

    /**
     * A CopyOnWriteArrayList lets the worker iterate the listeners while others are added or
     * removed on other threads.
     */
    public void addListener(TransferListener listener) {
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList();
        }
        listeners.add(listener);
    }

    public void setSink(AlveNorManager.DataChannel channel) {
        sink = channel;
    }

    public synchronized boolean startTransfer(final VideoPtpModel model, final long offset) {
        // Rejects a missing model or path, an offset at or past the end (offset 1000 on a
        // 1000-byte slice leaves nothing to send), and a call made before setSink.
        if (model == null || StringUtils.isEmpty(model.getSlice_path()) || offset >= model.getSlice_size() || sink == null) {
            return false;
        }

        // Same liveness test as isActive: a transfer that has sent within the last 10 seconds
        // blocks a new one.
        if (active && System.currentTimeMillis() - lastActiveTime < 10 * 1000) {
            return false;
        }

        final SliceUploader SELF = this;
        // Closing the previous worker's stream makes its next read fail or its ownership check
        // throw, so it stops and reports failure for its own model.
        if (SliceUploader.currentStream != null) {
            try {
                SliceUploader.currentStream.close();
            } catch (Exception e) {
            }
            SliceUploader.currentStream = null;
        }
        final File f = new File(model.getSlice_path());
        // The file on disk must match the slice size the model declares, so a partial or changed
        // file is refused.
        if (!f.exists() || f.length() != model.getSlice_size()) {
            return false;
        }
        currentModel = model;
        currentOffset = offset;
        active = true;
        // Clears the window left by any previous transfer so the back-off starts from zero.
        payload.pendingBytes = 0;
        taskRunner.execute(new Runnable() {
            @Override
            public void run() {
                long total = offset;
                long speed = 0;
                InputStream in = null;
                try {
                    in = new FileInputStream(f);
                    SliceUploader.currentStream = in;
                    // Resumes mid-file: with offset 4096, reading starts at byte 4096 and total
                    // starts at 4096, so progress counts the bytes already sent.
                    if (offset > 0) {
                        SliceUploader.currentStream.skip(offset);
                    }
                    int c;
                    byte[] buf = new byte[1024];
                    long length = f.length();
                    while ((c = currentStream.read(buf, 0, 1024)) != -1) {
                        if (!active) break;
                        // Back off while the channel still has more than 4 MB buffered
                        if (SELF.payload.pendingBytes > 4 * 1024 * 1024) {
                            // After a 500 ms pause, waits in 100 ms steps until the sink's
                            // buffered amount is at most 4 MB or the transfer is cancelled.
                            Thread.sleep(500);
                            while (active && SELF.sink.getBufferedAmount() > 4 * 1024 * 1024) {
                                Thread.sleep(100);
                            }
                        }
                        // Another startTransfer has replaced the stream; throwing sends this
                        // worker to the catch block, which reports failure and leaves the new
                        // transfer's state alone.
                        if (SliceUploader.currentStream != in) {
                            throw new IOException("Stream closed");
                        }
                        lastActiveTime = System.currentTimeMillis();
                        boolean isSuccess = true;
                        // A short read, normally the last chunk, is copied into an array of
                        // exactly c bytes so no stale tail of buf is sent; a 2500-byte file goes
                        // out as 1024, 1024, then 452 bytes.
                        if (c > 0 && c != 1024) {
                            byte[] temp = new byte[c];
                            for (int i = 0; i < c; i++) {
                                temp[i] = buf[i];
                            }
                            isSuccess = SELF.sink.sendBinary(temp, payload);
                        } else {
                            isSuccess = SELF.sink.sendBinary(buf, payload);
                        }
                        // A rejected send ends the transfer with result code 0 and clears the
                        // active flag and model.
                        if (!isSuccess) {
                            if (listeners != null) {
                                for (Object listener : listeners) {
                                    if (listener != null) {
                                        ((TransferListener) listener).onResult(currentModel, 0);
                                    }
                                }
                            }
                            active = false;
                            currentModel = null;
                            break;
                        } else {
                            total += c;
                            speed += c;
                            // Fires when total lands on a multiple of 204800 bytes or reaches the
                            // end; from offset 0 with full chunks that is every 200 chunks. The
                            // percent is total over length times 100, truncated: 204800 of 1024000
                            // gives 20. Listeners get the percentage stored before this update and
                            // the bytes sent in this run.
                            if (total % (200 * 1024) == 0 || total >= length) {
                                if (listeners != null && currentModel != null) {
                                    currentModel.setTrans_status(6);
                                    int progress = currentModel.getTrans_progress();
                                    currentModel.setTrans_progress((int) (((float) total) / length * 100));
                                    for (Object listener : listeners) {
                                        if (listener != null) {
                                            ((TransferListener) listener).onProgress(currentModel, progress, speed);
                                        }
                                    }
                                }
                            }
                            // Result code 1 marks completion; the loop then reads end of file and
                            // exits.
                            if (total == length && listeners != null && currentModel != null) {
                                for (Object listener : listeners) {
                                    if (listener != null) {
                                        ((TransferListener) listener).onResult(currentModel, 1);
                                    }
                                }
                            }
                        }
                    }
                    // Reached after end of file, a cancel or a failed send; a cancel sends no
                    // result callback.
                    active = false;
                    currentModel = null;
                    currentStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Tells whether this worker still owns the transfer; if not, it reports 0 for
                    // the model it was started with and returns without touching the new
                    // transfer's stream, model or flag.
                    boolean current = SliceUploader.currentStream == in;
                    if (listeners != null) {
                        for (Object listener : listeners) {
                            if (listener != null) {
                                ((TransferListener) listener).onResult(current ? currentModel : model, 0);
                            }
                        }
                    }
                    if (!current) {
                        return;
                    }
                    if (SliceUploader.currentStream != null) {
                        try {
                            SliceUploader.currentStream.close();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    SliceUploader.currentStream = null;

                    active = false;
                    currentModel = null;
                }
            }
        });
        return true;
    }

    public synchronized boolean cancelTransfer(VideoPtpModel model) {
        // Matches by identity, so an equal but separate model object is not cancelled; the worker
        // stops before its next chunk.
        if (model == null || model != currentModel) {
            return false;
        }
        active = false;
        return true;
    }

    public synchronized void onProgressData(VideoPtpModel model, VideoProgressData data) {

    }

    public void removeListener(TransferListener listener) {
        // Null and unregistered listeners are ignored.
        if (listeners != null && listener != null) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }
}
