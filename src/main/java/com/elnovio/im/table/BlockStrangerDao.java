package com.elnovio.im.table;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "BLOCK_STRANGER": the columns are the entity's fields (Properties), bound by TableDao.
 */
public class BlockStrangerDao extends TableDao<BlockStranger> {

    public static final String TABLENAME = "BLOCK_STRANGER";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, Long.class, "userId", false, "USER_ID");
        public final static Property Nickname = new Property(2, String.class, "nickname", false, "NICKNAME");
        public final static Property Headicon = new Property(3, String.class, "headicon", false, "HEADICON");
    }

    public BlockStrangerDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession, BlockStranger.class);
    }
}
