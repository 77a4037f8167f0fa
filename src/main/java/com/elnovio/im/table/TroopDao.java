package com.elnovio.im.table;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TROOP": the columns are the entity's fields (Properties), bound by TableDao.
 */
public class TroopDao extends TableDao<Troop> {

    public static final String TABLENAME = "TROOP";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TroopId = new Property(1, Long.class, "troopId", false, "TROOP_ID");
        public final static Property TroopName = new Property(2, String.class, "troopName", false, "TROOP_NAME");
        public final static Property TroopIntro = new Property(3, String.class, "troopIntro", false, "TROOP_INTRO");
        public final static Property Headicon = new Property(4, String.class, "headicon", false, "HEADICON");
        public final static Property OwnerId = new Property(5, Long.class, "ownerId", false, "OWNER_ID");
        public final static Property TroopType = new Property(6, Integer.class, "troopType", false, "TROOP_TYPE");
        public final static Property OpenCircle = new Property(7, Integer.class, "openCircle", false, "OPEN_CIRCLE");
        public final static Property NameInTroop = new Property(8, String.class, "nameInTroop", false, "NAME_IN_TROOP");
        public final static Property Reserve1 = new Property(9, Integer.class, "reserve1", false, "RESERVE1");
        public final static Property Reserve2 = new Property(10, String.class, "reserve2", false, "RESERVE2");
    }

    public TroopDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession, Troop.class);
    }
}
