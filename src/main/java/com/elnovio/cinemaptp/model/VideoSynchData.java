/*
 * Sync message, type 1022, that carries a list of VideoSynchModel entries built from local
 * VideoPtpModel records. The JSONField annotations give fastjson the field names. type and result
 * hide the base class fields, and the overridden accessors read and write these copies. The uuid
 * and time overrides just use the inherited fields.
 */
package com.elnovio.cinemaptp.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.elnovio.im.table.VideoPtpModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoSynchData extends BasicSignalData  implements Serializable {

    @JSONField(name = "type")
    public int type = 1022;

    @JSONField(name = "result")
    public int result = -1;

    @JSONField(name = "models")
    public ArrayList<VideoSynchModel> models = new ArrayList<>();

    /**
     * Appends to the existing list without clearing it; a null or empty input adds nothing.
     */
    public void assignSynchModels(List<VideoPtpModel> models){
        if ( models != null && models.size() >  0 ){
            for ( VideoPtpModel model : models ){
                this.models.add(  new VideoSynchModel(model) );
            }
        }
    }

    /**
     * Replaces the list reference instead of copying entries, so later changes to the passed list
     * show up here.
     */
    public void assignReusltModels(ArrayList<VideoSynchModel> models){
        this.models  = models;
    }

    public ArrayList<VideoSynchModel> getModels() {
        return models;
    }

    public void setModels(ArrayList<VideoSynchModel> models) {
        this.models = models;
    }

    @Override
    public int getResult() {
        return result;
    }

    @Override
    public void setResult(int result) {
        this.result = result;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public void setTime(long time) {
        this.time = time;
    }
}
