package com.elnovio.im.table;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "VIDEO_PTP_MODEL": the columns are the entity's fields (Properties), bound by TableDao.
 */
public class VideoPtpModelDao extends TableDao<VideoPtpModel> {

    public static final String TABLENAME = "VIDEO_PTP_MODEL";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Path = new Property(3, String.class, "path", false, "PATH");
        public final static Property Image = new Property(4, String.class, "image", false, "IMAGE");
        public final static Property Size = new Property(5, Long.class, "size", false, "SIZE");
        public final static Property Current_size = new Property(6, Long.class, "current_size", false, "CURRENT_SIZE");
        public final static Property Duration = new Property(7, Long.class, "duration", false, "DURATION");
        public final static Property File_type = new Property(8, Integer.class, "file_type", false, "FILE_TYPE");
        public final static Property From_type = new Property(9, Integer.class, "from_type", false, "FROM_TYPE");
        public final static Property From_name = new Property(10, String.class, "from_name", false, "FROM_NAME");
        public final static Property From_uid = new Property(11, Long.class, "from_uid", false, "FROM_UID");
        public final static Property Hide = new Property(12, Integer.class, "hide", false, "HIDE");
        public final static Property Mine = new Property(13, Integer.class, "mine", false, "MINE");
        public final static Property Play_mode = new Property(14, Integer.class, "play_mode", false, "PLAY_MODE");
        public final static Property Result = new Property(15, Integer.class, "result", false, "RESULT");
        public final static Property Room_id = new Property(16, Long.class, "room_id", false, "ROOM_ID");
        public final static Property Slice_id = new Property(17, Integer.class, "slice_id", false, "SLICE_ID");
        public final static Property Slice_path = new Property(18, String.class, "slice_path", false, "SLICE_PATH");
        public final static Property Slice_size = new Property(19, Long.class, "slice_size", false, "SLICE_SIZE");
        public final static Property Slice_start = new Property(20, Long.class, "slice_start", false, "SLICE_START");
        public final static Property Slice_end = new Property(21, Long.class, "slice_end", false, "SLICE_END");
        public final static Property Slice_duration = new Property(22, Long.class, "slice_duration", false, "SLICE_DURATION");
        public final static Property Slice_status = new Property(23, Integer.class, "slice_status", false, "SLICE_STATUS");
        public final static Property Status = new Property(24, Integer.class, "status", false, "STATUS");
        public final static Property Time = new Property(25, Long.class, "time", false, "TIME");
        public final static Property Trans_progress = new Property(26, Integer.class, "trans_progress", false, "TRANS_PROGRESS");
        public final static Property Trans_status = new Property(27, Integer.class, "trans_status", false, "TRANS_STATUS");
        public final static Property Type = new Property(28, Integer.class, "type", false, "TYPE");
    }

    public VideoPtpModelDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession, VideoPtpModel.class);
    }
}
