/*
 * Runs the peer-to-peer video exchange for one room over a DataChannel. Outgoing JSON signals are
 * queued onto a per-instance SerialExecutor. Incoming text is de-duplicated by uuid and dispatched
 * by its integer type. Videos to send wait in sendQueue, and Handler message 10002 starts the head
 * one when SliceUploader is idle; message 10002 is posted by addVideo, by the type 1033 handler
 * and by PtpCheckTask while ptpState is 2. Binary slices go to PtpReceiveManager, whose results
 * lead to confirm or stop signals. ptpState is shared with PtpCheckTask on its timer thread, and
 * release detaches this instance from the shared singletons and stops its timer and runner.
 */
package app.alvenor;

import sync.SendWindow;

import logging.Logger;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.basic.DebugLogger;
import com.elnovio.cinemaptp.model.BasicSignalData;
import com.elnovio.cinemaptp.model.VideoControlData;
import com.elnovio.cinemaptp.model.VideoProgressData;
import com.elnovio.cinemaptp.model.VideoPtpData;
import com.elnovio.cinemaptp.model.VideoSynchModel;
import com.elnovio.im.table.VideoPtpModel;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;

import app.dialog.CheckableDialog;

import format.AudioDurationFormat;
import storage.StorageUtils;

import app.chatroom.SerialExecutor;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingDeque;

import app.util.DialogHelper;
import app.util.StringUtils;
import app.util.ToastUtils;
import util.UiUtils;
import util.UrlParamParser;

public class AlveNorManager implements ConnectionListener
{
    /**
     * Transport the manager writes to: text signals go out through sendToDataChannel, and
     * setDataChannel also hands the same object to SliceUploader as its sink.
     */
    public interface DataChannel
    {
        boolean sendText(String jsonMsg);

        boolean sendBinary(byte[] binaryBuf, SendWindow payload);

        long getBufferedAmount();
    }

    /**
     * Registered with the shared SliceUploader in the constructor; keeping the reference lets
     * release unregister the same object.
     */
    private SliceUploader.TransferListener sendCallback;

    /**
     * Same pairing for PtpReceiveManager: registered in the constructor, unregistered in release.
     */
    private PtpReceiveManager.PtpReceiveCallback receiveCallback;

    /**
     * Maps a signal uuid to the time in milliseconds it was last accepted;
     * handleDataChannelMessage uses it to drop repeats.
     */
    public Hashtable receivedUuids;
    /**
     * Outgoing videos in FIFO order; the head is the next one offered to the peer and leaves only
     * after sendStartVideo succeeds or through stopVideo.
     */
    final LinkedBlockingDeque sendQueue;
    /**
     * Time of the last sign of peer activity (heartbeat, progress, binary data, upload progress);
     * PtpCheckTask resets state 4 after 40 s without it, and onConnectionStatusChanged acts again
     * after 30 s without it.
     */
    volatile long lastReceiveTime;
    /**
     * Transfer phase from 0 to 5, volatile because PtpCheckTask reads it on the timer thread: 1
     * after a sync request, 2 after a sync exchange or a finished step, 3 after a start signal, 4
     * while a transfer runs, 5 after a stop signal, 0 when reset.
     */
    volatile int ptpState;
    private PtpListener listener;
    /**
     * Last value passed to onConnectionStatusChanged; the delete and clear-all signals are only
     * sent while it is true.
     */
    volatile boolean connected;
    /**
     * Throttles requestSync and times out state 1 in PtpCheckTask.
     */
    long lastSyncTime;
    private Timer timer;
    private TimerTask timerTask;
    private DataChannel dataChannel;
    private SerialExecutor taskRunner;
    /**
     * Set when a start or stop signal is sent; PtpCheckTask leaves states 3 and 5 once 5 s have
     * passed since these.
     */
    long lastStartTime;
    long lastStopTime;
    /**
     * Processes message 10002, which tries to start the next queued video.
     */
    Handler handler;
    private Context context;

    /**
     * Room whose videos are stored and synced; passed to each PtpSignalCodec and VideoPtpStore
     * call here.
     */
    long roomId;


    /**
     * Accepts a peer's offer. It builds the local receive record, and if the agree ack can be
     * built it either marks the record finished or starts receiving, then sends the ack and
     * notifies the listener. A null ack means nothing is sent and no receive starts.
     */
    private void handleAgreeSignal(VideoPtpData data, long roomId) {
        VideoPtpModel model = PtpSignalCodec.createReceiveModel(data, roomId);
        VideoPtpData ackSignal = VideoPtpData.gainOnePtpVideoAgreeAckSignal(model);
        if (ackSignal != null) {
            // When current_size already equals slice_size (e.g. both 1048576), the video is
            // complete locally, so it is only marked with status 8 and stored once instead of
            // starting a new receive.
            if (model.getCurrent_size() == model.getSlice_size()) {
                if (model.getTrans_status() != 8) {
                    model.setTrans_status(8);
                    VideoPtpStore.getInstance().update(model);
                }
            } else {
                // PtpCheckTask resets state 4 to 0 if no data arrives for 40 s.
                setPtpState(4);
                PtpReceiveManager.getInstance().startReceive(model);
            }
            sendToDataChannel(JSON.toJSONString(ackSignal));
            if (listener != null) {
                listener.onAgreeAcked(model);
            }
        }
    }

