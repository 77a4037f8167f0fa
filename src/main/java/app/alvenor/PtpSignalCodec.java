package app.alvenor;

import com.alibaba.fastjson.JSON;
import com.elnovio.cinemaptp.model.VideoControlData;
import com.elnovio.cinemaptp.model.VideoPtpData;
import com.elnovio.cinemaptp.model.VideoSynchData;
import com.elnovio.cinemaptp.model.VideoSynchModel;
import com.elnovio.im.table.VideoPtpModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The room-side effects of the peer-to-peer signals (1022-1033) on the stored video list.
 * Transfer states: 5 queued, 6 moving, 7 stopped, 8 complete.
 */
public final class PtpSignalCodec {

    private PtpSignalCodec() {
    }

    /** A known video resumes from its stored state; a new offer becomes a new received model. */
    public static VideoPtpModel createReceiveModel(VideoPtpData data, long roomId) {
        VideoPtpModel known = VideoPtpStore.getInstance().findVideo(data.getVideo_uuid(), roomId);
        if (known != null) {
            return known;
        }
        VideoPtpModel model = VideoPtpData.gainModelFromPtpOneData(data, roomId);
        VideoPtpStore.getInstance().update(model);
        return model;
    }

    /** Drops received videos the peer no longer lists. */
    private static void merge(VideoSynchData data, long roomId) {
        if (data == null) {
            return;
        }
        Set<String> theirs = new HashSet<>();
        if (data.getModels() != null) {
            for (VideoSynchModel m : data.getModels()) {
                theirs.add(m.uuid);
            }
        }
        for (VideoPtpModel mine : VideoPtpStore.getInstance().getVideos(roomId)) {
            if (mine.getFrom_type() == 2 && !theirs.contains(mine.getUuid())) {
                VideoPtpStore.getInstance().deleteVideo(roomId, mine.getUuid());
            }
        }
    }

    /** The peer's list (1022): merged, answered with this side's list (1023). */
    public static String handleSyncSignal(String json, long roomId) {
        VideoSynchData data = JSON.parseObject(json, VideoSynchData.class);
        merge(data, roomId);
        VideoSynchData ack = new VideoSynchData();
        ack.setType(1023);
        ack.setUuid(data == null ? ack.getUuid() : data.getUuid());
        ack.setResult(1);
        ack.assignSynchModels(VideoPtpStore.getInstance().getVideos(roomId));
        return JSON.toJSONString(ack);
    }

    public static void handleSyncAck(String json, long roomId) {
        merge(JSON.parseObject(json, VideoSynchData.class), roomId);
    }

    public static void deleteVideo(long roomId, String videoUuid) {
        VideoPtpModel model = VideoPtpStore.getInstance().findVideo(videoUuid, roomId);
        if (model != null && model.getFrom_type() == 2 && model.getSlice_path() != null) {
            new File(model.getSlice_path()).delete();
        }
        VideoPtpStore.getInstance().deleteVideo(roomId, videoUuid);
    }

    public static void deleteAllVideos(long roomId) {
        List<VideoPtpModel> all = new ArrayList<>(VideoPtpStore.getInstance().getVideos(roomId));
        for (VideoPtpModel model : all) {
            deleteVideo(roomId, model.getUuid());
        }
        VideoPtpStore.getInstance().clearVideos(roomId);
    }

    /**
     * The peer's answer to an offer (1029): its result when it did not agree (0 declined, -2
     * cancelled, -3 no space); 2 when it already holds every byte, 1 when sending starts from the
     * peer's size, -1 when the video is unknown or cannot be sent.
     */
    public static int handleAgreeAck(VideoPtpData data, long roomId) {
        if (data.getResult() != 1) {
            return data.getResult();
        }
        VideoPtpModel model = VideoPtpStore.getInstance().findVideo(data.getVideo_uuid(), roomId);
        if (model == null) {
            return -1;
        }
        if (data.getCurrent_size() >= model.getSlice_size()) {
            model.setTrans_status(8);
            VideoPtpStore.getInstance().update(model);
            return 2;
        }
        return SliceUploader.getInstance().startTransfer(model, data.getCurrent_size()) ? 1 : -1;
    }

    /** The peer stopped a transfer (1030): whichever side of it runs here ends. */
    public static VideoPtpModel handleStopSignal(VideoControlData data, long roomId) {
        VideoPtpModel model = VideoPtpStore.getInstance().findVideo(data.getVideo_uuid(), roomId);
        if (model == null) {
            return null;
        }
        SliceUploader.getInstance().cancelTransfer(model);
        if (model.getFrom_type() == 2) {
            PtpReceiveManager.getInstance().stopReceive();
        }
        model.setTrans_status(7);
        VideoPtpStore.getInstance().update(model);
        return model;
    }

    /** The receiver confirms a complete video (1032). */
    public static VideoPtpModel handleConfirmSignal(VideoControlData data, long roomId) {
        VideoPtpModel model = VideoPtpStore.getInstance().findVideo(data.getVideo_uuid(), roomId);
        if (model == null) {
            return null;
        }
        model.setTrans_status(8);
        model.setTrans_progress(100);
        VideoPtpStore.getInstance().update(model);
        return model;
    }
}
