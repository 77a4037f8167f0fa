/*
 * Describes one video or slice offered to a peer. It builds the type 1028 offer from a local
 * VideoPtpModel and the type 1029 agree or disagree reply, and turns a received offer back into a
 * receive-side VideoPtpModel. Size, duration, slice bounds and transfer state are copied field by
 * field in each direction. The sender's file path is never copied, only a file suffix taken from
 * it.
 */
package com.elnovio.cinemaptp.model;

import storage.StorageUtils;

import com.cyranor.video.utils.VideoInfoUtils;
import com.elnovio.im.table.VideoPtpModel;

import java.io.Serializable;

public class VideoPtpData  extends VideoControlData  implements Serializable {

    /**
     * This field hides the inherited type, and the overridden getType and setType use it.
     */
    public int type = 1028;
    private String name = "video name";
    private int file_type = 1;

    private long size = 0;
    private long duration = 0;
    private long current_size = 0;
    private int slice_id = 0;
    private long slice_size = 0;
    private long slice_start = 0;
    private long slice_end = 0;
    private long slice_duration = 0;
    private int trans_status = 0;
    private int trans_progress = 0;
    /**
     * Stays "mp4" unless set; the agree ack does not set it.
     */
    private String suffix = "mp4";

    /**
     * Returns null for a null model. The UUID of the local record becomes video_uuid, while the
     * signal keeps its own random uuid.
     */
    public static VideoPtpData gainOnePtpVideoSendSignal(VideoPtpModel vpdb){
        if ( vpdb == null ){
            return null;
        }
        VideoPtpData videoPtpData = new VideoPtpData();
        videoPtpData.setType(1028);
        videoPtpData.setVideo_uuid(vpdb.getUuid());
        videoPtpData.setFrom_type(vpdb.getFrom_type());
        videoPtpData.setName(vpdb.getName());
        videoPtpData.setFile_type(vpdb.getFile_type());
        videoPtpData.setSize(vpdb.getSize());
        videoPtpData.setCurrent_size(vpdb.getCurrent_size());
        videoPtpData.setDuration(vpdb.getDuration());
        videoPtpData.setSlice_id(vpdb.getSlice_id());
        videoPtpData.setSlice_size(vpdb.getSlice_size());
        videoPtpData.setSlice_start(vpdb.getSlice_start());
        videoPtpData.setSlice_end(vpdb.getSlice_end());
        videoPtpData.setSlice_duration(vpdb.getSlice_duration());
        videoPtpData.setTrans_status(vpdb.getTrans_status());
        videoPtpData.setTrans_progress(vpdb.getTrans_progress());
        videoPtpData.setSuffix(  VideoInfoUtils.getVideoSuffix(vpdb.getSlice_path()) );
        return videoPtpData;
    }

    /**
     * Returns null for null data or a slice_size of 0 or less. The new record is a received file
     * (from_type 2, mine 0), with both room and sender set to from_id. It starts empty
     * (current_size 0) with trans_status 5, and gets a new local path instead of the sender's.
     * Because from_type is 2, deleteModelFiles in VideoSliceManager will remove this path.
     */
    public static VideoPtpModel gainModelFromPtpOneData(VideoPtpData data, long from_id){
        if ( data != null && data.getSlice_size() >  0 ){
            VideoPtpModel videoPtpModel = new VideoPtpModel();
            videoPtpModel.setUuid(data.getVideo_uuid());
            videoPtpModel.setName(data.getName());
            videoPtpModel.setFile_type(data.getFile_type());
            videoPtpModel.setFrom_type(2);
            videoPtpModel.setMine(0); //from he, not me, so it's 0.
            videoPtpModel.setRoom_id( from_id );
            videoPtpModel.setStatus(0); // status when receive say media
            videoPtpModel.setType(1);
            videoPtpModel.setCurrent_size(0L);

            videoPtpModel.setFrom_uid( from_id );
            videoPtpModel.setSize(data.getSize());
            videoPtpModel.setDuration( data.getDuration() );
            videoPtpModel.setSlice_id(data.getSlice_id());
            videoPtpModel.setSlice_size(data.getSlice_size());
            videoPtpModel.setSlice_start(data.getSlice_start());
            videoPtpModel.setSlice_end(data.getSlice_end());
            videoPtpModel.setSlice_duration(data.getSlice_duration());
            videoPtpModel.setSlice_status(0); // default 0-waiting, 1-finished

            // The path uses the current time, "_rev." and the suffix; a null suffix makes the
            // string end in "null".
            videoPtpModel.setSlice_path(StorageUtils.getVideoPath(System.currentTimeMillis()+"_rev."+fileNameSuffix(data.getSuffix())));
            videoPtpModel.setPlay_mode(0);
            videoPtpModel.setHide(0);
            videoPtpModel.setTrans_status(5);
            videoPtpModel.setTrans_progress(0);
            videoPtpModel.setTime( System.currentTimeMillis() ) ;
            return videoPtpModel;
        }
        return null;
    }