    /**
     * Refuses an offer with a reason code: -3 from the storage check, 0 when the user declines.
     */
    private void sendDisagreeAck(VideoPtpData data, long roomId, int reason) {
        if (data != null) {
            sendToDataChannel(JSON.toJSONString(VideoPtpData.gainOnePtpVideoDisAgreeAckSignal(data, reason)));
        }
    }


    /**
     * Receives the manager's progress and outcome events; each call to it in this class is guarded
     * by a null check, so without a listener the notifications are just dropped.
     */
    public interface PtpListener
    {
        void onStopped();

        void onStateChanged(int state);

        void onProgress(VideoPtpModel ptpVideo, int progress);

        void onVideoReady(VideoPtpModel ptpVideo, int succeed);

        void onStopAcked(VideoPtpModel pstVideo);

        void onDeleteOneAcked();

        void onDeleteAllAcked();

        void onAgreeAcked(VideoPtpModel ptpVideo);
    }

    /**
     * Registers this instance's callbacks with the shared uploader and receiver singletons before
     * starting the timer and runner, so each manager needs release to detach them.
     */
    public AlveNorManager(long roomId, Context context)
    {
        super();
        this.connected = false;
        this.ptpState = 0;
        this.lastReceiveTime = 0L;
        this.sendQueue = new LinkedBlockingDeque();
        this.receivedUuids = new Hashtable();
        this.lastSyncTime = 0L;
        this.lastStartTime = 0L;
        this.lastStopTime = 0L;
        this.roomId = roomId;
        this.context = context;
        this.receiveCallback = new PtpReceiveManager.PtpReceiveCallback() {
            @Override
            public void onProgress(VideoPtpModel message, int percent, long process) {
            }

            @Override
            public void onResult(VideoPtpModel model, int result) {
                Logger.log("walrus-->ptp, onReceiveResult, result:  " + (result == 1 ? "\u63a5\u6536\u6210\u529f" : "\u63a5\u6536\u5931\u8d25"));
                // Result 1 means every slice arrived, so the peer is told with a confirm signal.
                if (result == 1) {
                    AlveNorManager.this.sendConfirmVideo(model);
                }

            }
        };
        this.sendCallback = new SliceUploader.TransferListener() {
            @Override
            public void onProgress(VideoPtpModel message, int taskId, long bytes) {
                // Upload progress counts as peer activity, so a long send does not trip the 40 s
                // idle check of state 4.
                AlveNorManager.this.lastReceiveTime = System.currentTimeMillis();
            }

            @Override
            public void onResult(VideoPtpModel model, int code) {
                Logger.log("walrus-->ptp, onSendResult, result:  " + (code == 1 ? "\u53d1\u9001\u6210\u529f" : "\u53d1\u9001\u5931\u8d25"));
                // Code 0 is handled as a failed upload and stops the video, which also signals the
                // peer; other codes only log.
                if (code == 0) {
                    AlveNorManager.this.stopVideo(model);
                }
            }
        };
        SliceUploader.getInstance().addListener(this.sendCallback);
        PtpReceiveManager.getInstance().registerCallback(this.receiveCallback);
        this.init();
        this.startHandlerAndTimer();
        // Each manager owns its own runner, so other instances are not affected.
        taskRunner = new SerialExecutor();
        taskRunner.start();
    }

