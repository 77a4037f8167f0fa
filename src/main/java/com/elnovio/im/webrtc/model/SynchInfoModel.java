/*
 * Accumulates per-call network statistics on top of the SynchInfo table row: byte counters,
 * round-trip and rate extremes and sums, audio and video loss and jitter, codec names and ICE
 * pairs. Samples arrive through the add methods, and addOneCalTimes counts them;
 * reInitArrayListBeforeSave turns sums into averages and lists into JSON strings before each
 * database write. Start and end times trigger saves on the IM database pool, roundAddEndTime
 * throttles saves to one per 10 seconds, and finishSynchInfoData sets the final code, saves and
 * uploads through DeviceSecurity.
 */
package com.elnovio.im.webrtc.model;

import app.messaging.DeviceSecurity;

import logging.Logger;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.elnovio.im.chat.ImDbOpera;
import com.elnovio.im.chat.SlothChat;
import com.elnovio.im.table.SynchInfo;
import com.elnovio.manager.SessionManager;

import java.util.ArrayList;

import app.util.StringUtils;

public class SynchInfoModel extends SynchInfo{

    private final static int SAVE_TO_DB_DURATION = 10 * 1000; //10S
    /**
     * Starts at 0, so the first roundAddEndTime call always saves.
     */
    private long mLastSaveTime = 0;
    /**
     * Running sums of positive samples only; reInitArrayListBeforeSave divides each by cal_times.
     */
    private int mAveTripTotal = 0;
    private int mAveRateTotal = 0;
    private int mAveAplostTotal = 0;
    private int mAveAjitterTotal = 0;
    private int mAveVplostTotal = 0;
    private int mAveVjitterTotal = 0;

    /**
     * These hold counts in units of 1024 bytes: totals folded in from earlier candidates, and the
     * last value seen from the current one.
     */
    private long mTotalSentBytes = 0;
    private long mLastSentBytes = 0;
    private long mTotalRecvBytes = 0;
    private long mLastRecvBytes = 0;

    private ArrayList<String> mCodecs;
    private ArrayList<IceInfo> mLocalIces;
    private ArrayList<IceInfo> mRemoteIces;

    public SynchInfoModel(){
        super();
    }
    public void addCodecList(ArrayList<String> codecs){
        // Keeps the caller's list object itself, so later addOneCodec calls append to that same
        // list.
        mCodecs = codecs;
    }
    /**
     * Both lists are created and appended together, so index i of each forms one pair; a pair with
     * either side null is dropped.
     */
    public synchronized void addIcePair(IceInfo local, IceInfo remote) {
        if (local != null && remote != null) {
            if (mLocalIces == null) {
                mLocalIces = new ArrayList<>();
                mRemoteIces = new ArrayList<>();
            }
            mLocalIces.add(local);
            mRemoteIces.add(remote);
            Logger.log("sloth, local ice: " + JSON.toJSONString(local));
            Logger.log("sloth, remote ice: "+ JSON.toJSONString(remote));
        }
    }

    public void addOneCalTimes() {
        setCal_times(getCal_times() + 1);
    }

    public void addOneCandidatePairData(double rtt, long bytes_sent,  long bytes_receive, double bpss) {
        long sndK = bytes_sent / 1024;
        long rcvK = bytes_receive / 1024;
        // When either counter drops, both last values are folded into the totals. Example: last
        // sent 500, new 20 gives total 500 and send_bytes 520.
        if (sndK < mLastSentBytes || rcvK < mLastRecvBytes){ //计数变小说明换了新的candidate，累加之前的字节数
            mTotalSentBytes += mLastSentBytes;
            mTotalRecvBytes += mLastRecvBytes;
        }
        mLastSentBytes = sndK;
        mLastRecvBytes = rcvK;
        setSend_bytes(mTotalSentBytes + sndK);
        setReceive_bytes(mTotalRecvBytes + rcvK);
        if (rtt > 0) {
            int tmpRtt = (int) (rtt * 1000);
            if (tmpRtt > getTrip_max()) {
                setTrip_max(tmpRtt);
            }
            // A trip_min of 0 means unset, so the first positive sample sets it: 0 then 80 gives
            // 80, and a later 60 gives 60.
            if ((tmpRtt > 0 && tmpRtt < getTrip_min()) || (getTrip_min() == 0 && tmpRtt > 0)) {
                setTrip_min(tmpRtt);
            }
            mAveTripTotal += tmpRtt;
        }
        if (bpss > 0) {
            // bpss is divided by 1024 and truncated, so values under 1024 give 0 and are left out
            // of both extremes.
            int tmpRate = (int) (bpss / 1024);
            if (tmpRate > getRate_max()) {
                setRate_max(tmpRate);
            }
            if ((tmpRate > 0 && tmpRate < getRate_min()) || (getRate_min() == 0 && tmpRate > 0)) {
                setRate_min(tmpRate);
            }
            mAveRateTotal += tmpRate;
        }
    }

