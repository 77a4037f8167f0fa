/*
 * Moves chat media to and from the server and uploads queued image messages one at a time.
 * uploadFile sends voice files to the chat upload address with an AES-encrypted, URL-encoded JSON
 * description, and sends other files through the big-file uploader; both report through a
 * ResultCallback. The two downloadFile overloads and downloadRoomVoiceFile pick a local path,
 * store it on the ISMDownloadCallBack, and then hand the download to the network manager after a
 * 200 ms delay. deliverTask and deliverTasks append to a shared static deque and start one worker
 * on the chat's database thread pool. That worker uploads each image message in turn and reports
 * each result to the static picture listener.
 */
package com.elnovio.im.chat;

import crypto.AesCrypto;
import format.AudioDurationFormat;
import storage.StorageUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.basic.AppConfig;
import com.elnovio.im.chat.chatbodys.MsgImage;
import com.elnovio.im.chat.chatroombodys.RoomMsgVoice;
import com.elnovio.im.table.RoomSlothMsg;
import com.elnovio.im.table.SlothMsg;
import com.elnovio.manager.SessionManager;
import com.elnovio.utils.BigFileUploadUtils;
import com.elnovio.webview.ApiRequest;
import com.elnovio.webview.SessionHelper;
import com.elnovio.webview.SessionHelper.ResultCallback;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingDeque;

import app.upload.FileUploader;
import app.util.ImageUploader;
import app.util.PrefsStore;
import app.util.StringUtils;
import util.UiUtils;
import download.DownloadProgressListener;
import logging.Logger;

/**
 * Used through getInstance. The queue, the picture listener and the upload flag are static, while
 * isTaskRunning belongs to the instance.
 */
public class SlothMsgUploadManager {

    private static SlothMsgUploadManager instance;

    /**
     * Receives the result of each queued image upload together with its message.
     * setPictureListener only assigns it while it is still null.
     */
    private static OnDataResultListener pictureListener;
    /**
     * True while a worker is draining the queue. It is read and written only through synchronized
     * methods, so startUploadTask starts at most one worker per instance.
     */
    private boolean isTaskRunning = false;
    /**
     * The worker sets this before an image upload, and the upload callback clears it. It is
     * volatile so the polling worker sees the callback's write, whatever thread the callback runs
     * on.
     */
    private static volatile boolean isUploading = false;

    /**
     * Pending messages in arrival order. The head stays in the deque while it is uploading and is
     * removed only after its upload has finished.
     */
    private static LinkedBlockingDeque<SlothMsg> slothMsgs;

    public interface OnDataResultListener {
        void onResult(boolean isSuccess, Object data, SlothMsg msg);
    }

