package com.elnovio.im.table;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Session over the chat database: one DAO per table.
 */
public class DaoSession extends AbstractDaoSession {

    private final SlothMsgDao slothMsgDao;
    private final RoomSlothMsgDao roomSlothMsgDao;
    private final ContactDao contactDao;
    private final TroopDao troopDao;
    private final TroopMemberDao troopMemberDao;
    private final FriendGroupDao friendGroupDao;
    private final FriendRecommendDao friendRecommendDao;
    private final ConversationDao conversationDao;
    private final RoomConversationDao roomConversationDao;
    private final BlockStrangerDao blockStrangerDao;
    private final ChatSettingDao chatSettingDao;
    private final SynchInfoDao synchInfoDao;
    private final VideoPtpModelDao videoPtpModelDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        slothMsgDao = new SlothMsgDao(config(daoConfigMap, SlothMsgDao.class, type), this);
        roomSlothMsgDao = new RoomSlothMsgDao(config(daoConfigMap, RoomSlothMsgDao.class, type), this);
        contactDao = new ContactDao(config(daoConfigMap, ContactDao.class, type), this);
        troopDao = new TroopDao(config(daoConfigMap, TroopDao.class, type), this);
        troopMemberDao = new TroopMemberDao(config(daoConfigMap, TroopMemberDao.class, type), this);
        friendGroupDao = new FriendGroupDao(config(daoConfigMap, FriendGroupDao.class, type), this);
        friendRecommendDao = new FriendRecommendDao(config(daoConfigMap, FriendRecommendDao.class, type), this);
        conversationDao = new ConversationDao(config(daoConfigMap, ConversationDao.class, type), this);
        roomConversationDao = new RoomConversationDao(config(daoConfigMap, RoomConversationDao.class, type), this);
        blockStrangerDao = new BlockStrangerDao(config(daoConfigMap, BlockStrangerDao.class, type), this);
        chatSettingDao = new ChatSettingDao(config(daoConfigMap, ChatSettingDao.class, type), this);
        synchInfoDao = new SynchInfoDao(config(daoConfigMap, SynchInfoDao.class, type), this);
        videoPtpModelDao = new VideoPtpModelDao(config(daoConfigMap, VideoPtpModelDao.class, type), this);
        registerDao(SlothMsg.class, slothMsgDao);
        registerDao(RoomSlothMsg.class, roomSlothMsgDao);
        registerDao(Contact.class, contactDao);
        registerDao(Troop.class, troopDao);
        registerDao(TroopMember.class, troopMemberDao);
        registerDao(FriendGroup.class, friendGroupDao);
        registerDao(FriendRecommend.class, friendRecommendDao);
        registerDao(Conversation.class, conversationDao);
        registerDao(RoomConversation.class, roomConversationDao);
        registerDao(BlockStranger.class, blockStrangerDao);
        registerDao(ChatSetting.class, chatSettingDao);
        registerDao(SynchInfo.class, synchInfoDao);
        registerDao(VideoPtpModel.class, videoPtpModelDao);
    }

    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> map,
                                    Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        DaoConfig config = map.get(daoClass).clone();
        config.initIdentityScope(type);
        return config;
    }

    public SlothMsgDao getSlothMsgDao() { return slothMsgDao; }
    public RoomSlothMsgDao getRoomSlothMsgDao() { return roomSlothMsgDao; }
    public ContactDao getContactDao() { return contactDao; }
    public TroopDao getTroopDao() { return troopDao; }
    public TroopMemberDao getTroopMemberDao() { return troopMemberDao; }
    public FriendGroupDao getFriendGroupDao() { return friendGroupDao; }
    public FriendRecommendDao getFriendRecommendDao() { return friendRecommendDao; }
    public ConversationDao getConversationDao() { return conversationDao; }
    public RoomConversationDao getRoomConversationDao() { return roomConversationDao; }
    public BlockStrangerDao getBlockStrangerDao() { return blockStrangerDao; }
    public ChatSettingDao getChatSettingDao() { return chatSettingDao; }
    public SynchInfoDao getSynchInfoDao() { return synchInfoDao; }
    public VideoPtpModelDao getVideoPtpModelDao() { return videoPtpModelDao; }
}
