/*
 * Base signal message: each instance gets a random UUID and the creation time, a type code
 * starting at 0, and a result starting at -1. The static factories build heartbeat signals, type
 * 1020 for a send and 1021 for an ack carrying a result.
 */
package com.elnovio.cinemaptp.model;

import java.io.Serializable;
import java.util.UUID;

public class BasicSignalData  implements Serializable {
    public int type = 0;
    public String uuid = UUID.randomUUID().toString();
    public long time = System.currentTimeMillis();

    /**
     * Private, so subclasses that declare their own result field and override the accessors leave
     * this one at -1.
     */
    private int result = -1;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public static BasicSignalData gainHeatBeatSendSignal(){
        BasicSignalData data = new BasicSignalData();
        data.setType(1020);
        return data;
    }

    public static BasicSignalData gainHeatBeatAckSignal(int result){
        BasicSignalData data = new BasicSignalData();
        data.setType(1021);
        data.setResult( result );
        return data;
    }


}
