package com.elnovio.im.chat;

import com.elnovio.im.table.BlockStranger;
import com.elnovio.im.table.BlockStrangerDao;
import com.elnovio.im.table.ChatSetting;
import com.elnovio.im.table.ChatSettingDao;
import com.elnovio.im.table.Contact;
import com.elnovio.im.table.ContactDao;
import com.elnovio.im.table.Conversation;
import com.elnovio.im.table.ConversationDao;
import com.elnovio.im.table.DaoSession;
import com.elnovio.im.table.FriendGroup;
import com.elnovio.im.table.FriendGroupDao;
import com.elnovio.im.table.FriendRecommend;
import com.elnovio.im.table.FriendRecommendDao;
import com.elnovio.im.table.RoomConversation;
import com.elnovio.im.table.RoomConversationDao;
import com.elnovio.im.table.RoomSlothMsg;
import com.elnovio.im.table.RoomSlothMsgDao;
import com.elnovio.im.table.SlothMsg;
import com.elnovio.im.table.SlothMsgDao;
import com.elnovio.im.table.SynchInfo;
import com.elnovio.im.table.SynchInfoDao;
import com.elnovio.im.table.Troop;
import com.elnovio.im.table.TroopDao;
import com.elnovio.im.table.TroopMember;
import com.elnovio.im.table.TroopMemberDao;
import com.elnovio.im.table.VideoPtpModel;
import com.elnovio.im.table.VideoPtpModelDao;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * All reads and writes of the chat database of the logged-in user (GreenDaoManager's session):
 * messages, conversations, contacts, troops, friend groups, requests, blocked strangers, call
 * statistics, cinema videos and key/value settings. Callers run it off the UI thread
 * (SlothChat.imDbOperaThreadPool); every method is synchronized on the instance. Without a
 * logged-in user there is no session: reads give empty answers and writes do nothing.
 */
public class ImDbOpera {
    private static final ImDbOpera instance = new ImDbOpera();
    private static final String KEY_VERSION = "contact_version_code";
    private static final String KEY_NOTIFICATION_TIME = "notification_time";
    private static final String KEY_NOTIFICATION_TIMES = "notification_times";
    private static final String KEY_PUSH_CHANNEL = "push_channel";
    private static final String KEY_PUSH_TOKEN = "push_token";
    private static final String KEY_PUSH_LANG = "push_lang";

    public static ImDbOpera getInstance() {
        return instance;
    }

    private DaoSession session() {
        return GreenDaoManager.getDaoSession();
    }

    // ---------------------------------------------------------------- settings

    private synchronized String getSetting(String key) {
        DaoSession s = session();
        if (s == null || key == null) {
            return null;
        }
        ChatSetting setting = s.getChatSettingDao().queryBuilder()
                .where(ChatSettingDao.Properties.SettingKey.eq(key)).limit(1).unique();
        return setting == null ? null : setting.getSettingValue();
    }

    private synchronized void putSetting(String key, String value) {
        DaoSession s = session();
        if (s == null || key == null) {
            return;
        }
        ChatSetting setting = s.getChatSettingDao().queryBuilder()
                .where(ChatSettingDao.Properties.SettingKey.eq(key)).limit(1).unique();
        if (setting == null) {
            s.getChatSettingDao().insert(new ChatSetting(key, value));
        } else {
            setting.setSettingValue(value);
            s.getChatSettingDao().update(setting);
        }
    }

    private long parseLong(String value, long def) {
        if (value == null) {
            return def;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** 0/1 (or counter) setting; -1 when never set. */
    public int getBooleaSetting(String key) {
        return getBooleaSetting(key, -1);
    }

    public int getBooleaSetting(String key, int def) {
        return (int) parseLong(getSetting(key), def);
    }

    public void updateBooleaSetting(String key, int value) {
        putSetting(key, String.valueOf(value));
    }

    public int getIntegerSetting(String key, int def) {
        return (int) parseLong(getSetting(key), def);
    }

    public void updateIntegerSetting(String key, int value) {
        putSetting(key, String.valueOf(value));
    }

    public long getLongSetting(String key, long def) {
        return parseLong(getSetting(key), def);
    }

    public void updateLongSetting(String key, long value) {
        putSetting(key, String.valueOf(value));
    }

    public String getStringSetting(String key, String def) {
        String value = getSetting(key);
        return value == null ? def : value;
    }

    public void updateStringSetting(String key, String value) {
        putSetting(key, value);
    }

    /** Contact version of the local data; -1 until the first full load. */
    public int getVersionCode() {
        return getIntegerSetting(KEY_VERSION, -1);
    }

    public void updateVersionCode(int versionCode) {
        updateIntegerSetting(KEY_VERSION, versionCode);
    }

    public int getNotificationTimes() {
        return getIntegerSetting(KEY_NOTIFICATION_TIMES, 0);
    }

    public void updateNotificationTimes(int times) {
        updateIntegerSetting(KEY_NOTIFICATION_TIMES, times);
    }

    public long getNotificationTime() {
        return getLongSetting(KEY_NOTIFICATION_TIME, 0);
    }

    public void updateNotificationTime(long time) {
        updateLongSetting(KEY_NOTIFICATION_TIME, time);
    }

    /** The push channel saved by CoreService, or null when none was saved. */
    public PushChannelBean getPushChannelSetting() {
        String token = getSetting(KEY_PUSH_TOKEN);
        if (token == null) {
            return null;
        }
        PushChannelBean bean = new PushChannelBean();
        bean.setDevice_channel(getIntegerSetting(KEY_PUSH_CHANNEL, 0));
        bean.setDevice_token(token);
        bean.setDevice_lang(getSetting(KEY_PUSH_LANG));
        return bean;
    }

    public void updatePushChannelSetting(PushChannelBean bean) {
        updateIntegerSetting(KEY_PUSH_CHANNEL, bean.getDevice_channel());
        updateStringSetting(KEY_PUSH_TOKEN, bean.getDevice_token());
        updateStringSetting(KEY_PUSH_LANG, bean.getDevice_lang());
    }

    // ---------------------------------------------------------------- messages

    public synchronized void insertSlothMsg(SlothMsg msg) {
        DaoSession s = session();
        if (s == null || msg == null) {
            return;
        }
        SlothMsg old = msg.getMsgUniqueId() == null ? null : getSlothMsg(msg.getMsgUniqueId());
        if (old != null) {
            msg.setId(old.getId());
            s.getSlothMsgDao().update(msg);
        } else {
            msg.setId(null);
            s.getSlothMsgDao().insert(msg);
        }
    }

    /** Writes the row of a message (inserted first when it has none yet). */
    public synchronized void updateSlothMsg(SlothMsg msg) {
        DaoSession s = session();
        if (s == null || msg == null) {
            return;
        }
        if (msg.getId() == null) {
            insertSlothMsg(msg);
        } else {
            s.getSlothMsgDao().update(msg);
        }
    }

    public synchronized void deleteSlothMsg(SlothMsg msg) {
        DaoSession s = session();
        if (s == null || msg == null) {
            return;
        }
        if (msg.getId() != null) {
            s.getSlothMsgDao().deleteByKey(msg.getId());
        } else if (msg.getMsgUniqueId() != null) {
            s.getSlothMsgDao().queryBuilder().where(SlothMsgDao.Properties.MsgUniqueId.eq(msg.getMsgUniqueId()))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    public synchronized void deleteSlothMsgsOfConversation(long conversationId) {
        DaoSession s = session();
        if (s == null) {
            return;
        }
        s.getSlothMsgDao().queryBuilder().where(SlothMsgDao.Properties.ConversationId.eq(conversationId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public synchronized SlothMsg getSlothMsg(String uuid) {
        DaoSession s = session();
        if (s == null || uuid == null) {
            return null;
        }
        return s.getSlothMsgDao().queryBuilder().where(SlothMsgDao.Properties.MsgUniqueId.eq(uuid)).limit(1).unique();
    }

    /** Up to size messages of a conversation older than before, oldest first. */
    public synchronized List<SlothMsg> loadSlothMsgs(long conversationId, long before, int size) {
        DaoSession s = session();
        if (s == null) {
            return new ArrayList<>();
        }
        List<SlothMsg> list = s.getSlothMsgDao().queryBuilder()
                .where(SlothMsgDao.Properties.ConversationId.eq(conversationId), SlothMsgDao.Properties.MsgTime.lt(before))
                .orderDesc(SlothMsgDao.Properties.MsgTime, SlothMsgDao.Properties.Id).limit(size).list();
        list = new ArrayList<>(list);
        Collections.reverse(list);
        return list;
    }

    /** Up to size messages of a conversation from time on, oldest first. */
    public synchronized List<SlothMsg> loadSlothMsgsFrom(long conversationId, long time, int size) {
        DaoSession s = session();
        if (s == null) {
            return new ArrayList<>();
        }
        return s.getSlothMsgDao().queryBuilder()
                .where(SlothMsgDao.Properties.ConversationId.eq(conversationId), SlothMsgDao.Properties.MsgTime.ge(time))
                .orderAsc(SlothMsgDao.Properties.MsgTime, SlothMsgDao.Properties.Id).limit(size).list();
    }

    /** Up to size replies of a topic (topic uuid) with ids above afterId, oldest first. */
    public synchronized List<SlothMsg> loadTopicMsgs(long conversationId, String topicUuid, long afterId, int size) {
        DaoSession s = session();
        if (s == null || topicUuid == null) {
            return new ArrayList<>();
        }
        return s.getSlothMsgDao().queryBuilder()
                .where(SlothMsgDao.Properties.ConversationId.eq(conversationId), SlothMsgDao.Properties.TopicUuid.eq(topicUuid),
                        SlothMsgDao.Properties.MsgUniqueId.notEq(topicUuid), SlothMsgDao.Properties.Id.gt(afterId))
                .orderAsc(SlothMsgDao.Properties.Id).limit(size).list();
    }

    public synchronized SlothMsg getLastSlothMsg(long conversationId) {
        List<SlothMsg> list = loadSlothMsgs(conversationId, Long.MAX_VALUE, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    public synchronized void insertRoomSlothMsg(RoomSlothMsg msg) {
        DaoSession s = session();
        if (s == null || msg == null) {
            return;
        }
        RoomSlothMsg old = msg.getMsgUniqueId() == null ? null : s.getRoomSlothMsgDao().queryBuilder()
                .where(RoomSlothMsgDao.Properties.MsgUniqueId.eq(msg.getMsgUniqueId())).limit(1).unique();
        if (old != null) {
            msg.setId(old.getId());
            s.getRoomSlothMsgDao().update(msg);
        } else {
            msg.setId(null);
            s.getRoomSlothMsgDao().insert(msg);
        }
    }

    public synchronized void updateRoomSlothMsg(RoomSlothMsg msg) {
        DaoSession s = session();
        if (s == null || msg == null) {
            return;
        }
        if (msg.getId() == null) {
            insertRoomSlothMsg(msg);
        } else {
            s.getRoomSlothMsgDao().update(msg);
        }
    }

    public synchronized void deleteRoomSlothMsg(RoomSlothMsg msg) {
        DaoSession s = session();
        if (s == null || msg == null) {
            return;
        }
        if (msg.getId() != null) {
            s.getRoomSlothMsgDao().deleteByKey(msg.getId());
        } else if (msg.getMsgUniqueId() != null) {
            s.getRoomSlothMsgDao().queryBuilder().where(RoomSlothMsgDao.Properties.MsgUniqueId.eq(msg.getMsgUniqueId()))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    public synchronized List<RoomSlothMsg> loadRoomSlothMsgs(long roomId, long before, int size) {
        DaoSession s = session();
        if (s == null) {
            return new ArrayList<>();
        }
        List<RoomSlothMsg> list = new ArrayList<>(s.getRoomSlothMsgDao().queryBuilder()
                .where(RoomSlothMsgDao.Properties.ConversationId.eq(roomId), RoomSlothMsgDao.Properties.MsgTime.lt(before))
                .orderDesc(RoomSlothMsgDao.Properties.MsgTime, RoomSlothMsgDao.Properties.Id).limit(size).list());
        Collections.reverse(list);
        return list;
    }

    // ---------------------------------------------------------------- conversations

    public synchronized List<Conversation> loadConversations() {
        DaoSession s = session();
        return s == null ? new ArrayList<Conversation>() : s.getConversationDao().loadAll();
    }

    public synchronized Conversation loadConversation(long conversationId) {
        DaoSession s = session();
        if (s == null) {
            return null;
        }
        return s.getConversationDao().queryBuilder()
                .where(ConversationDao.Properties.ConversationId.eq(conversationId)).limit(1).unique();
    }

    /** Writes a conversation, inserting it when it has no row yet. */
    public synchronized void updateConv(Conversation conversation) {
        DaoSession s = session();
        if (s == null || conversation == null) {
            return;
        }
        if (conversation.getId() == null) {
            Conversation old = loadConversation(conversation.getConversationId());
            if (old != null) {
                conversation.setId(old.getId());
            }
        }
        s.getConversationDao().insertOrReplace(conversation);
    }

    public synchronized void deleteConv(long conversationId) {
        DaoSession s = session();
        if (s == null) {
            return;
        }
        s.getConversationDao().queryBuilder().where(ConversationDao.Properties.ConversationId.eq(conversationId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public synchronized List<RoomConversation> loadRoomConversations() {
        DaoSession s = session();
        return s == null ? new ArrayList<RoomConversation>() : s.getRoomConversationDao().loadAll();
    }

    public synchronized RoomConversation loadRoomConversation(long roomId) {
        DaoSession s = session();
        if (s == null) {
            return null;
        }
        return s.getRoomConversationDao().queryBuilder()
                .where(RoomConversationDao.Properties.ConversationId.eq(roomId)).limit(1).unique();
    }

    public synchronized void updateRoomConv(RoomConversation conversation) {
        DaoSession s = session();
        if (s == null || conversation == null) {
            return;
        }
        if (conversation.getId() == null) {
            RoomConversation old = loadRoomConversation(conversation.getConversationId());
            if (old != null) {
                conversation.setId(old.getId());
            }
        }
        s.getRoomConversationDao().insertOrReplace(conversation);
    }

    public synchronized void deleteRoomConv(long roomId) {
        DaoSession s = session();
        if (s == null) {
            return;
        }
        s.getRoomConversationDao().queryBuilder().where(RoomConversationDao.Properties.ConversationId.eq(roomId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        s.getRoomSlothMsgDao().queryBuilder().where(RoomSlothMsgDao.Properties.ConversationId.eq(roomId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    // ---------------------------------------------------------------- contacts

    public synchronized List<Contact> loadContacts() {
        DaoSession s = session();
        return s == null ? new ArrayList<Contact>() : s.getContactDao().loadAll();
    }

    /** The stored contact (friend or stranger) with this user id, or null. */
    public synchronized Contact loadOneContact(long userId) {
        DaoSession s = session();
        if (s == null) {
            return null;
        }
        return s.getContactDao().queryBuilder().where(ContactDao.Properties.UserId.eq(userId)).limit(1).unique();
    }

    public Contact getContact(long userId) {
        return loadOneContact(userId);
    }

    public Contact getUser(long userId) {
        return loadOneContact(userId);
    }

    /** Inserts or replaces the contact with the same user id. */
    public synchronized void insertContact(Contact contact) {
        DaoSession s = session();
        if (s == null || contact == null) {
            return;
        }
        Contact old = loadOneContact(contact.getUserId());
        contact.setId(old == null ? null : old.getId());
        s.getContactDao().insertOrReplace(contact);
    }

    public void updateFriend(Contact contact) {
        insertContact(contact);
    }

    public synchronized void deleteContact(long userId) {
        DaoSession s = session();
        if (s == null) {
            return;
        }
        s.getContactDao().queryBuilder().where(ContactDao.Properties.UserId.eq(userId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public synchronized List<Contact> serachLocalContact(String keyword, int page, int pageSize) {
        DaoSession s = session();
        if (s == null) {
            return new ArrayList<>();
        }
        String like = "%" + keyword + "%";
        QueryBuilder<Contact> qb = s.getContactDao().queryBuilder();
        qb.where(ContactDao.Properties.Type.eq(AbsContact.TYPE_FRI),
                qb.or(ContactDao.Properties.Nickname.like(like), ContactDao.Properties.Remark.like(like),
                        ContactDao.Properties.NickPinyin.like(like)));
        return qb.offset((page - 1) * pageSize).limit(pageSize).list();
    }

    // ---------------------------------------------------------------- friend groups

    public synchronized List<FriendGroup> loadFriendGroups() {
        DaoSession s = session();
        if (s == null) {
            return new ArrayList<>();
        }
        return s.getFriendGroupDao().queryBuilder().orderAsc(FriendGroupDao.Properties.Position).list();
    }

    public synchronized void updateFriendGroup(FriendGroup group) {
        DaoSession s = session();
        if (s == null || group == null) {
            return;
        }
        FriendGroup old = s.getFriendGroupDao().queryBuilder()
                .where(FriendGroupDao.Properties.GroupId.eq(group.getGroupId())).limit(1).unique();
        group.setId(old == null ? null : old.getId());
        s.getFriendGroupDao().insertOrReplace(group);
    }

    public synchronized void deleteFriendGroup(long groupId) {
        DaoSession s = session();
        if (s == null) {
            return;
        }
        s.getFriendGroupDao().queryBuilder().where(FriendGroupDao.Properties.GroupId.eq(groupId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /** Replaces all friends and groups with the given ones (a full or incremental load). */
    public synchronized void replaceFriends(List<Contact> friends, List<FriendGroup> groups) {
        DaoSession s = session();
        if (s == null) {
            return;
        }
        s.getContactDao().queryBuilder().where(ContactDao.Properties.Type.eq(AbsContact.TYPE_FRI))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        if (friends != null) {
            for (Contact c : friends) {
                c.setType(AbsContact.TYPE_FRI);
                c.updateNickPingYin(c.getNickname());
                c.updateRemarkPingYin(c.getRemark());
                insertContact(c);
            }
        }
        if (groups != null) {
            s.getFriendGroupDao().deleteAll();
            for (FriendGroup g : groups) {
                g.setId(null);
                s.getFriendGroupDao().insert(g);
            }
        }
    }

    // ---------------------------------------------------------------- troops

    public synchronized List<Troop> loadTroops() {
        DaoSession s = session();
        return s == null ? new ArrayList<Troop>() : s.getTroopDao().loadAll();
    }

    public synchronized Troop loadOneTroop(long troopId) {
        DaoSession s = session();
        if (s == null) {
            return null;
        }
        return s.getTroopDao().queryBuilder().where(TroopDao.Properties.TroopId.eq(troopId)).limit(1).unique();
    }

    public synchronized void updateTroop(Troop troop) {
        DaoSession s = session();
        if (s == null || troop == null) {
            return;
        }
        Troop old = loadOneTroop(troop.getTroopId());
        troop.setId(old == null ? null : old.getId());
        s.getTroopDao().insertOrReplace(troop);
    }

    public synchronized void deleteTroop(long troopId) {
        DaoSession s = session();
        if (s == null) {
            return;
        }
        s.getTroopDao().queryBuilder().where(TroopDao.Properties.TroopId.eq(troopId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        s.getTroopMemberDao().queryBuilder().where(TroopMemberDao.Properties.TroopId.eq(troopId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public synchronized List<TroopMember> loadTroopMembers(long troopId) {
        DaoSession s = session();
        if (s == null) {
            return new ArrayList<>();
        }
        return s.getTroopMemberDao().queryBuilder().where(TroopMemberDao.Properties.TroopId.eq(troopId)).list();
    }

    /** Replaces the members of each troop named in the list. */
    public synchronized void updateTroopMembers(long troopId, List<TroopMember> members) {
        DaoSession s = session();
        if (s == null || members == null) {
            return;
        }
        s.getTroopMemberDao().queryBuilder().where(TroopMemberDao.Properties.TroopId.eq(troopId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        for (TroopMember m : members) {
            if (m.getTroopId() == troopId) {
                m.setId(null);
                s.getTroopMemberDao().insert(m);
            }
        }
    }

    public synchronized void deleteTroopMember(long troopId, long memberId) {
        DaoSession s = session();
        if (s == null) {
            return;
        }
        s.getTroopMemberDao().queryBuilder().where(TroopMemberDao.Properties.TroopId.eq(troopId),
                TroopMemberDao.Properties.UserId.eq(memberId)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /** Replaces all troops and members (a full load). */
    public synchronized void replaceTroops(List<Troop> troops, List<TroopMember> members) {
        DaoSession s = session();
        if (s == null) {
            return;
        }
        s.getTroopDao().deleteAll();
        s.getTroopMemberDao().deleteAll();
        if (troops != null) {
            for (Troop t : troops) {
                t.setId(null);
                s.getTroopDao().insert(t);
            }
        }
        if (members != null) {
            for (TroopMember m : members) {
                m.setId(null);
                s.getTroopMemberDao().insert(m);
            }
        }
    }

    public synchronized List<Troop> serachLocalTroop(String keyword, int page, int pageSize) {
        DaoSession s = session();
        if (s == null) {
            return new ArrayList<>();
        }
        return s.getTroopDao().queryBuilder().where(TroopDao.Properties.TroopName.like("%" + keyword + "%"))
                .offset((page - 1) * pageSize).limit(pageSize).list();
    }

    public synchronized List<Conversation> serachLocalConversation(String keyword, int page, int pageSize) {
        DaoSession s = session();
        if (s == null) {
            return new ArrayList<>();
        }
        return s.getConversationDao().queryBuilder().where(ConversationDao.Properties.ConvName.like("%" + keyword + "%"))
                .orderDesc(ConversationDao.Properties.ConversationTime).offset((page - 1) * pageSize).limit(pageSize).list();
    }

    /** Text messages of a conversation (all conversations when convId is 0) containing keyword, newest first. */
    public synchronized List<SlothMsg> serachLocalMessage(long convId, String keyword, int page, int pageSize) {
        DaoSession s = session();
        if (s == null) {
            return new ArrayList<>();
        }
        QueryBuilder<SlothMsg> qb = s.getSlothMsgDao().queryBuilder()
                .where(SlothMsgDao.Properties.MsgChatType.eq(MessageType.TEXT), SlothMsgDao.Properties.Content.like("%" + keyword + "%"));
        if (convId > 0) {
            qb.where(SlothMsgDao.Properties.ConversationId.eq(convId));
        }
        return qb.orderDesc(SlothMsgDao.Properties.MsgTime).offset((page - 1) * pageSize).limit(pageSize).list();
    }

    public synchronized List<SlothMsg> serachLocalVideoMessage(long convId, int page, int pageSize) {
        DaoSession s = session();
        if (s == null) {
            return new ArrayList<>();
        }
        return s.getSlothMsgDao().queryBuilder().where(SlothMsgDao.Properties.ConversationId.eq(convId),
                SlothMsgDao.Properties.MsgChatType.eq(MessageType.VIDEO))
                .orderDesc(SlothMsgDao.Properties.MsgTime).offset((page - 1) * pageSize).limit(pageSize).list();
    }

    // ---------------------------------------------------------------- friend requests

    public synchronized void insertRecommend(FriendRecommend recommend) {
        DaoSession s = session();
        if (s == null || recommend == null) {
            return;
        }
        QueryBuilder<FriendRecommend> qb = s.getFriendRecommendDao().queryBuilder()
                .where(FriendRecommendDao.Properties.UserId.eq(recommend.getUserId()),
                        FriendRecommendDao.Properties.TroopId.eq(recommend.getTroopId()));
        FriendRecommend old = qb.limit(1).unique();
        recommend.setId(old == null ? null : old.getId());
        s.getFriendRecommendDao().insertOrReplace(recommend);
    }

    public void updateFriendRecommend(FriendRecommend recommend) {
        insertRecommend(recommend);
    }

    public void updateRecommendFri(FriendRecommend recommend) {
        insertRecommend(recommend);
    }

    public synchronized void deleteFriendRecommend(FriendRecommend recommend) {
        DaoSession s = session();
        if (s == null || recommend == null) {
            return;
        }
        if (recommend.getId() != null) {
            s.getFriendRecommendDao().deleteByKey(recommend.getId());
        }
    }

    /** Requests updated before time (all when time is 0), newest first, size at a time. */
    public synchronized List<FriendRecommend> loadRecommends(long time, int size) {
        DaoSession s = session();
        if (s == null) {
            return new ArrayList<>();
        }
        QueryBuilder<FriendRecommend> qb = s.getFriendRecommendDao().queryBuilder();
        if (time > 0) {
            qb.where(FriendRecommendDao.Properties.UpdateTime.lt(time));
        }
        return qb.orderDesc(FriendRecommendDao.Properties.UpdateTime).limit(size).list();
    }

    // ---------------------------------------------------------------- blocked strangers

    public synchronized void insertAllBlockStrangers(List<BlockStranger> list) {
        DaoSession s = session();
        if (s == null || list == null) {
            return;
        }
        for (BlockStranger b : list) {
            delBlockStrangerByUid(b.getUserId());
            b.setId(null);
            s.getBlockStrangerDao().insert(b);
        }
    }

    public synchronized List<BlockStranger> loadMoreBlockStrangers(int page, int pageSize) {
        DaoSession s = session();
        if (s == null) {
            return new ArrayList<>();
        }
        return s.getBlockStrangerDao().queryBuilder().orderAsc(BlockStrangerDao.Properties.Id)
                .offset(Math.max(page - 1, 0) * pageSize).limit(pageSize).list();
    }

    public synchronized void delBlockStrangerByUid(long userId) {
        DaoSession s = session();
        if (s == null) {
            return;
        }
        s.getBlockStrangerDao().queryBuilder().where(BlockStrangerDao.Properties.UserId.eq(userId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /** Drops the contacts, groups and troops of a half-done first load. */
    public synchronized void clearInitDbFailed() {
        DaoSession s = session();
        if (s == null) {
            return;
        }
        s.getContactDao().queryBuilder().where(ContactDao.Properties.Type.eq(AbsContact.TYPE_FRI))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        s.getFriendGroupDao().deleteAll();
        s.getTroopDao().deleteAll();
        s.getTroopMemberDao().deleteAll();
    }

    // ---------------------------------------------------------------- call statistics

    public synchronized void updateSynchInfo(SynchInfo info) {
        DaoSession s = session();
        if (s == null || info == null) {
            return;
        }
        s.getSynchInfoDao().insertOrReplace(info);
    }

    public synchronized long getSynchInfoCount() {
        DaoSession s = session();
        return s == null ? 0 : s.getSynchInfoDao().count();
    }

    /** The newest records with relay use recorded, newest first. */
    public synchronized List<SynchInfo> getSynchList(int size) {
        DaoSession s = session();
        if (s == null) {
            return new ArrayList<>();
        }
        return new ArrayList<SynchInfo>(s.getSynchInfoDao().queryBuilder().orderDesc(SynchInfoDao.Properties.Id).limit(size).list());
    }

    public List<SynchInfo> getAudioRtcList(int size) {
        return getSynchList(size);
    }

    public synchronized SynchInfo getLastSynchInfo() {
        List<SynchInfo> list = getSynchList(1);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The oldest finished record not yet reported, marked reported as it is handed out. */
    public synchronized SynchInfo getOneWaitReportSynchInfo() {
        DaoSession s = session();
        if (s == null) {
            return null;
        }
        SynchInfo info = s.getSynchInfoDao().queryBuilder().where(SynchInfoDao.Properties.Reported.eq(0),
                SynchInfoDao.Properties.End_t.gt(0)).orderAsc(SynchInfoDao.Properties.Id).limit(1).unique();
        if (info != null) {
            info.setReported(1);
            s.getSynchInfoDao().update(info);
        }
        return info;
    }

    /** Deletes the records with ids up to endId. */
    public synchronized void clearOutSynchInfo(long endId) {
        DaoSession s = session();
        if (s == null) {
            return;
        }
        s.getSynchInfoDao().queryBuilder().where(SynchInfoDao.Properties.Id.le(endId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    // ---------------------------------------------------------------- cinema videos

    public synchronized VideoPtpModel getOneVideoPtpModel(String uuid) {
        DaoSession s = session();
        if (s == null || uuid == null) {
            return null;
        }
        return s.getVideoPtpModelDao().queryBuilder().where(VideoPtpModelDao.Properties.Uuid.eq(uuid)).limit(1).unique();
    }

    public synchronized void updateVideoPtpModel(VideoPtpModel model) {
        DaoSession s = session();
        if (s == null || model == null) {
            return;
        }
        VideoPtpModel old = getOneVideoPtpModel(model.getUuid());
        model.setId(old == null ? null : old.getId());
        s.getVideoPtpModelDao().insertOrReplace(model);
    }

    public synchronized void deleteVideoPtpModel(long roomId, String uuid) {
        DaoSession s = session();
        if (s == null || uuid == null) {
            return;
        }
        s.getVideoPtpModelDao().queryBuilder().where(VideoPtpModelDao.Properties.Room_id.eq(roomId),
                VideoPtpModelDao.Properties.Uuid.eq(uuid)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public synchronized void deleteVideoPtpModels(long roomId) {
        DaoSession s = session();
        if (s == null) {
            return;
        }
        s.getVideoPtpModelDao().queryBuilder().where(VideoPtpModelDao.Properties.Room_id.eq(roomId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }
}