    private void startHandlerAndTimer() {
        // The no-argument Handler binds to the Looper of the thread that constructs the manager,
        // so message 10002 is processed on that thread.
        this.handler = new Handler() {
            public void handleMessage(Message message) {
                super.handleMessage(message);
                switch (message.what) {
                    case 10002:
                        // Removing other pending 10002 messages collapses a burst of triggers into
                        // one attempt.
                        this.removeMessages(10002);
                        Logger.log("walrus-->ptp, handleMessage...before MESSAGE_START_PTP_VIDEO \u961f\u5217\u5927\u5c0f: " + AlveNorManager.this.sendQueue.size());
                        // Only one video is offered at a time: nothing starts while SliceUploader
                        // reports itself active or while the queue is empty.
                        if (!SliceUploader.getInstance().isActive() && AlveNorManager.this.sendQueue.size() > 0) {
                            // peek rather than poll keeps the video queued if the start fails, so
                            // a later trigger retries the same head.
                            VideoPtpModel model = (VideoPtpModel) AlveNorManager.this.sendQueue.peek();
                            if (model != null) {
                                if (AlveNorManager.this.sendStartVideo(model)) {
                                    AlveNorManager.this.sendQueue.poll();
                                } else {
                                    UiUtils.post(new Runnable() {
                                        public void run() {
                                            ToastUtils.show(R.string.q3);
                                        }
                                    });
                                }
                            }
                        }

                        Logger.log("walrus-->ptp, handleMessage...after MESSAGE_START_PTP_VIDEO \u961f\u5217\u5927\u5c0f: " + AlveNorManager.this.sendQueue.size());
                }

            }
        };
        // Daemon timer: PtpCheckTask first runs after 5 s and then every 10 s, on the timer's own
        // thread.
        this.timer = new Timer(true);
        this.timerTask = new PtpCheckTask(this);
        this.timer.schedule(this.timerTask, 5000L, 10000L);
    }

    public synchronized void init() {}

