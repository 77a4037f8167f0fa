/*
 * Progress ack for one video transfer, type 1034, carrying percent progress, bytes received so far
 * and an acknowledged packet count on top of the control fields. It declares its own type field
 * and overrides getType and setType, so the inherited type field stays at 0.
 */
package com.elnovio.cinemaptp.model;

import java.io.Serializable;

public class VideoProgressData extends VideoControlData implements Serializable {

    public int type = 1034;
    public int progress = 0;
    public long current_size = 0;
    public long ack_packet_num = 0;

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getCurrent_size() {
        return current_size;
    }

    public void setCurrent_size(long current_size) {
        this.current_size = current_size;
    }

    public long getAck_packet_num() {
        return ack_packet_num;
    }

    public void setAck_packet_num(long ack_packet_num) {
        this.ack_packet_num = ack_packet_num;
    }

    /**
     * A static method with a different parameter list from VideoControlData's method of the same
     * name. It builds a 1034 progress record with no request UUID and no result set.
     */
    public static VideoProgressData gainStopOneVideoAckSignal(String videoUUID,  int fromType,
                                                              int progress,long current_size,long ack_packet_num ){
        VideoProgressData videoControlData = new VideoProgressData();
        videoControlData.setType(1034);
        videoControlData.setVideo_uuid( videoUUID);
        videoControlData.setFrom_type( fromType);
        videoControlData.setProgress(progress);
        videoControlData.setCurrent_size(current_size);
        videoControlData.setAck_packet_num(ack_packet_num);
        return videoControlData;
    }

}
