/*
 * Builds per-video control signals as send and ack pairs: delete (1024/1025), stop (1030/1031) and
 * confirm (1032/1033), plus delete-all (1026/1027). Sends carry the video UUID and from_type. Acks
 * also carry the request's UUID and a result, so a reply can be matched to its request. The
 * delete-all factories return a plain BasicSignalData with no video fields.
 */
package com.elnovio.cinemaptp.model;

import java.io.Serializable;

public class VideoControlData extends BasicSignalData  implements Serializable {

    public static VideoControlData gainDelOneVideoSendSignal( String videoUUID, int from_type ){
        VideoControlData videoControlData = new VideoControlData();
        videoControlData.setType(1024);
        videoControlData.setVideo_uuid( videoUUID);
        videoControlData.setFrom_type( from_type);
        return videoControlData;
    }

    /**
     * The uuid argument replaces the fresh random UUID, so the ack reuses the request's id.
     */
    public static VideoControlData gainDelOneVideoAckSignal( String uuid, String videoUUID, int from_type, int result ){
        VideoControlData videoControlData = new VideoControlData();
        videoControlData.setUuid( uuid );
        videoControlData.setType(1025);
        videoControlData.setVideo_uuid( videoUUID);
        videoControlData.setResult( result);
        videoControlData.setFrom_type( from_type);
        return videoControlData;
    }

    /**
     * Only the type is set; the object is BasicSignalData, not VideoControlData.
     */
    public static BasicSignalData gainDelAllVideoSendSignal(){
        BasicSignalData videoControlData = new BasicSignalData();
        videoControlData.setType(1026);
        return videoControlData;
    }

    public static BasicSignalData gainDelAllVideoAckSignal(String uuid, int result){
        BasicSignalData videoControlData = new BasicSignalData();
        videoControlData.setType(1027);
        videoControlData.setUuid( uuid );
        videoControlData.setResult( result);
        return videoControlData;
    }

    public static VideoControlData gainStopOneVideoSendSignal( String videoUUID, int from_type ){
        VideoControlData videoControlData = new VideoControlData();
        videoControlData.setType(1030);
        videoControlData.setVideo_uuid( videoUUID);
        videoControlData.setFrom_type( from_type);
        return videoControlData;
    }
    public static VideoControlData gainStopOneVideoAckSignal( String uuid, String videoUUID, int from_type ,int result){
        VideoControlData videoControlData = new VideoControlData();
        videoControlData.setType(1031);
        videoControlData.setUuid( uuid );
        videoControlData.setResult(result);
        videoControlData.setVideo_uuid( videoUUID);
        videoControlData.setFrom_type( from_type);
        return videoControlData;
    }


    public static VideoControlData gainConfirmOneVideoSendSignal( String videoUUID, int from_type ){
        VideoControlData videoControlData = new VideoControlData();
        videoControlData.setType(1032);
        videoControlData.setVideo_uuid( videoUUID);
        videoControlData.setFrom_type( from_type);
        return videoControlData;
    }
    public static VideoControlData gainConfirmOneVideoAckSignal( String uuid, String videoUUID, int from_type ,int result){
        VideoControlData videoControlData = new VideoControlData();
        videoControlData.setType(1033);
        videoControlData.setUuid( uuid );
        videoControlData.setResult(result);
        videoControlData.setVideo_uuid( videoUUID);
        videoControlData.setFrom_type( from_type);
        return videoControlData;
    }


    /**
     * This field hides the private result in BasicSignalData. getResult and setResult are
     * overridden to use it, so the two values can differ when the object is read as a base type.
     */
    public int result = -1;
    /**
     * Defaults to a one-space string rather than null or an empty string.
     */
    public String video_uuid = " ";
    public int from_type = 1;

    public String getVideo_uuid() {
        return video_uuid;
    }

    public void setVideo_uuid(String video_uuid) {
        this.video_uuid = video_uuid;
    }

    @Override
    public void setResult(int result) {
        this.result = result;
    }

    @Override
    public int getResult() {
        return result;
    }

    public int getFrom_type() {
        return from_type;
    }

    public void setFrom_type(int from_type) {
        this.from_type = from_type;
    }
}