    /**
     * Each step has its own try, so a failure in one does not skip the rest. Stopping the runner
     * affects only this instance.
     */
    public synchronized void release() {
        try {
            if (this.sendCallback != null) {
                SliceUploader.getInstance().removeListener(this.sendCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (this.receiveCallback != null) {
                PtpReceiveManager.getInstance().unregisterCallback(this.receiveCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (this.timer != null) {
                // Cancelling stops further PtpCheckTask runs; setting the field to null lets a
                // second release skip this step.
                this.timer.cancel();
                this.timer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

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
     * Asks the peer to clear its whole list; skipped while disconnected.
     */
    public void sendClearAll() {
        if (this.connected) {
            try {
                this.sendToDataChannel(JSON.toJSONString(VideoControlData.gainDelAllVideoSendSignal()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            Logger.log("walrus-->ptp, \u6b65\u9aa4\u4e09\uff0c\u4e3b\u52a8\u6e05\u7406\u4e86\u76f4\u6295\u5217\u8868\u7684\u540c\u6b65\u4fe1\u4ee4...currentPtpState: " + this.ptpState);
        }

    }

    /**
     * Like sendClearAll but for one video, identified by uuid and from_type; a null video sends
     * nothing.
     */
    public void sendDeleteOneVideo(VideoPtpModel video) {
        if (this.connected && video != null) {
            try {
                this.sendToDataChannel(JSON.toJSONString(VideoControlData.gainDelOneVideoSendSignal(video.getUuid(), video.getFrom_type())));
            } catch (Exception e) {
                e.printStackTrace();
            }

            Logger.log("walrus-->ptp, \u6b65\u9aa4\u4e8c\uff0c\u4e3b\u52a8\u5220\u9664\u4e00\u4e2a\u89c6\u9891\u5185\u5bb9\u7684\u540c\u6b65\u4fe1\u4ee4...currentPtpState: " + this.ptpState);
        }

    }

    /**
     * Reply to the peer's heartbeat, type 1020.
     */
    public void sendHeartbeat() {
        this.sendToDataChannel(JSON.toJSONString(BasicSignalData.gainHeatBeatAckSignal(1)));
    }


    /**
     * Hands the text to the serial runner, so signals leave in call order and the caller does not
     * wait on the channel. The channel is read when the task runs, so a message that runs while it
     * is null is not sent. The return value is true once queued and does not reflect sendText.
     */
    public synchronized boolean sendToDataChannel(final String jsonMsg) {
        taskRunner.execute(() -> {
            Logger.log("walrus-->ptp, sendMessageToDataChannel  jsonMsg: " + jsonMsg + " iSendDataToDataChannel: " + this.dataChannel);

            try {
                DataChannel channel = this.dataChannel;
                if (channel != null) {
                    channel.sendText(jsonMsg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        });
        return true;
    }

    /**
     * Feeds one binary slice to PtpReceiveManager; if it rejects the data, the receive is stopped
     * and the model it returns goes through stopVideo, which does nothing for a null model.
     */
    public void onBinaryMessage(byte[] binaryBuf) {
        this.lastReceiveTime = System.currentTimeMillis();
        if (!PtpReceiveManager.getInstance().receiveData(binaryBuf)) {
            this.stopVideo(PtpReceiveManager.getInstance().stopReceive());
        }

    }

    /**
     * At most one run per second, e.g. calls at t=0 and t=600 ms send once, and a call at t=1200
     * ms passes. lastSyncTime is updated before the JSON is built, so an empty payload still
     * blocks retries for a second.
     */
    synchronized void requestSync() {
        if (System.currentTimeMillis() - this.lastSyncTime < 1000L) {
            return;
        }

        this.lastSyncTime = System.currentTimeMillis();

        String jsonStr = VideoSynchModel.gainLocalSynchJsonStr(this.roomId);
        if (StringUtils.isNotEmpty(jsonStr)) {
            this.sendToDataChannel(jsonStr);
            // State 1 waits for the peer's sync ack, type 1023; PtpCheckTask falls back to 0 if
            // the state has not changed 5 s after lastSyncTime.
            this.setPtpState(1);
            Logger.log("walrus-->ptp, \u6b65\u9aa4\u4e00\uff0c\u5c0fID\u4e3b\u52a8\u53d1\u8d77\u540c\u6b65\u4fe1\u4ee4...currentPtpState: " + this.ptpState);
        }

    }

    /**
     * Called from receiveCallback when a receive ends with result 1; a null video sends nothing.
     */
    public void sendConfirmVideo(VideoPtpModel video) {
        if (video != null) {
            try {
                this.sendToDataChannel(JSON.toJSONString(VideoControlData.gainConfirmOneVideoSendSignal(video.getUuid(), video.getFrom_type())));
            } catch (Exception e) {
                e.printStackTrace();
            }

            Logger.log("walrus-->ptp, \u6b65\u9aa4\u516b\uff0c\u63a5\u6536\u4e00\u4e2a\u89c6\u9891\u5b8c\u6210...currentPtpState: " + this.ptpState);
        }

    }

    public synchronized void setPtpState(int ptpState) {
        this.ptpState = ptpState;
    }

    public void setListener(PtpListener listener)
    {
        this.listener = listener;
    }

    /**
     * The same channel becomes SliceUploader's sink, so text signals and binary slices share one
     * transport.
     */
    public void setDataChannel(DataChannel dataChannel)
    {
        this.dataChannel = dataChannel;
        SliceUploader.getInstance().setSink(dataChannel);
    }

    /**
     * Sends the offer for one video and records lastStartTime and state 3; a null video returns
     * true with nothing sent.
     */
    public boolean sendStartVideo(VideoPtpModel video) {
        if (video == null) {
            return true;
        } else {
            try {
                if (this.sendToDataChannel(JSON.toJSONString(VideoPtpData.gainOnePtpVideoSendSignal(video)))) {
                    this.lastStartTime = System.currentTimeMillis();
                    // State 3 waits for the peer's answer; PtpCheckTask returns to 2 once 5 s have
                    // passed since lastStartTime.
                    this.setPtpState(3);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Logger.log("walrus-->ptp, \u6b65\u9aa4\u56db\uff0c\u4e3b\u52a8\u53d1\u8d77\u76f4\u6295\u89c6\u9891\u4fe1\u4ee4...currentPtpState: " + this.ptpState);
            return false;
        }
    }

    /**
     * Stops one video in either direction. A video still in sendQueue has had no successful start
     * yet, so it is only marked status 4 and removed, with no signal to the peer.
     */
    public void stopVideo(VideoPtpModel video) {
        Logger.log("walrus-->ptp, stopPtpOneVideo...model: " + video);
        if (video != null) {
            try {
                if (this.sendQueue.contains(video)) {
                    video.setTrans_status(4);
                    this.sendQueue.remove(video);
                    Logger.log("walrus-->ptp, stopPtpOneVideo...\u53d6\u6d88\u53d1\u9001\u540e\u7684\u961f\u5217\u5927\u5c0f\u4e3a: " + this.sendQueue.size());
                    return;
                }

                Logger.log("walrus-->ptp, stopPtpOneVideo1...model from_type: " + video.getFrom_type());
                // from_type 1 is handled as an outgoing upload and cancelled in SliceUploader; any
                // other value is treated as an incoming receive.
                if (video.getFrom_type() == 1) {
                    SliceUploader.getInstance().cancelTransfer(video);
                } else {
                    video.setTrans_status(4);
                    PtpReceiveManager.getInstance().stopReceive();
                }

                Logger.log("walrus-->ptp, stopPtpOneVideo...model2 from_type: " + video.getFrom_type());
                this.sendToDataChannel(JSON.toJSONString(VideoControlData.gainStopOneVideoSendSignal(video.getUuid(), video.getFrom_type())));
                Logger.log("walrus-->ptp, stopPtpOneVideo...mode3 from_type: " + video.getFrom_type());
                if (this.listener != null) {
                    this.listener.onStopped();
                }

                Logger.log("walrus-->ptp, stopPtpOneVideo...model4 from_type: " + video.getFrom_type());
                this.lastStopTime = System.currentTimeMillis();
                // State 5 holds until PtpCheckTask resets it to 0, 5 s after lastStopTime or on
                // disconnect.
                this.setPtpState(5);
                Logger.log("walrus-->ptp, \u6b65\u9aa4\u4e94\uff0c\u4e3b\u52a8\u53d1\u8d77\u505c\u6b62\u76f4\u6295\u89c6\u9891\u4fe1\u4ee4...currentPtpState: " + this.ptpState);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Entry point for text signals. Repeats are filtered by uuid, then the integer field type
     * selects the handler; text without an integer type, or with an unknown type, is ignored. Most
     * handlers reply over the data channel, update ptpState and notify the listener.
     */
    public void handleDataChannelMessage(String jsonStr) {
        Logger.log("walrus-->ptp, handlerDataChannelMessage jsonStr: " + jsonStr);
        if (!StringUtils.isEmpty(jsonStr)) {
            // Drop a signal whose uuid was already received within the last 3 seconds.
            try {
                Object uuidObj = JSON.parseObject(jsonStr).getObject("uuid", Object.class);
                if (uuidObj instanceof String) {
                    String uuid = (String)uuidObj;
                    // Example: a uuid accepted at t=10000 ms that arrives again at t=11500 is
                    // dropped (1500 < 3000); if it arrives at t=14000 it passes and its time is
                    // refreshed.
                    if (this.receivedUuids != null && StringUtils.isNotEmpty(uuid) && this.receivedUuids.containsKey(uuid)) {
                        long receivedTime = (Long)this.receivedUuids.get(uuid);
                        long nowTime = System.currentTimeMillis();
                        if (nowTime - receivedTime < 3000L) {
                            return;
                        }
                    }

                    if (StringUtils.isNotEmpty(uuid)) {
                        this.receivedUuids.put(uuid, System.currentTimeMillis());
                    }

                    // Once a put makes the map exceed 200 entries, every entry is removed,
                    // including the one just stored.
                    if (this.receivedUuids.size() > 200) {
                        this.receivedUuids.clear();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                JSONObject jsonMsg = JSON.parseObject(jsonStr);
                if (!(jsonMsg.getObject("type", Object.class) instanceof Integer)) {
                    return;
                }

                Integer type = jsonMsg.getInteger("type");
                Logger.log("walrus-->ptp, handlerDataChannelMessage type: " + type);
                switch(type) {
                    // Peer heartbeat: answered with an ack and counted as activity; 1021 only
                    // counts as activity.
                    case 1020:
                        this.sendHeartbeat();
                        this.lastReceiveTime = System.currentTimeMillis();
                        break;
                    case 1021:
                        this.lastReceiveTime = System.currentTimeMillis();
                        break;
                    // Sync request from the peer: PtpSignalCodec builds the reply from the
                    // request, and this side moves to state 2, as the requester does on 1023.
                    case 1022:
                        this.sendToDataChannel(PtpSignalCodec.handleSyncSignal(jsonStr, this.roomId));
                        if (this.listener != null) {
                            this.listener.onStopped();
                        }

                        this.setPtpState(2);
                        Logger.log("walrus-->ptp, \u6b65\u9aa4\u4e00\uff0c\u5927ID\u63a5\u6536\u5230\u540c\u6b65\u4fe1\u4ee4\uff0c\u5e76\u5904\u7406...currentPtpState: " + this.ptpState);
                        break;
                    case 1023:
                        PtpSignalCodec.handleSyncAck(jsonStr, this.roomId);
                        if (this.listener != null) {
                            this.listener.onStopped();
                        }

                        this.setPtpState(2);
                        Logger.log("walrus-->ptp, \u6b65\u9aa4\u4e00\uff0c\u5c0fID\u63a5\u6536\u5230\u540c\u6b65\u4fe1\u4ee4\u7684ACK...currentPtpState: " + this.ptpState);
                        break;
                    // Peer deleted one video: it is deleted locally by video_uuid and acknowledged
                    // with result 1; without a video_uuid nothing happens.
                    case 1024:
                        VideoControlData ptpOneVideoClearData = JSON.parseObject(jsonStr, VideoControlData.class);
                        if (ptpOneVideoClearData != null && StringUtils.isNotEmpty(ptpOneVideoClearData.getVideo_uuid())) {
                            PtpSignalCodec.deleteVideo(this.roomId, ptpOneVideoClearData.getVideo_uuid());
                            this.sendToDataChannel(JSON.toJSONString(VideoControlData.gainDelOneVideoAckSignal(ptpOneVideoClearData.getUuid(), ptpOneVideoClearData.getVideo_uuid(), ptpOneVideoClearData.getFrom_type(), 1)));
                            if (this.listener != null) {
                                this.listener.onDeleteOneAcked();
                            }
                        }

                        Logger.log("walrus-->ptp, \u6b65\u9aa4\u4e8c\uff0c\u5bf9\u65b9\u5220\u9664\u4e00\u4e2a\u89c6\u9891\u5185\u5bb9\u7684\u540c\u6b65\u4fe1\u4ee4...currentPtpState: " + this.ptpState);
                        break;
                    // The 1025 and 1027 handlers only parse the signal and log it.
                    case 1025:
                        VideoControlData ptpOneVideoDelAckSignal = JSON.parseObject(jsonStr, VideoControlData.class);
                        if (ptpOneVideoDelAckSignal == null) {
                            return;
                        }

                        Logger.log("walrus-->ptp, \u6b65\u9aa4\u4e8c\uff0c\u6211\u65b9\u5220\u9664\u4e00\u4e2a\u89c6\u9891\u5185\u5bb9\u7684\u540c\u6b65\u4fe1\u4ee4\u7684\u53cd\u9988\u7ed3\u679c...currentPtpState: " + this.ptpState);
                        break;
                    // Peer cleared its list: every local video of the room is deleted and acked
                    // with the request's uuid; an exception skips the rest of this case.
                    case 1026:
                        try {
                            PtpSignalCodec.deleteAllVideos(this.roomId);
                            this.sendToDataChannel(JSON.toJSONString(VideoControlData.gainDelAllVideoAckSignal(JSON.parseObject(jsonStr, BasicSignalData.class).getUuid(), 1)));
                            if (this.listener != null) {
                                this.listener.onDeleteAllAcked();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Logger.log("walrus-->ptp, \u6b65\u9aa4\u4e09\uff0c\u5bf9\u65b9\u6e05\u7a7a\u5217\u8868\u7684\u540c\u6b65\u4fe1\u4ee4...currentPtpState: " + this.ptpState);
                        break;
                    case 1027:
                        BasicSignalData ptpAllVideoDelAckSignal = JSON.parseObject(jsonStr, BasicSignalData.class);
                        if (ptpAllVideoDelAckSignal == null) {
                            return;
                        }

                        Logger.log("walrus-->ptp, \u6b65\u9aa4\u4e09\uff0c\u6211\u65b9\u6e05\u7a7a\u5217\u8868\u7684\u540c\u6b65\u4fe1\u4ee4\u7684\u53cd\u9988\u7ed3\u679c...currentPtpState: " + this.ptpState);
                        break;
                    // Video offer from the peer: refused when storage is short, accepted at once
                    // when auto-receive is on for the room, otherwise the user is asked in a
                    // dialog.
                    case 1028:
                        VideoPtpData videoOffer = JSON.parseObject(jsonStr, VideoPtpData.class);
                        if (videoOffer == null) {
                            return;
                        }

                        boolean autoReceive = VideoPtpStore.getInstance().isAutoReceive(this.roomId);
                        long spaceLeft = StorageUtils.getAvailableSize();
                        long fileSize = videoOffer.getSlice_size();
                        // Not enough free space for the incoming video: refuse it.
                        if (spaceLeft > 0L && fileSize > 0L && fileSize * 1.5 > spaceLeft) {
                            ToastUtils.show(R.string.s3);
                            sendDisagreeAck(videoOffer, roomId, -3);
                        } else {
                            if (autoReceive) {
                                this.handleAgreeSignal(videoOffer, this.roomId);
                            } else {
                                // The offer is answered only when the user taps a button in this
                                // dialog, so the peer gets no reply until then.
                                UiUtils.post(() -> {
                                    long size = videoOffer.getSlice_size();
                                    String message = String.format(context.getString(R.string.t3), new Object[]{AudioDurationFormat.format(size)});
                                    if (!UrlParamParser.check(context)) {
                                        message = message + context.getString(R.string.u3);
                                    }

                                    String title = context.getString(R.string.v3);
                                    DialogInterface.OnClickListener onClickListener = (dialog, which) -> {
                                        // Relies on showOptionsDialog passing a CheckableDialog; a
                                        // ticked box saves auto-receive for the room, so later
                                        // offers skip the dialog.
                                        boolean checkbox = ((CheckableDialog)dialog).isChecked();
                                        Logger.log("walrus-->ptp, ...autoReceive: " + checkbox + " roomId: " + roomId);
                                        if (checkbox) {
                                            UiUtils.post(() -> {
                                                VideoPtpStore.getInstance().setAutoReceive(true, roomId);
                                            });
                                        }

                                        handleAgreeSignal(videoOffer, roomId);
                                        dialog.dismiss();
                                    };
                                    DialogInterface.OnClickListener onCancleListener = (dialog, which) -> {
                                        dialog.dismiss();
                                        sendDisagreeAck(videoOffer, roomId, 0);
                                    };
                                    DialogHelper.showOptionsDialog(context, title, message, true, R.string.jn, onClickListener, onCancleListener);
                                });
                            }

                            Logger.log("walrus-->ptp, \u6b65\u9aa4\u56db\uff0c\u5bf9\u65b9\u8bf7\u6c42\u76f4\u6295\u4e00\u4e2a\u89c6\u9891\u5185\u5bb9\u7684\u540c\u6b65\u4fe1\u4ee4...currentPtpState: " + this.ptpState);
                        }
                        break;
                    // Peer's answer to our offer: handleAgreeAck turns it into a code, and -1 is
                    // used here for a payload that could not be parsed.
                    case 1029:
                        Logger.log("walrus-->ptp, ADD_ONE_PTP_VIDEO_SYNCH_ACK 1");
                        VideoPtpData videoPtpData = null;
                        try {
                            videoPtpData = JSON.parseObject(jsonStr, VideoPtpData.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        int ptpResult;
                        if (videoPtpData == null) {
                            ptpResult = -1;
                        } else {
                            ptpResult = PtpSignalCodec.handleAgreeAck(videoPtpData, this.roomId);
                        }

                        // Code 2 reports state 2 and code 1 enters transfer state 4, both without
                        // a toast; 0, -3, -2 and every other code each show their own toast and
                        // return to state 2.
                        if (ptpResult == 2) {
                            if (this.listener != null) {
                                this.listener.onStateChanged(2);
                            }
                            this.setPtpState(2);
                        } else if (ptpResult == 1) {
                            this.setPtpState(4);
                            if (this.listener != null) {
                                this.listener.onStateChanged(4);
                            }
                        } else if (ptpResult == 0) {
                            this.setPtpState(2);
                            UiUtils.post(() -> {
                                ToastUtils.show(R.string.w3);
                            });
                        } else if (ptpResult == -3) {
                            this.setPtpState(2);
                            UiUtils.post(() -> {
                                ToastUtils.show(R.string.x3);
                            });
                        } else if (ptpResult == -2) {
                            this.setPtpState(2);
                            UiUtils.post(() -> {
                                ToastUtils.show(R.string.y3);
                            });
                        } else {
                            this.setPtpState(2);
                            UiUtils.post(() -> {
                                ToastUtils.show(R.string.z3);
                            });
                        }

                        Logger.log("walrus-->ptp, \u6b65\u9aa4\u56db\uff0c\u8bf7\u6c42\u76f4\u6295\u4e00\u4e2a\u89c6\u9891\u5185\u5bb9\u7684ACK\u4fe1\u4ee4...currentPtpState: " + this.ptpState);
                        break;
                    // Peer stopped a transfer: handleStopSignal updates local records, the state
                    // drops to 2, and the stop is acked with result 1 even when no local video
                    // matched.
                    case 1030:
                        VideoControlData stopVideoData = JSON.parseObject(jsonStr, VideoControlData.class);
                        if (stopVideoData == null) {
                            return;
                        }

                        VideoPtpModel stoppedVideo = PtpSignalCodec.handleStopSignal(stopVideoData, this.roomId);
                        this.setPtpState(2);
                        if (this.listener != null) {
                            if (stoppedVideo == null) {
                                this.listener.onStateChanged(2);
                            } else {
                                this.listener.onStopAcked(stoppedVideo);
                            }
                        }

                        this.sendToDataChannel(JSON.toJSONString(VideoControlData.gainStopOneVideoAckSignal(stopVideoData.getUuid(), stopVideoData.getVideo_uuid(), stopVideoData.getFrom_type(), 1)));
                        Logger.log("walrus-->ptp, \u6b65\u9aa4\u4e94\uff0c\u63a5\u6536\u5230\u5bf9\u65b9\u53d1\u8d77\u505c\u6b62\u76f4\u6295\u89c6\u9891\u4fe1\u4ee4...currentPtpState: " + this.ptpState);
                        break;
                    case 1031:
                        VideoControlData stopAckData = JSON.parseObject(jsonStr, VideoControlData.class);
                        if (stopAckData == null) {
                            return;
                        }

                        Logger.log("walrus-->ptp, \u6b65\u9aa4\u4e94\uff0c\u63a5\u6536\u5230\u53d1\u8d77\u505c\u6b62\u76f4\u6295\u89c6\u9891\u7684ACK\u4fe1\u4ee4...currentPtpState: " + this.ptpState);
                        break;
                    // Confirm signal from the peer: an ack is sent only if handleConfirmSignal
                    // found the video, and the listener gets onVideoReady, or a plain state change
                    // when nothing matched.
                    case 1032:
                        VideoControlData videoControlData = JSON.parseObject(jsonStr, VideoControlData.class);
                        if (videoControlData == null) {
                            return;
                        }

                        VideoPtpModel confirmedVideo = PtpSignalCodec.handleConfirmSignal(videoControlData, this.roomId);
                        if (confirmedVideo != null) {
                            try {
                                this.sendToDataChannel(JSON.toJSONString(VideoControlData.gainConfirmOneVideoAckSignal(videoControlData.getUuid(), videoControlData.getVideo_uuid(), videoControlData.getFrom_type(), 1)));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        this.setPtpState(2);
                        if (this.listener != null) {
                            if (confirmedVideo == null) {
                                this.listener.onStateChanged(2);
                            } else {
                                this.listener.onVideoReady(confirmedVideo, 1);
                            }
                        }

                        Logger.log("walrus-->ptp, \u6b65\u9aa4\u516d\uff0c\u5bf9\u65b9\u786e\u8ba4\u63a5\u6536\u5b8c\u6210\u4e00\u4e2a\u76f4\u6295\u89c6\u9891\u5185\u5bb9\u7684\u540c\u6b65\u4fe1\u4ee4...currentPtpState: " + this.ptpState);
                        break;
                    // The stored video is marked status 8 and saved, then message 10002 starts the
                    // next queued video; an unknown video_uuid ends handling early, before that
                    // trigger.
                    case 1033:
                        VideoControlData confirmAckData = JSON.parseObject(jsonStr, VideoControlData.class);
                        if (confirmAckData == null) {
                            return;
                        }

                        VideoPtpModel sentVideo = VideoPtpStore.getInstance().findVideo(confirmAckData.getVideo_uuid(), this.roomId);
                        if (sentVideo == null) {
                            return;
                        }

                        sentVideo.setTrans_status(8);
                        VideoPtpStore.getInstance().update(sentVideo);
                        DebugLogger.logEvent("cinema_local_ptp_video_succeed");

                        if (this.listener != null) {
                            this.listener.onStateChanged(2);
                            this.listener.onVideoReady(sentVideo, 1);
                        }

                        if (this.handler != null) {
                            this.handler.sendEmptyMessage(10002);
                        }

                        Logger.log("walrus-->ptp, \u6b65\u9aa4\u516d\uff0c\u6211\u65b9\u786e\u8ba4\u63a5\u6536\u5b8c\u6210\u4e00\u4e2a\u76f4\u6295\u89c6\u9891\u5185\u5bb9\u7684\u540c\u6b65\u4fe1\u4ee4\u7684ACK\u4fe1\u4ee4...currentPtpState: " + this.ptpState);
                        break;
                    // Receive progress from the peer: forwarded to the listener and SliceUploader,
                    // and counted as activity so state 4 does not time out.
                    case 1034:
                        VideoProgressData progressData = JSON.parseObject(jsonStr, VideoProgressData.class);
                        if (progressData == null) {
                            return;
                        }

                        VideoPtpModel progressVideo = VideoPtpStore.getInstance().findVideo(progressData.getVideo_uuid(), this.roomId);
                        if (progressVideo == null) {
                            return;
                        }

                        if (this.listener != null) {
                            this.listener.onProgress(progressVideo, progressData.getProgress());
                        }

                        SliceUploader.getInstance().onProgressData(progressVideo, progressData);
                        this.lastReceiveTime = System.currentTimeMillis();
                        Logger.log("walrus-->ptp, \u6b65\u9aa4\u4e03\uff0c\u5bf9\u65b9\u53d1\u6765\u7684\u63a5\u6536\u8fdb\u5ea6...currentPtpState: " + this.ptpState);
                        break;
                    default:
                        return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Acts when the flag changes, or when nothing has arrived for 30 s even if it has not. Only
     * the side whose own user id is greater than peerId asks for sync, 300 ms later; e.g. peerId 5
     * with user id 9 requests, while the other side waits.
     */
    @Override
    public synchronized void onConnectionStatusChanged(long peerId, boolean connected) {
        Logger.log("walrus-->ptp, \u6b65\u9aa40\uff0conConnectionStatus P2P\u72b6\u6001\u6539\u53d8...connected: " + connected + " mPtpStatus: " + this.connected);
        if (this.connected != connected || System.currentTimeMillis() - this.lastReceiveTime >= 30000L) {
            this.connected = connected;
            if (connected && peerId < SessionManager.getInstance().getUserId()) {
                UiUtils.postDelayed(() -> this.requestSync(), 300L);
            }

        }
    }

    /**
     * Duplicates found by contains are ignored. A new entry gets status 5, a progress of 100 is
     * reset to 0, and message 10002 tries to start it at once.
     */
    synchronized public void addVideo(VideoPtpModel ptpVideo) {
        if (!this.sendQueue.contains(ptpVideo)) {
            ptpVideo.setTrans_status(5);
            if (ptpVideo.getTrans_progress() == 100) {
                ptpVideo.setTrans_progress(0);
            }

            this.sendQueue.add(ptpVideo);
            Logger.log("walrus-->ptp, addPtpOneVideo...\u6dfb\u52a0\u540e\u7684\u961f\u5217\u5927\u5c0f\u4e3a: " + this.sendQueue.size());
            if (this.handler != null) {
                this.handler.sendEmptyMessage(10002);
            }
        }

    }

    public boolean isConnected() {
        return this.connected;
    }
}
