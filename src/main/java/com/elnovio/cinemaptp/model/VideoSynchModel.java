package com.elnovio.cinemaptp.model;

import com.alibaba.fastjson.JSON;
import com.elnovio.im.table.VideoPtpModel;

import java.io.Serializable;
import java.util.List;

import app.alvenor.VideoPtpStore;

/**
 * One row of the list-sync signal (1022/1023): what a side holds of one shared video.
 */
public class VideoSynchModel implements Serializable {
    public String uuid;
    public String name;
    public int from_type;
    public long slice_size;
    public long current_size;
    public int trans_status;

    public VideoSynchModel() {
    }

    public VideoSynchModel(VideoPtpModel model) {
        uuid = model.getUuid();
        name = model.getName();
        from_type = model.getFrom_type();
        slice_size = model.getSlice_size();
        current_size = model.getCurrent_size();
        trans_status = model.getTrans_status();
    }

    /** The sync signal with this side's list of the room, or null while list sync is off. */
    public static String gainLocalSynchJsonStr(long roomId) {
        if (!VideoPtpStore.getInstance().isSyncEnabled(roomId)) {
            return null;
        }
        List<VideoPtpModel> videos = VideoPtpStore.getInstance().getVideos(roomId);
        VideoSynchData data = new VideoSynchData();
        data.assignSynchModels(videos);
        return JSON.toJSONString(data);
    }
}
