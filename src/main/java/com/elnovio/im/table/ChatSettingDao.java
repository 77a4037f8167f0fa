package com.elnovio.im.table;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CHAT_SETTING": the columns are the entity's fields (Properties), bound by TableDao.
 */
public class ChatSettingDao extends TableDao<ChatSetting> {

    public static final String TABLENAME = "CHAT_SETTING";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SettingKey = new Property(1, String.class, "settingKey", false, "SETTING_KEY");
        public final static Property SettingValue = new Property(2, String.class, "settingValue", false, "SETTING_VALUE");
    }

    public ChatSettingDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession, ChatSetting.class);
    }
}
