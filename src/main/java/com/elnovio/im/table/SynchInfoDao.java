package com.elnovio.im.table;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SYNCH_INFO": the columns are the entity's fields (Properties), bound by TableDao.
 */
public class SynchInfoDao extends TableDao<SynchInfo> {

    public static final String TABLENAME = "SYNCH_INFO";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, Long.class, "uid", false, "UID");
        public final static Property Time = new Property(2, Long.class, "time", false, "TIME");
        public final static Property Start_t = new Property(3, Long.class, "start_t", false, "START_T");
        public final static Property End_t = new Property(4, Long.class, "end_t", false, "END_T");
        public final static Property Send_bytes = new Property(5, Long.class, "send_bytes", false, "SEND_BYTES");
        public final static Property Receive_bytes = new Property(6, Long.class, "receive_bytes", false, "RECEIVE_BYTES");
        public final static Property Duration = new Property(7, Integer.class, "duration", false, "DURATION");
        public final static Property Relay = new Property(8, Integer.class, "relay", false, "RELAY");
        public final static Property Code = new Property(9, Integer.class, "code", false, "CODE");
        public final static Property Term = new Property(10, Integer.class, "term", false, "TERM");
        public final static Property Network = new Property(11, Integer.class, "network", false, "NETWORK");
        public final static Property Ices = new Property(12, Integer.class, "ices", false, "ICES");
        public final static Property On_ices = new Property(13, Integer.class, "on_ices", false, "ON_ICES");
        public final static Property Answser = new Property(14, Integer.class, "answser", false, "ANSWSER");
        public final static Property Trip_ave = new Property(15, Integer.class, "trip_ave", false, "TRIP_AVE");
        public final static Property Trip_min = new Property(16, Integer.class, "trip_min", false, "TRIP_MIN");
        public final static Property Trip_max = new Property(17, Integer.class, "trip_max", false, "TRIP_MAX");
        public final static Property Rate_ave = new Property(18, Integer.class, "rate_ave", false, "RATE_AVE");
        public final static Property Rate_min = new Property(19, Integer.class, "rate_min", false, "RATE_MIN");
        public final static Property Rate_max = new Property(20, Integer.class, "rate_max", false, "RATE_MAX");
        public final static Property Ajitter_ave = new Property(21, Integer.class, "ajitter_ave", false, "AJITTER_AVE");
        public final static Property Ajitter_max = new Property(22, Integer.class, "ajitter_max", false, "AJITTER_MAX");
        public final static Property Aplost_ave = new Property(23, Integer.class, "aplost_ave", false, "APLOST_AVE");
        public final static Property Aplost_max = new Property(24, Integer.class, "aplost_max", false, "APLOST_MAX");
        public final static Property Vjitter_ave = new Property(25, Integer.class, "vjitter_ave", false, "VJITTER_AVE");
        public final static Property Vjitter_max = new Property(26, Integer.class, "vjitter_max", false, "VJITTER_MAX");
        public final static Property Vplost_ave = new Property(27, Integer.class, "vplost_ave", false, "VPLOST_AVE");
        public final static Property Vplost_max = new Property(28, Integer.class, "vplost_max", false, "VPLOST_MAX");
        public final static Property Cal_times = new Property(29, Integer.class, "cal_times", false, "CAL_TIMES");
        public final static Property Reported = new Property(30, Integer.class, "reported", false, "REPORTED");
        public final static Property System = new Property(31, String.class, "system", false, "SYSTEM");
        public final static Property Codecs = new Property(32, String.class, "codecs", false, "CODECS");
        public final static Property Local_ice = new Property(33, String.class, "local_ice", false, "LOCAL_ICE");
        public final static Property Remote_ice = new Property(34, String.class, "remote_ice", false, "REMOTE_ICE");
    }

    public SynchInfoDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession, SynchInfo.class);
    }
}
