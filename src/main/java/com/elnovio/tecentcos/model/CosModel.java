/*
 * Plain holder of storage settings and temporary credentials: the bucket, region, app id and host
 * format, together with a temporary secret id and key, a session token, a request id and a start
 * and expiry time. The fields are public and also exposed through getters and setters, so both
 * routes read and write the same values. Nothing here checks the values or the times.
 */
package com.elnovio.tecentcos.model;

public class CosModel {
    public String appid;
    public String bucket;
    public String hostFormat;
    public String region;
    /**
     * Used together with tmpSecretId and tmpSecretKey; this class never compares expiredTime with
     * the clock, so callers must do so before use.
     */
    public String sessionToken;
    public String tmpSecretId;
    public String tmpSecretKey;
    public String requestId;
    /**
     * Neither time's unit is set here; both hold whatever value the caller stores.
     */
    public long startTime;
    public long expiredTime;

    public String getAppid() {
        return appid;
    }

    public String getBucket() {
        return bucket;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public String getHostFormat() {
        return hostFormat;
    }

    public String getRegion() {
        return region;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getTmpSecretId() {
        return tmpSecretId;
    }

    public String getTmpSecretKey() {
        return tmpSecretKey;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public void setHostFormat(String hostFormat) {
        this.hostFormat = hostFormat;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTmpSecretId(String tmpSecretId) {
        this.tmpSecretId = tmpSecretId;
    }

    public void setTmpSecretKey(String tmpSecretKey) {
        this.tmpSecretKey = tmpSecretKey;
    }
}
