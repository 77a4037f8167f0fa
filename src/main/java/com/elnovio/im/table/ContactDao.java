package com.elnovio.im.table;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CONTACT": the columns are the entity's fields (Properties), bound by TableDao.
 */
public class ContactDao extends TableDao<Contact> {

    public static final String TABLENAME = "CONTACT";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, Long.class, "userId", false, "USER_ID");
        public final static Property Nickname = new Property(2, String.class, "nickname", false, "NICKNAME");
        public final static Property Remark = new Property(3, String.class, "remark", false, "REMARK");
        public final static Property Headicon = new Property(4, String.class, "headicon", false, "HEADICON");
        public final static Property GroupId = new Property(5, Long.class, "groupId", false, "GROUP_ID");
        public final static Property Type = new Property(6, Integer.class, "type", false, "TYPE");
        public final static Property Flag = new Property(7, Integer.class, "flag", false, "FLAG");
        public final static Property Sex = new Property(8, Integer.class, "sex", false, "SEX");
        public final static Property City = new Property(9, String.class, "city", false, "CITY");
        public final static Property Country = new Property(10, String.class, "country", false, "COUNTRY");
        public final static Property Reserve1 = new Property(11, Integer.class, "reserve1", false, "RESERVE1");
        public final static Property Reserve2 = new Property(12, Integer.class, "reserve2", false, "RESERVE2");
        public final static Property Reserve3 = new Property(13, Long.class, "reserve3", false, "RESERVE3");
        public final static Property Reserve4 = new Property(14, String.class, "reserve4", false, "RESERVE4");
        public final static Property NickPinyin = new Property(15, String.class, "nickPinyin", false, "NICK_PINYIN");
        public final static Property RemarkPinyin = new Property(16, String.class, "remarkPinyin", false, "REMARK_PINYIN");
    }

    public ContactDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession, Contact.class);
    }
}