    public synchronized void addOneCodec(String codec) {
        if(StringUtils.isNotEmpty(codec)) {
            if (mCodecs == null) {
                mCodecs = new ArrayList<>();
            }
            // Duplicates are found by a linear equals scan, keeping the first-seen order.
            for(String codec1: mCodecs){
                if (codec1.equals(codec))
                    return;
            }
            mCodecs.add(codec);
        }
    }

    // 表示一次结束通话的时间
    public void addOneEndTime() {
        setEnd_t(System.currentTimeMillis());
        //多次挂断通话，只记录最后一次的duration
        if (this.getStart_t() > 0) {
            // The duration is end minus start in milliseconds, cast to int, and is recomputed on
            // every end event.
            setDuration((int) (this.getEnd_t() - this.getStart_t()));
        }
        saveToDb();
    }

    public void addOneIceNum() {
        setIces(getIces() + 1);
    }

    public void addOneInAudioData(long pl, double jitter) {
        if (pl > 0) {
            if (pl > getAplost_max()) {
                setAplost_max((int)pl);
            }
            // Non-positive samples are left out of the sums but are still counted by
            // addOneCalTimes, so they pull the averages down.
            mAveAplostTotal += (int)pl;
        }

        if (jitter > 0) {
            int ji = (int)(jitter * 1000);

            if (ji > getAjitter_max())
                setAjitter_max(ji);
            mAveAjitterTotal += ji;
        }
    }

    public void addOneInVideoData(long pl, double jitter) {
        if (pl > 0) {
            if (pl > getVplost_max()) {
                setVplost_max((int)pl);
            }
            mAveVplostTotal += (int)pl;
        }

        if (jitter > 0) {
            int ji = (int)(jitter * 1000);

            if (ji > getVjitter_max())
                setVjitter_max(ji);
            mAveVjitterTotal += ji;
        }
    }

    public void addOneLocalIceNum() {
        setOn_ices(getOn_ices() + 1);
    }

    //表示一次开始通话的时间
    public void addOneStartTime() {
        setStart_t(System.currentTimeMillis());
        saveToDb();
    }

    public void finishSynchInfoData(final int code) {
        // Order matters: the code is set first, addOneEndTime queues a save, the JSON fields and
        // averages are rebuilt, and then the object is uploaded.
        setCode(code);
        addOneEndTime();
        reInitArrayListBeforeSave();
        DeviceSecurity.getInstance().uploadSynchInfo(this);
    }

    public int gainIcePairNextId() {
        // Ids follow pair order: with two pairs stored, the next id is 3.
        if (mLocalIces == null || mLocalIces.isEmpty()) {
            return 1;
        } else {
            return mLocalIces.size() + 1;
        }
    }

    public void initSystemInfo(Context ctx) {
        setSystem(JSON.toJSONString(new MobileSystemInfo(ctx)));
        setTime(System.currentTimeMillis());
        // Wi-Fi is stored as 2 and any other network status as 1.
        setNetwork(SessionManager.getInstance().getNetStatus() == SessionManager.NetStatus.WIFI ? 2 : 1);
        setTerm(1);
        setAnswser(1);
        setUid(SessionManager.getInstance().getUserId());
    }

    public synchronized void reInitArrayListBeforeSave() {

        setCodecs(StringUtils.isNotEmptyCollection(mCodecs) ? JSON.toJSONString(mCodecs) : "");
        if (StringUtils.isNotEmptyCollection(mLocalIces)) {
            setLocal_ice(JSON.toJSONString(mLocalIces));
            setRemote_ice(JSON.toJSONString(mRemoteIces));
        } else {
            setLocal_ice("");
            setRemote_ice("");
        }
        // Integer division truncates: trip total 250 over 3 samples gives 83. With cal_times 0 the
        // averages are left unchanged, avoiding a division by zero.
        if (getCal_times() > 0) {
            setTrip_ave(mAveTripTotal / getCal_times());
            setRate_ave(mAveRateTotal / getCal_times());
            setAplost_ave(mAveAplostTotal / getCal_times());
            setAjitter_ave(mAveAjitterTotal / getCal_times());
            setVplost_ave(mAveVplostTotal / getCal_times());
            setVjitter_ave(mAveVjitterTotal / getCal_times());
        }
    }

    //表示一次结束通话的时间
    public void roundAddEndTime() {
        setEnd_t(System.currentTimeMillis());
        //多次挂断通话，只记录最后一次的duration
        if (this.getStart_t() > 0) {
            setDuration((int) (this.getEnd_t() - this.getStart_t()));
        }
        // Saves at most once per 10 seconds, while end time and duration are updated on every
        // call.
        if ((System.currentTimeMillis() - mLastSaveTime) >= SAVE_TO_DB_DURATION) {
            saveToDb();
            mLastSaveTime = System.currentTimeMillis();
        }
    }


    private void saveToDb(){
        final SynchInfoModel obj = this;
        // The task reads this object's state when it runs on the pool thread, not when it was
        // queued; reInitArrayListBeforeSave is synchronized like addIcePair and addOneCodec.
        SlothChat.getInstance().imDbOperaThreadPool.submit(()->{
            obj.reInitArrayListBeforeSave(); //不调用，SynchInfo表中的相关集合类字段没有值
            ImDbOpera.getInstance().updateSynchInfo(obj);
        });
    }

}
