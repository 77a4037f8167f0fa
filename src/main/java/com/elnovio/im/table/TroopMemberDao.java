package com.elnovio.im.table;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TROOP_MEMBER": the columns are the entity's fields (Properties), bound by TableDao.
 */
public class TroopMemberDao extends TableDao<TroopMember> {

    public static final String TABLENAME = "TROOP_MEMBER";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TroopId = new Property(1, Long.class, "troopId", false, "TROOP_ID");
        public final static Property UserId = new Property(2, Long.class, "userId", false, "USER_ID");
        public final static Property Nickname = new Property(3, String.class, "nickname", false, "NICKNAME");
        public final static Property Headicon = new Property(4, String.class, "headicon", false, "HEADICON");
        public final static Property NameInTroop = new Property(5, String.class, "nameInTroop", false, "NAME_IN_TROOP");
        public final static Property Role = new Property(6, Integer.class, "role", false, "ROLE");
    }

    public TroopMemberDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession, TroopMember.class);
    }
}
