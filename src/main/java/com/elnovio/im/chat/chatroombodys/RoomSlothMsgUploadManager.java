package com.elnovio.im.chat.chatroombodys;

import com.elnovio.im.chat.SlothChat;
import com.elnovio.im.chat.SlothMsgUploadManager;
import com.elnovio.im.table.RoomSlothMsg;
import com.elnovio.utils.BigFileUploadUtils;
import com.elnovio.webview.SessionHelper.ResultCallback;

import java.io.File;
import java.util.concurrent.LinkedBlockingDeque;

import app.util.ImageUploader;

/**
 * Uploads the images of room messages one after another (the picture listener hears each result)
 * and other room files through SlothMsgUploadManager.
 */
public class RoomSlothMsgUploadManager {

    public interface OnDataResultListener {
        void onResult(boolean isSuccess, Object data, RoomSlothMsg msg);
    }

    private static RoomSlothMsgUploadManager instance;
    private static OnDataResultListener pictureListener;
    private final LinkedBlockingDeque<RoomSlothMsg> queue = new LinkedBlockingDeque<>();
    private boolean running;

    public static synchronized RoomSlothMsgUploadManager getInstance() {
        if (instance == null) {
            instance = new RoomSlothMsgUploadManager();
        }
        return instance;
    }

    /** Only the first listener is kept, as for chat images. */
    public static void setPictureListener(OnDataResultListener listener) {
        if (pictureListener == null) {
            pictureListener = listener;
        }
    }

    public static void uploadFile(File file, boolean isAudio, BigFileUploadUtils.MediaType type, ResultCallback callback) {
        SlothMsgUploadManager.uploadFile(file, isAudio, type, callback);
    }

    public synchronized void deliverTask(RoomSlothMsg msg) {
        queue.add(msg);
        if (!running) {
            running = true;
            SlothChat.getInstance().imDbOperaThreadPool.submit(this::uploadNext);
        }
    }

    private void uploadNext() {
        final RoomSlothMsg msg;
        synchronized (this) {
            msg = queue.poll();
            if (msg == null) {
                running = false;
                return;
            }
        }
        if (!(msg.gainBody() instanceof RoomMsgImage)) {
            uploadNext();
            return;
        }
        String local = ((RoomMsgImage) msg.gainBody()).getLocal_url();
        ImageUploader.uploadImage(local, local != null && !local.endsWith("gif"), 0, (success, result) -> {
            if (pictureListener != null) {
                pictureListener.onResult(success, result, msg);
            }
            SlothChat.getInstance().imDbOperaThreadPool.submit(this::uploadNext);
        });
    }
}
