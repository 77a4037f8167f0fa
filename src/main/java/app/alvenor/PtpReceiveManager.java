package app.alvenor;

import com.elnovio.im.table.VideoPtpModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives one video at a time: the binary chunks of the data channel are appended to the
 * model's slice file until slice_size bytes are there. Callbacks get progress (percent, bytes)
 * and the result (1 complete, 0 failed or stopped).
 */
public class PtpReceiveManager {

    public interface PtpReceiveCallback {
        void onProgress(VideoPtpModel model, int progress, long bytes);

        void onResult(VideoPtpModel model, int result);
    }

    private static PtpReceiveManager instance;
    private final List<PtpReceiveCallback> callbacks = new ArrayList<>();
    private VideoPtpModel current;
    private FileOutputStream out;
    private long received;
    private int lastPercent = -1;

    public static synchronized PtpReceiveManager getInstance() {
        if (instance == null) {
            instance = new PtpReceiveManager();
        }
        return instance;
    }

    public synchronized void registerCallback(PtpReceiveCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public synchronized void unregisterCallback(PtpReceiveCallback callback) {
        callbacks.remove(callback);
    }

    public void addListener(PtpReceiveCallback callback) {
        registerCallback(callback);
    }

    public void removeListener(PtpReceiveCallback callback) {
        unregisterCallback(callback);
    }

    /** Opens the slice file for appending from the bytes already there. */
    public synchronized boolean startReceive(VideoPtpModel model) {
        stopReceive();
        try {
            File file = new File(model.getSlice_path());
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            received = file.exists() ? Math.min(file.length(), model.getCurrent_size()) : 0;
            out = new FileOutputStream(file, received > 0);
            out.getChannel().truncate(received);
            current = model;
            current.setTrans_status(6);
            lastPercent = -1;
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            current = null;
            return false;
        }
    }

    /** False when nothing is being received or the chunk cannot be written. */
    public synchronized boolean receiveData(byte[] data) {
        if (current == null || out == null) {
            return false;
        }
        try {
            out.write(data);
            received += data.length;
            current.setCurrent_size(received);
            long total = Math.max(1, current.getSlice_size());
            int percent = (int) (received * 100 / total);
            current.setTrans_progress(Math.min(100, percent));
            if (percent != lastPercent) {
                lastPercent = percent;
                for (PtpReceiveCallback cb : new ArrayList<>(callbacks)) {
                    cb.onProgress(current, percent, received);
                }
            }
            if (received >= current.getSlice_size()) {
                VideoPtpModel done = current;
                close();
                done.setTrans_status(8);
                VideoPtpStore.getInstance().update(done);
                for (PtpReceiveCallback cb : new ArrayList<>(callbacks)) {
                    cb.onResult(done, 1);
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Ends the current transfer and returns its model (null when none). */
    public synchronized VideoPtpModel stopReceive() {
        VideoPtpModel model = current;
        close();
        if (model != null) {
            VideoPtpStore.getInstance().update(model);
            for (PtpReceiveCallback cb : new ArrayList<>(callbacks)) {
                cb.onResult(model, 0);
            }
        }
        return model;
    }

    public synchronized boolean isReceiving() {
        return current != null;
    }

    private void close() {
        current = null;
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            out = null;
        }
    }
}
