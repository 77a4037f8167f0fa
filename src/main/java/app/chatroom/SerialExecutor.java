package app.chatroom;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs tasks one at a time, in the order queued, on one worker thread with a looper.
 */
public class SerialExecutor {

    private HandlerThread thread;
    private Handler handler;

    public synchronized void start() {
        if (thread != null) {
            return;
        }
        thread = new HandlerThread("SerialExecutor");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /** Tasks queued before start or after shutdown are dropped. */
    public synchronized void execute(Runnable task) {
        if (handler != null) {
            handler.post(task);
        }
    }

    /** Lets the queued tasks finish, then ends the worker. */
    public synchronized void shutdown() {
        if (thread != null) {
            thread.quitSafely();
            thread = null;
            handler = null;
        }
    }
}
