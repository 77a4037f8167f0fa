package com.elnovio.im.table;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "FRIEND_GROUP": the columns are the entity's fields (Properties), bound by TableDao.
 */
public class FriendGroupDao extends TableDao<FriendGroup> {

    public static final String TABLENAME = "FRIEND_GROUP";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property GroupId = new Property(1, Long.class, "groupId", false, "GROUP_ID");
        public final static Property GroupName = new Property(2, String.class, "groupName", false, "GROUP_NAME");
        public final static Property Position = new Property(3, Integer.class, "position", false, "POSITION");
    }

    public FriendGroupDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession, FriendGroup.class);
    }
}