    /**
     * Keeps only the text after the last slash or backslash: "video/mp4" gives "mp4" and "a\\b"
     * gives "b". With neither, the max is -1, so substring(0) returns the whole input unchanged.
     */
    private static String fileNameSuffix(String suffix) {
        if ( suffix == null ){
            return null;
        }
        int cut = Math.max(suffix.lastIndexOf('/'), suffix.lastIndexOf('\\'));
        return suffix.substring(cut + 1);
    }

    /**
     * Acceptance reply with result 1. It repeats the record's fields so the sender can match and
     * resume, including current_size.
     */
    public static VideoPtpData gainOnePtpVideoAgreeAckSignal(VideoPtpModel vpdb){
        if ( vpdb == null ){
            return null;
        }
        VideoPtpData videoPtpData = new VideoPtpData();
        videoPtpData.setType(1029);
        videoPtpData.setResult(1);
        videoPtpData.setVideo_uuid(vpdb.getUuid());
        videoPtpData.setFrom_type(vpdb.getFrom_type());
        videoPtpData.setName(vpdb.getName());
        videoPtpData.setCurrent_size(vpdb.getCurrent_size());
        videoPtpData.setFile_type(vpdb.getFile_type());
        videoPtpData.setSize(vpdb.getSize());
        videoPtpData.setDuration(vpdb.getDuration());
        videoPtpData.setSlice_id(vpdb.getSlice_id());
        videoPtpData.setSlice_size(vpdb.getSlice_size());
        videoPtpData.setSlice_start(vpdb.getSlice_start());
        videoPtpData.setSlice_end(vpdb.getSlice_end());
        videoPtpData.setSlice_duration(vpdb.getSlice_duration());
        videoPtpData.setTrans_status(vpdb.getTrans_status());
        videoPtpData.setTrans_progress(vpdb.getTrans_progress());
        return videoPtpData;
    }

    /**
     * Changes and returns the passed offer itself rather than a copy, so the reply keeps that
     * offer's uuid and video fields. The reason code becomes its result.
     */
    public static VideoPtpData gainOnePtpVideoDisAgreeAckSignal(VideoPtpData vpdb,int reason){
        vpdb.setResult(reason);
        vpdb.setType(1029);
        return vpdb;
    }



    public long getCurrent_size() {
        return current_size;
    }

    public void setCurrent_size(long current_size) {
        this.current_size = current_size;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFile_type() {
        return file_type;
    }

    public void setFile_type(int file_type) {
        this.file_type = file_type;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getSlice_id() {
        return slice_id;
    }

    public void setSlice_id(int slice_id) {
        this.slice_id = slice_id;
    }

    public long getSlice_size() {
        return slice_size;
    }

    public void setSlice_size(long slice_size) {
        this.slice_size = slice_size;
    }

    public long getSlice_start() {
        return slice_start;
    }

    public void setSlice_start(long slice_start) {
        this.slice_start = slice_start;
    }

    public long getSlice_end() {
        return slice_end;
    }

    public void setSlice_end(long slice_end) {
        this.slice_end = slice_end;
    }

    public long getSlice_duration() {
        return slice_duration;
    }

    public void setSlice_duration(long slice_duration) {
        this.slice_duration = slice_duration;
    }

    public int getTrans_status() {
        return trans_status;
    }

    public void setTrans_status(int trans_status) {
        this.trans_status = trans_status;
    }

    public int getTrans_progress() {
        return trans_progress;
    }

    public void setTrans_progress(int trans_progress) {
        this.trans_progress = trans_progress;
    }
}