    /**
     * 音频文件走聊天上传接口，其他文件走大文件上传
     */
    public static void uploadFile(File file, boolean isAudio, BigFileUploadUtils.MediaType type, ResultCallback onDataResultListener) {

        // A missing file ends the call here, and no callback is made.
        if (file.exists() && file.getAbsolutePath() != null) {
            if (isAudio) {
                // The audio description is JSON, AES-encrypted and then URL-encoded into the
                // "params" field.
                JSONObject params = new JSONObject();
                params.put("upfile", file.getName());
                params.put("level", 1);
                params.put("status", 2);
                params.put("time", System.currentTimeMillis());

                // If reading the user id throws, the error is logged and "uid" is left out of the
                // description.
                long uid = 0L;
                try {
                    uid = SessionManager.getInstance().getUserId();
                    params.put("uid", uid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (isAudio) {
                    params.put("is_audio", 1);
                }
                // The voice file goes as the multipart field "upfile" beside "params".
                java.util.HashMap<String, Object> fields = new java.util.HashMap<>();
                // If encryption throws, the upload still goes out, without the "params" field.
                try {
                    String result = AesCrypto.encrypt(JSON.toJSONString(params), AppConfig.baseOneKey);
                    fields.put("params", URLEncoder.encode(result));
                } catch (Exception e) {
                }

                // Progress is ignored. Only the final outcome reaches the callback.
                FileUploader.uploadFile(file, file.getName(), ChatConfig.CHAT_FILE_UPLOAD_ADDR, fields, new FileUploader.UploadListener() {
                    @Override
                    public void onProgress(long progress, long totalSize) {
                    }

                    @Override
                    public void onFinished(boolean success, Object result) {
                        // An empty answer is reported as failure.
                        if (success && result != null && StringUtils.isNotEmpty(result.toString())) {
                            onDataResultListener.onResult(true, result.toString());
                        } else {
                            onDataResultListener.onResult(false, null);
                        }
                    }
                });
            } else {
                // Non-audio files go to the big-file uploader with the given media type. Its
                // result object is passed on unchanged, and only when a callback was supplied.
                BigFileUploadUtils.uploadFile(file.getAbsolutePath(), type, 0, new FileUploader.UploadListener() {
                    @Override
                    public void onProgress(long progress, long totalSize) {

                    }

                    @Override
                    public void onFinished(boolean isSuccee, Object result) {
                        if (onDataResultListener != null) {
                            onDataResultListener.onResult(isSuccee, result);
                        }
                    }
                });
            }
        }
    }

    /**
     * The local target is chosen before the download starts so that the callback can hand it to
     * onLoading. With isNeedHashLocalUrl set, the path is the session cache path for the URL.
     * Otherwise it is a file name taken from the URL, or from PrefsStore when that name is empty,
     * placed inside the download folder. An empty URL is only logged. Any exception while choosing
     * the path is logged, no download starts and the callback is not told.
     */
    public static void downloadFile(final String url, final boolean isNeedHashLocalUrl, final ISMDownloadCallBack callback) {
        if (StringUtils.isNotEmpty(url)) {
            try {
                if (isNeedHashLocalUrl) {
                    String localUrl = SessionHelper.getCachePath(url);
                    callback.setLocalUrl(localUrl);
                }else {
                    String fileName = AudioDurationFormat.getFileNameFromUrl(url);
                    if (StringUtils.isEmpty(fileName)) {
                        fileName = PrefsStore.getFileName(url);
                    }
                    callback.setLocalUrl(resolveDownloadPath(fileName));
                }
                // Posted with a 200 ms delay. The download uses whatever local path is stored on
                // the callback when the runnable runs.
                UiUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SessionHelper.getNetworkManager().download(callback.getLocalUrl(), url, callback);
                    }
                }, 200);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log("sloth, 下载出错！");
            }
        } else {
            Logger.log("sloth, 所需下载的消息类型不对！");
        }
    }

    /**
     * Appends one message and starts a worker if none is running. A running worker keeps peeking
     * until the deque is empty, so it also handles messages added while it works.
     */
    public synchronized void deliverTask(SlothMsg msg) {

        if (slothMsgs == null) {
            slothMsgs = new LinkedBlockingDeque<>();
        }
        slothMsgs.add(msg);
        startUploadTask();
    }

    /**
     * Works like deliverTask for a list. LinkedBlockingDeque rejects a null list or null elements
     * with NullPointerException.
     */
    public synchronized void deliverTasks(ArrayList<SlothMsg> msgs) {
        if (slothMsgs == null) {
            slothMsgs = new LinkedBlockingDeque<>();
        }
        slothMsgs.addAll(msgs);
        startUploadTask();
    }

    public synchronized boolean isTaskRunning() {return isTaskRunning;}

    public synchronized void setIsTaskRunning(boolean isTaskRunning) {this.isTaskRunning = isTaskRunning;}

    /**
     * Returns without doing anything when a worker is running or nothing is queued. Otherwise it
     * sets the flag before submitting, so a second call cannot start another worker.
     */
    private synchronized void startUploadTask() {

        if (isTaskRunning() || getSlothMsgs() == null || getSlothMsgs().isEmpty()) {
            return;
        }
        setIsTaskRunning(true);
        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                // The deque was non-empty when the worker was submitted, so the first peek is
                // expected to find a message. Each pass handles the head and then removes it.
                do {
                    Logger.log("sloth,------开始一个上传任务！");
                    final SlothMsg slothMsg = getSlothMsgs().peek();
                    MessageChatBody body = slothMsg.gainBody();
                    // Messages whose body is not a MsgImage are removed without any upload. For
                    // images, a path ending in "gif" passes false as the second uploader argument
                    // and any other path passes true.
                    if (body != null && body instanceof MsgImage) {
                        isUploading = true;
                        String localUrl = ((MsgImage) body).getLocal_url();
                        ImageUploader.uploadImage(localUrl, !localUrl.endsWith("gif"), 0,
                                new ResultCallback() {
                                    @Override
                                    public void onResult(boolean isSuccee, Object result) {
                                        if (pictureListener != null) {
                                            pictureListener.onResult(isSuccee, result, slothMsg);
                                        }
                                        isUploading = false;
                                    }
                                });
                        // 等待上传回调结束后再处理下一条
                        while (isUploading) {
                            // Blocks the pool thread, checking every 300 ms, until the upload
                            // callback clears the flag. An interrupt is logged and the waiting
                            // continues.
                            Logger.log("sloth,------isUploading: " + isUploading + "---sleep 300ms");
                            try {
                                Thread.sleep(300);
                            }catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        Logger.log("sloth,------isUploading: " + isUploading + "---sleep 完成");
                    }

                    // Removing the head only now keeps each message in the deque for the whole of
                    // its upload.
                    getSlothMsgs().poll();
                } while (getSlothMsgs().peek() != null);

                // Clearing the flag and then calling startUploadTask again picks up messages that
                // arrived after the last peek found the deque empty. Those earlier startUploadTask
                // calls returned early because the flag was still set.
                setIsTaskRunning(false);
                startUploadTask();
            }
        });
    }

    /**
     * Chooses the path and schedules the delayed download the same way as the URL overload, using
     * the remote URL of a MessageFileBody. A null or empty remote URL is only logged.
     */
    public static void downloadFile(final SlothMsg msg, final boolean isNeedHashLocalUrl, final ISMDownloadCallBack callback) {
        if (msg != null && msg.gainBody() instanceof MessageFileBody) {

            final MessageFileBody msgFile = (MessageFileBody) msg.gainBody();
            if (msgFile != null && msgFile.getRemote_url() != null && msgFile.getRemote_url().length() > 0) {
                try {
                    if (isNeedHashLocalUrl) {
                        String localUrl = SessionHelper.getCachePath(msgFile.getRemote_url());
                        callback.setLocalUrl(localUrl);

                    } else {
                        String fileName = AudioDurationFormat.getFileNameFromUrl(msgFile.getRemote_url());
                        if (StringUtils.isEmpty(fileName)) {
                            fileName = PrefsStore.getFileName(msgFile.getRemote_url());
                        }
                        callback.setLocalUrl(resolveDownloadPath(fileName));
                    }
                    UiUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SessionHelper.getNetworkManager().download(callback.getLocalUrl(), msgFile.getRemote_url(), callback);
                        }
                    }, 200);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log("sloth, 下载出错！");
                }
            } else {
                Logger.log("sloth, 下载的地址出错： " + msgFile.getRemote_url());
            }
        } else {
            Logger.log("sloth, 所需下载的消息类型不对！");
        }
    }

    /**
     * Always downloads into the cache path of the remote URL. The body is cast to RoomMsgVoice
     * before the try, so a body of another type throws ClassCastException to the caller.
     */
    public static void downloadRoomVoiceFile(final RoomSlothMsg msg, final ISMDownloadCallBack callback) {
        if (msg != null) {

            final RoomMsgVoice msgFile = (RoomMsgVoice) msg.gainBody();
            if (msgFile != null && msgFile.getRemote_url() != null && msgFile.getRemote_url().length() > 0) {
                try {
                    String localUrl = SessionHelper.getCachePath(msgFile.getRemote_url());
                    callback.setLocalUrl(localUrl);

                    UiUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SessionHelper.getNetworkManager().download(callback.getLocalUrl(), msgFile.getRemote_url(), callback);
                        }
                    }, 200);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log("sloth, 下载出错！");
                }
            } else {
                Logger.log("sloth, 下载的地址出错： " + (msgFile != null ? msgFile.getRemote_url() : null));
            }
        } else {
            Logger.log("sloth, 所需下载的消息类型不对！");
        }
    }


    /**
     * Carries the chosen local path to subclasses. The two-argument onLoading forwards to the
     * three-argument overload with that path, and by default that overload just calls the base
     * onLoading.
     */
    public static abstract class ISMDownloadCallBack extends DownloadProgressListener {

        private String localUrl;

        @Override
        public void onLoading(final long count, final long current) {
            onLoading(count, current, localUrl);
        }
        
        public void onLoading(final long count, final long current, final String localUrl) {
            super.onLoading(count, current);
        }

        public String getLocalUrl() {return localUrl;}

        public void setLocalUrl(String localUrl) {this.localUrl = localUrl;}

        @Override
        public void onFailure(int errorNo, String strMsg) {
            super.onFailure(errorNo, strMsg);
        }
    }

    /**
     * Builds the path downloadFolder/fileName and rejects names that canonicalize outside the
     * folder. For example, with folder /d and name ../x, the target resolves to /x, which does not
     * start with /d/. An IOException is thrown, and the caller logs it without downloading. The
     * separator is added back because getCanonicalPath drops it, and without it a sibling such as
     * /d2/x would pass the prefix test.
     */
    private static String resolveDownloadPath(String fileName) throws IOException {
        String base = StorageUtils.getDownloadPath() + File.separator;
        String target = base + fileName;
        String basePath = new File(base).getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        if (!new File(target).getCanonicalPath().startsWith(basePath)) {
            throw new IOException("download file name outside download folder: " + fileName);
        }
        return target;
    }

    /**
     * Only the first non-null listener is kept. Later calls cannot replace it.
     */
    public static void setPictureListener(final OnDataResultListener onDataResultListener) {
        if(pictureListener == null){
            pictureListener = onDataResultListener;
        }
    }

    /**
     * Creates the deque on first use, so callers never receive null.
     */
    public static synchronized LinkedBlockingDeque<SlothMsg> getSlothMsgs() {
        if (slothMsgs == null) {
            slothMsgs = new LinkedBlockingDeque<>();
        }
        return slothMsgs;
    }

    /**
     * Lazily creates one shared manager under the class monitor.
     */
    public static synchronized SlothMsgUploadManager getInstance() {
        if (instance == null) {
            instance = new SlothMsgUploadManager();
        }
        return instance;
    }
}
