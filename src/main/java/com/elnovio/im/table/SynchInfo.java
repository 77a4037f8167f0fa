package com.elnovio.im.table;

/**
 * Statistics of one call or screen share (table SYNCH_INFO): times, relay use, round trip, rate,
 * jitter and loss, ICE counts; reported 1 once sent to the server.
 */
public class SynchInfo {

    private Long id;
    private long uid;
    private long time;
    private long start_t;
    private long end_t;
    private long send_bytes;
    private long receive_bytes;
    private int duration;
    private int relay;
    private int code;
    private int term;
    private int network;
    private int ices;
    private int on_ices;
    private int answser;
    private int trip_ave;
    private int trip_min;
    private int trip_max;
    private int rate_ave;
    private int rate_min;
    private int rate_max;
    private int ajitter_ave;
    private int ajitter_max;
    private int aplost_ave;
    private int aplost_max;
    private int vjitter_ave;
    private int vjitter_max;
    private int vplost_ave;
    private int vplost_max;
    private int cal_times;
    private int reported;
    private String system;
    private String codecs;
    private String local_ice;
    private String remote_ice;

    public SynchInfo() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getStart_t() {
        return start_t;
    }

    public void setStart_t(long start_t) {
        this.start_t = start_t;
    }

    public long getEnd_t() {
        return end_t;
    }

    public void setEnd_t(long end_t) {
        this.end_t = end_t;
    }

    public long getSend_bytes() {
        return send_bytes;
    }

    public void setSend_bytes(long send_bytes) {
        this.send_bytes = send_bytes;
    }

    public long getReceive_bytes() {
        return receive_bytes;
    }

    public void setReceive_bytes(long receive_bytes) {
        this.receive_bytes = receive_bytes;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getRelay() {
        return relay;
    }

    public void setRelay(int relay) {
        this.relay = relay;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getTerm() {
        return term;
    }

    public void setTerm(int term) {
        this.term = term;
    }

    public int getNetwork() {
        return network;
    }

    public void setNetwork(int network) {
        this.network = network;
    }

    public int getIces() {
        return ices;
    }

    public void setIces(int ices) {
        this.ices = ices;
    }

    public int getOn_ices() {
        return on_ices;
    }

    public void setOn_ices(int on_ices) {
        this.on_ices = on_ices;
    }

    public int getAnswser() {
        return answser;
    }

    public void setAnswser(int answser) {
        this.answser = answser;
    }

    public int getTrip_ave() {
        return trip_ave;
    }

    public void setTrip_ave(int trip_ave) {
        this.trip_ave = trip_ave;
    }

    public int getTrip_min() {
        return trip_min;
    }

    public void setTrip_min(int trip_min) {
        this.trip_min = trip_min;
    }

    public int getTrip_max() {
        return trip_max;
    }

    public void setTrip_max(int trip_max) {
        this.trip_max = trip_max;
    }

    public int getRate_ave() {
        return rate_ave;
    }

    public void setRate_ave(int rate_ave) {
        this.rate_ave = rate_ave;
    }

    public int getRate_min() {
        return rate_min;
    }

    public void setRate_min(int rate_min) {
        this.rate_min = rate_min;
    }

    public int getRate_max() {
        return rate_max;
    }

    public void setRate_max(int rate_max) {
        this.rate_max = rate_max;
    }

    public int getAjitter_ave() {
        return ajitter_ave;
    }

    public void setAjitter_ave(int ajitter_ave) {
        this.ajitter_ave = ajitter_ave;
    }

    public int getAjitter_max() {
        return ajitter_max;
    }

    public void setAjitter_max(int ajitter_max) {
        this.ajitter_max = ajitter_max;
    }

    public int getAplost_ave() {
        return aplost_ave;
    }

    public void setAplost_ave(int aplost_ave) {
        this.aplost_ave = aplost_ave;
    }

    public int getAplost_max() {
        return aplost_max;
    }

    public void setAplost_max(int aplost_max) {
        this.aplost_max = aplost_max;
    }

    public int getVjitter_ave() {
        return vjitter_ave;
    }

    public void setVjitter_ave(int vjitter_ave) {
        this.vjitter_ave = vjitter_ave;
    }

    public int getVjitter_max() {
        return vjitter_max;
    }

    public void setVjitter_max(int vjitter_max) {
        this.vjitter_max = vjitter_max;
    }

    public int getVplost_ave() {
        return vplost_ave;
    }

    public void setVplost_ave(int vplost_ave) {
        this.vplost_ave = vplost_ave;
    }

    public int getVplost_max() {
        return vplost_max;
    }

    public void setVplost_max(int vplost_max) {
        this.vplost_max = vplost_max;
    }

    public int getCal_times() {
        return cal_times;
    }

    public void setCal_times(int cal_times) {
        this.cal_times = cal_times;
    }

    public int getReported() {
        return reported;
    }

    public void setReported(int reported) {
        this.reported = reported;
    }

    public String getSystem() {
        return system;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    public String getCodecs() {
        return codecs;
    }

    public void setCodecs(String codecs) {
        this.codecs = codecs;
    }

    public String getLocal_ice() {
        return local_ice;
    }

    public void setLocal_ice(String local_ice) {
        this.local_ice = local_ice;
    }

    public String getRemote_ice() {
        return remote_ice;
    }

    public void setRemote_ice(String remote_ice) {
        this.remote_ice = remote_ice;
    }

}
