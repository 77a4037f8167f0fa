package com.elnovio.im.chat;

import android.content.Intent;

import com.elnovio.im.chat.chatbodys.MsgVoice;
import com.elnovio.im.chat.chatroombodys.RoomMsgRecall;
import com.elnovio.im.table.Contact;
import com.elnovio.im.table.Conversation;
import com.elnovio.im.table.RoomConversation;
import com.elnovio.im.table.RoomSlothMsg;
import com.elnovio.im.table.SlothMsg;
import com.elnovio.im.table.Troop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory conversations and room conversations with their loaded messages (by conversation id
 * and by message uuid), kept in step with ImDbOpera, plus the conversation broadcasts.
 */
public class ManagerConversation {

    public static Map<Long, Conversation> allConversations = new ConcurrentHashMap<>();
    public static volatile boolean isConversationLoaded = false;
    private static final ManagerConversation instance = new ManagerConversation();

    /** Conversations by id (the same objects as allConversations). */
    public final Map<Long, Conversation> conversations = allConversations;
    public final Map<Long, RoomConversation> roomConversations = new ConcurrentHashMap<>();
    /** Loaded messages by uuid. */
    public final Map<String, SlothMsg> allMessages = new ConcurrentHashMap<>();
    public final Map<String, RoomSlothMsg> allRoomMessages = new ConcurrentHashMap<>();
    /** Room recalls sent and not yet confirmed, by the recall message's uuid. */
    public final Map<String, RoomSlothMsg> allRoomRecallMessages = new ConcurrentHashMap<>();

    public static ManagerConversation getInstance() {
        return instance;
    }

    /** Loads all conversations from the database. */
    public synchronized void init() {
        // one already in memory stays the same object: an open chat holds it and gets its new messages
        Map<Long, Conversation> inMemory = new HashMap<>(allConversations);
        allConversations.clear();
        for (Conversation c : ImDbOpera.getInstance().loadConversations()) {
            Conversation open = inMemory.get(c.getConversationId());
            allConversations.put(c.getConversationId(), open != null ? open : c);
        }
        Map<Long, RoomConversation> roomsInMemory = new HashMap<>(roomConversations);
        roomConversations.clear();
        for (RoomConversation c : ImDbOpera.getInstance().loadRoomConversations()) {
            RoomConversation open = roomsInMemory.get(c.getConversationId());
            roomConversations.put(c.getConversationId(), open != null ? open : c);
        }
        isConversationLoaded = true;
    }

    public synchronized void clear() {
        allConversations.clear();
        roomConversations.clear();
        allMessages.clear();
        allRoomMessages.clear();
        allRoomRecallMessages.clear();
        isConversationLoaded = false;
    }

    public Map<Long, Conversation> getConversations() {
        return conversations;
    }

    public List<Conversation> getAllConversations() {
        if (!isConversationLoaded) {
            init();
        }
        return new ArrayList<>(allConversations.values());
    }

    public List<RoomConversation> getAllRoomConversations() {
        if (!isConversationLoaded) {
            init();
        }
        return new ArrayList<>(roomConversations.values());
    }

    public Conversation getExistConversation(long id) {
        return conversations.get(id);
    }

    /**
     * The conversation from memory, else from the database, else a new one for a known friend,
     * stranger or troop; null when the peer is unknown.
     */
    public synchronized Conversation getConversation(long id) {
        Conversation c = conversations.get(id);
        if (c == null) {
            c = ImDbOpera.getInstance().loadConversation(id);
            if (c == null) {
                Troop troop = ManagerContact.getInstance().getOneTroop(id);
                Contact contact = troop == null ? ManagerContact.getInstance().loadOneContact(id) : null;
                if (troop != null) {
                    c = createNewConversation(troop);
                } else if (contact != null) {
                    c = createNewConversation(contact);
                }
            }
            if (c != null) {
                conversations.put(id, c);
            }
        }
        return c;
    }

    public Conversation createNewConversation(Contact contact) {
        Conversation c = conversations.get(contact.getUserId());
        if (c == null) {
            c = newConversation(contact.getUserId(), contact.gainDisplayName(), contact.getHeadicon(), 0);
            c.setReserve2(contact.getReserve1());
        }
        return c;
    }

    public Conversation createNewConversation(Troop troop) {
        Conversation c = conversations.get(troop.getTroopId());
        if (c == null) {
            c = newConversation(troop.getTroopId(), troop.getTroopName(), troop.getHeadicon(), 1);
        }
        return c;
    }

    private Conversation newConversation(long id, String name, String headicon, int isTroop) {
        Conversation c = new Conversation();
        c.setConversationId(id);
        c.setConvName(name);
        c.setConvHeadicon(headicon);
        c.setIsTroop(isTroop);
        c.setConversationTime(System.currentTimeMillis());
        conversations.put(id, c);
        return c;
    }

    /**
     * Conversation with a paid-call peer who need not be a contact: stored as a stranger and a
     * conversation of user type 1 (anchor type as given).
     */
    public void initNewChargeConv(long userId, String avatar, String nickname) {
        initNewChargeConv(userId, avatar, nickname, 0);
    }

    public void initNewChargeConv(final long userId, final String avatar, final String nickname, final int anchorType) {
        // created here, before the call screen that the caller starts next looks it up; stored below
        if (getExistConversation(userId) == null) newConversation(userId, nickname, avatar, 0).setReserve2(anchorType);
        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                Contact contact = ManagerContact.getInstance().loadOneContact(userId);
                if (contact == null) {
                    contact = new Contact(userId, nickname, avatar);
                    contact.setType(AbsContact.TYPE_STRANGER);
                    contact.setReserve1(anchorType);
                    ImDbOpera.getInstance().insertContact(contact);
                    ManagerContact.getInstance().addStranger(contact);
                }
                Conversation c = getConversation(userId);
                if (c != null) {
                    c.setMsgType(1);
                    c.setReserve2(anchorType);
                    ImDbOpera.getInstance().updateConv(c);
                    sendConvModifyBroadCast(userId);
                }
            }
        });
    }

    public synchronized RoomConversation getRoomConversation(long roomId) {
        RoomConversation c = roomConversations.get(roomId);
        if (c == null) {
            c = ImDbOpera.getInstance().loadRoomConversation(roomId);
            if (c != null) {
                roomConversations.put(roomId, c);
            }
        }
        return c;
    }

    public RoomConversation createNewRoomConversation(long roomId) {
        return createNewRoomConversation(roomId, null, (String[]) null);
    }

    /** The room conversation, made (and stored) when it does not exist yet; the members' avatars joined by commas. */
    public synchronized RoomConversation createNewRoomConversation(long roomId, String name, String[] icons) {
        String headicon = icons == null ? null : String.join(",", java.util.Arrays.asList(icons).subList(0, Math.min(icons.length, 4)));
        RoomConversation c = getRoomConversation(roomId);
        if (c == null) {
            c = new RoomConversation();
            c.setConversationId(roomId);
            c.setConvName(name);
            c.setConvHeadicon(headicon);
            c.setConversationTime(System.currentTimeMillis());
            roomConversations.put(roomId, c);
            final RoomConversation stored = c;
            SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
                @Override
                public void run() {
                    ImDbOpera.getInstance().updateRoomConv(stored);
                    sendRoomConvModifyBroadCast(stored.getConversationId());
                }
            });
        } else if (name != null) {
            c.setConvName(name);
            c.setConvHeadicon(headicon);
        }
        return c;
    }

    /** Puts messages read from the database into the uuid index. */
    public void cacheMessages(List<SlothMsg> msgs) {
        for (SlothMsg m : msgs) {
            if (m.getMsgUniqueId() != null) {
                allMessages.put(m.getMsgUniqueId(), m);
            }
        }
    }

    public void cacheRoomMessages(List<RoomSlothMsg> msgs) {
        for (RoomSlothMsg m : msgs) {
            if (m.getMsgUniqueId() != null) {
                allRoomMessages.put(m.getMsgUniqueId(), m);
            }
        }
    }

    /**
     * Adds a message to its conversation's loaded messages (once per uuid). A received recall
     * removes the message it names.
     */
    public void addSlothMsg(SlothMsg msg) {
        if (msg == null) {
            return;
        }
        if (msg.getMsgChatType() == MessageType.RECALL && msg.getIsSend() == 0) {
            com.elnovio.im.chat.chatbodys.MsgRecall recall = (com.elnovio.im.chat.chatbodys.MsgRecall) msg.gainBody();
            if (recall != null && recall.getRecall_uuid() != null) {
                deleSlothMsgInCache(recall.getRecall_uuid(), msg.getConversationId(), null, 0);
            }
        }
        String uuid = msg.getMsgUniqueId();
        if (uuid != null && allMessages.containsKey(uuid)) {
            SlothMsg known = allMessages.get(uuid);
            if (known != msg) {
                known.setMsgStatus(msg.getMsgStatus());
            }
            return;
        }
        if (uuid != null) {
            allMessages.put(uuid, msg);
        }
        Conversation c = conversations.get(msg.getConversationId());
        if (c != null) {
            synchronized (c) {
                c.msgs.add(msg);
            }
        }
    }

    /** Replaces the loaded copy of a message (same uuid) with this one. */
    public void updateSlothMsg(SlothMsg msg) {
        if (msg == null || msg.getMsgUniqueId() == null) {
            return;
        }
        SlothMsg old = allMessages.put(msg.getMsgUniqueId(), msg);
        Conversation c = conversations.get(msg.getConversationId());
        if (c != null && old != null && old != msg) {
            synchronized (c) {
                int i = c.msgs.indexOf(old);
                if (i >= 0) {
                    c.msgs.set(i, msg);
                }
            }
        }
    }

    /**
     * Deletes a message from memory and the database; when it was the last one, the conversation
     * shows the previous message (or nothing).
     */
    public void deleSlothMsg(final SlothMsg msg, boolean isLast, SlothMsg previous) {
        removeFromCache(msg);
        final Conversation c = conversations.get(msg.getConversationId());
        if (isLast && c != null) {
            c.setDigest(previous == null ? "" : MessageType.digest(previous));
        }
        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                ImDbOpera.getInstance().deleteSlothMsg(msg);
                if (c != null) {
                    ImDbOpera.getInstance().updateConv(c);
                    sendConvModifyBroadCast(c.getConversationId());
                }
            }
        });
    }

    public void deleMultiSlothMsg(List<SlothMsg> msgs, boolean hasLast) {
        if (msgs == null || msgs.isEmpty()) {
            return;
        }
        for (int i = 0; i < msgs.size(); i++) {
            SlothMsg msg = msgs.get(i);
            SlothMsg previous = null;
            boolean last = false;
            if (hasLast && i == msgs.size() - 1) {
                Conversation c = conversations.get(msg.getConversationId());
                last = true;
                if (c != null) {
                    synchronized (c) {
                        int at = c.msgs.indexOf(msg);
                        for (int j = at - 1; j >= 0 && previous == null; j--) {
                            if (!msgs.contains(c.msgs.get(j))) previous = c.msgs.get(j);
                        }
                    }
                }
            }
            deleSlothMsg(msg, last, previous);
        }
    }

    private void removeFromCache(SlothMsg msg) {
        if (msg.getMsgUniqueId() != null) {
            allMessages.remove(msg.getMsgUniqueId());
        }
        Conversation c = conversations.get(msg.getConversationId());
        if (c != null) {
            synchronized (c) {
                c.msgs.remove(msg);
            }
        }
    }

    /** Drops a recalled message from memory (the database row was removed by CoreService). */
    public void deleSlothMsgInCache(String msgId, long convId, String topicId, int topicType) {
        if (msgId == null) {
            return;
        }
        SlothMsg msg = allMessages.remove(msgId);
        Conversation c = conversations.get(convId);
        if (c != null && msg != null) {
            synchronized (c) {
                c.msgs.remove(msg);
            }
        }
    }

    /** Removes the replies of a topic thread (topic uuid) from the loaded messages; answers how many. */
    public int removeTopicMsgs(long convId, String topicUuid) {
        Conversation c = conversations.get(convId);
        int removed = 0;
        if (c == null || topicUuid == null) {
            return 0;
        }
        synchronized (c) {
            for (int i = c.msgs.size() - 1; i >= 0; i--) {
                SlothMsg m = c.msgs.get(i);
                if (topicUuid.equals(m.getTopicUuid()) && !topicUuid.equals(m.getMsgUniqueId())) {
                    c.msgs.remove(i);
                    allMessages.remove(m.getMsgUniqueId());
                    removed++;
                }
            }
        }
        return removed;
    }

    /**
     * Shows the next replies (up to 30, ids above afterId) of a topic under it in the loaded
     * messages; answers how many came (30: there may be more).
     */
    public int attachTopicMsg(long convId, Long afterId, String topicUuid) {
        Conversation c = conversations.get(convId);
        if (c == null || topicUuid == null) {
            return 0;
        }
        List<SlothMsg> replies = ImDbOpera.getInstance().loadTopicMsgs(convId, topicUuid, afterId == null ? 0 : afterId, 30);
        synchronized (c) {
            int at = -1;
            for (int i = 0; i < c.msgs.size(); i++) {
                SlothMsg m = c.msgs.get(i);
                if (topicUuid.equals(m.getMsgUniqueId()) || topicUuid.equals(m.getTopicUuid())) {
                    at = i;
                }
            }
            for (SlothMsg reply : replies) {
                if (allMessages.containsKey(reply.getMsgUniqueId())) {
                    continue;
                }
                c.msgs.add(at < 0 ? c.msgs.size() : ++at, reply);
                allMessages.put(reply.getMsgUniqueId(), reply);
            }
        }
        return replies.size();
    }

    /**
     * Puts a message's digest and time on its conversation; unread counts up for a received
     * message unless isRead. Answers the conversation to store (null when there is none).
     */
    public Conversation updateConversationInfo(Conversation conversation, SlothMsg msg, boolean isRead) {
        if (conversation == null || msg == null) {
            return null;
        }
        conversation.setDigest(MessageType.digest(msg));
        conversation.setConversationTime(msg.getMsgTime() > 0 ? msg.getMsgTime() : System.currentTimeMillis());
        if (!isRead && msg.getIsSend() == 0) {
            conversation.setUnReadCount(conversation.getUnReadCount() + 1);
        }
        conversations.put(conversation.getConversationId(), conversation);
        return conversation;
    }

    /** A contact's new avatar and name shown on its conversation (stored). */
    public void updateConversationInfo(long id, String headicon, String name) {
        Conversation c = conversations.get(id);
        if (c == null) {
            c = ImDbOpera.getInstance().loadConversation(id);
        }
        if (c == null) {
            return;
        }
        if (headicon != null) {
            c.setConvHeadicon(headicon);
        }
        if (name != null) {
            c.setConvName(name);
        }
        ImDbOpera.getInstance().updateConv(c);
    }

    /** Reloads one conversation's name and avatar from its troop or contact. */
    public void updateOneConversation(long id, boolean broadcast) {
        Conversation c = getConversation(id);
        if (c == null) {
            return;
        }
        Troop troop = ManagerContact.getInstance().getOneTroop(id);
        Contact contact = ManagerContact.getInstance().getOneContact(id);
        if (troop != null) {
            c.setConvName(troop.getTroopName());
            c.setConvHeadicon(troop.getHeadicon());
        } else if (contact != null) {
            c.setConvName(contact.gainDisplayName());
            c.setConvHeadicon(contact.getHeadicon());
        }
        ImDbOpera.getInstance().updateConv(c);
        if (broadcast) {
            sendConvModifyBroadCast(id);
        }
    }

    public void clearCacheConversation(long id) {
        Conversation c = conversations.remove(id);
        if (c != null) {
            for (SlothMsg m : c.msgs) {
                if (m.getMsgUniqueId() != null) allMessages.remove(m.getMsgUniqueId());
            }
        }
    }

    /** Deletes a conversation and its messages. */
    public void deleteConversation(final long id) {
        clearCacheConversation(id);
        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                ImDbOpera.getInstance().deleteConv(id);
                ImDbOpera.getInstance().deleteSlothMsgsOfConversation(id);
            }
        });
    }

    public void deleteRoomConversation(final long roomId) {
        roomConversations.remove(roomId);
        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                ImDbOpera.getInstance().deleteRoomConv(roomId);
            }
        });
    }

    /** Marks a voice message as played, in memory and in the database. */
    public void setMessageListened(final SlothMsg msg) {
        if (msg == null || !(msg.gainBody() instanceof MsgVoice)) {
            return;
        }
        ((MsgVoice) msg.gainBody()).setIsListened(1);
        msg.allotBody(msg.gainBody());
        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                ImDbOpera.getInstance().updateSlothMsg(msg);
            }
        });
    }

    /** Unread messages of all conversations, for the app badge. */
    public int getAppBadge() {
        int count = 0;
        for (Conversation c : conversations.values()) {
            count += Math.max(c.getUnReadCount(), 0);
        }
        return count;
    }

    /** Loads a conversation stored by CoreService into memory. */
    public Conversation loadNewConversationFromDb(long id) {
        Conversation c = ImDbOpera.getInstance().loadConversation(id);
        if (c != null) {
            Conversation cached = conversations.get(id);
            if (cached != null) {
                cached.setDigest(c.getDigest());
                cached.setConversationTime(c.getConversationTime());
                cached.setUnReadCount(c.getUnReadCount());
                return cached;
            }
            conversations.put(id, c);
        }
        return c;
    }

    // ---------------------------------------------------------------- rooms

    /**
     * Adds a room message (once per uuid). The sender's own copy coming back from the room
     * confirms it (status 1), and confirms a pending recall.
     */
    public void addRoomSlothMsg(RoomSlothMsg msg) {
        if (msg == null) {
            return;
        }
        String uuid = msg.getMsgUniqueId();
        RoomSlothMsg pendingRecall = uuid == null ? null : allRoomRecallMessages.remove(uuid);
        if (pendingRecall != null) {
            ((RoomMsgRecall) pendingRecall.gainBody()).notifyReCall(true);
            return;
        }
        if (msg.getMsgChatType() == MessageType.RECALL && msg.getIsSend() == 0) {
            RoomMsgRecall recall = (RoomMsgRecall) msg.gainBody();
            if (recall != null) {
                deleRoomSlothMsgInCache(recall.getRecall_uuid(), msg.getConversationId());
            }
        }
        if (uuid != null && allRoomMessages.containsKey(uuid)) {
            RoomSlothMsg known = allRoomMessages.get(uuid);
            if (known != msg) {
                known.setMsgStatus(1);
            }
            return;
        }
        if (uuid != null) {
            allRoomMessages.put(uuid, msg);
        }
        RoomConversation c = roomConversations.get(msg.getConversationId());
        if (c != null) {
            synchronized (c) {
                c.msgs.add(msg);
            }
        }
    }

    public void updateRoomSlothMsg(RoomSlothMsg msg) {
        if (msg != null && msg.getMsgUniqueId() != null) {
            RoomSlothMsg old = allRoomMessages.put(msg.getMsgUniqueId(), msg);
            RoomConversation c = roomConversations.get(msg.getConversationId());
            if (c != null && old != null && old != msg) {
                synchronized (c) {
                    int i = c.msgs.indexOf(old);
                    if (i >= 0) {
                        c.msgs.set(i, msg);
                    }
                }
            }
        }
    }

    public void deleRoomSlothMsg(final RoomSlothMsg msg, boolean isLast, RoomSlothMsg previous) {
        if (msg.getMsgUniqueId() != null) {
            allRoomMessages.remove(msg.getMsgUniqueId());
        }
        final RoomConversation c = roomConversations.get(msg.getConversationId());
        if (c != null) {
            synchronized (c) {
                c.msgs.remove(msg);
            }
            if (isLast) {
                c.setDigest(previous == null ? "" : previous.getContent());
            }
        }
        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                ImDbOpera.getInstance().deleteRoomSlothMsg(msg);
                if (c != null) {
                    ImDbOpera.getInstance().updateRoomConv(c);
                }
            }
        });
    }

    public void deleMultiRoomSlothMsg(List<RoomSlothMsg> msgs, boolean hasLast) {
        if (msgs == null) {
            return;
        }
        for (int i = 0; i < msgs.size(); i++) {
            RoomSlothMsg previous = null;
            if (hasLast && i == msgs.size() - 1) {
                RoomConversation c = roomConversations.get(msgs.get(i).getConversationId());
                if (c != null) {
                    synchronized (c) {
                        int at = c.msgs.indexOf(msgs.get(i));
                        for (int j = at - 1; j >= 0 && previous == null; j--) {
                            if (!msgs.contains(c.msgs.get(j))) previous = c.msgs.get(j);
                        }
                    }
                }
            }
            deleRoomSlothMsg(msgs.get(i), hasLast && i == msgs.size() - 1, previous);
        }
    }

    public void deleRoomSlothMsgInCache(String msgId, long roomId) {
        if (msgId == null) {
            return;
        }
        RoomSlothMsg msg = allRoomMessages.remove(msgId);
        RoomConversation c = roomConversations.get(roomId);
        if (c != null && msg != null) {
            synchronized (c) {
                c.msgs.remove(msg);
            }
        }
    }

    public RoomConversation updateRoomConversationInfo(RoomConversation conversation, RoomSlothMsg msg, boolean isRead) {
        if (conversation == null || msg == null) {
            return null;
        }
        conversation.setDigest(msg.getMsgChatType() == MessageType.TEXT || msg.getMsgChatType() == MessageType.REMIND
                ? msg.getContent() : SlothChat.getInstance().getAppContext().getString(com.elnovio.lover.R.string.im_digest_message));
        conversation.setConversationTime(msg.getMsgTime() > 0 ? msg.getMsgTime() : System.currentTimeMillis());
        if (!isRead && msg.getIsSend() == 0) {
            conversation.setUnReadCount(conversation.getUnReadCount() + 1);
        }
        roomConversations.put(conversation.getConversationId(), conversation);
        return conversation;
    }

    public void resetRoomConvUnreadMsgCount(final RoomConversation conversation) {
        if (conversation == null || conversation.getUnReadCount() == 0) {
            return;
        }
        conversation.setUnReadCount(0);
        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                ImDbOpera.getInstance().updateRoomConv(conversation);
                sendRoomConvModifyBroadCast(conversation.getConversationId());
            }
        });
    }

    // ---------------------------------------------------------------- broadcasts

    public Intent gainNewConversationBroadcast(Conversation conversation) {
        return gainNewConversationBroadcast(conversation.getConversationId());
    }

    /** Conversation list changed (type 8005). */
    public Intent gainNewConversationBroadcast(long id) {
        Intent intent = new Intent(SlothChat.getInstance().getConversationUpdateBroAction());
        intent.putExtra(SlothChat.BROADCAST_PARAM_TYPE, 8005);
        intent.putExtra(SlothChat.BROADCAST_PARAM_ID, id);
        return intent;
    }

    /** A conversation's name changed (type 8041). */
    public Intent gainNewConversationNameChange(long id) {
        Intent intent = new Intent(SlothChat.getInstance().getConversationUpdateBroAction());
        intent.putExtra(SlothChat.BROADCAST_PARAM_TYPE, 8041);
        intent.putExtra(SlothChat.BROADCAST_PARAM_ID, id);
        return intent;
    }

    public void updateConvBroadCast() {
        SlothChat.getInstance().sendBroadCast(gainNewConversationBroadcast(1L));
    }

    /** One conversation changed (type 8043). */
    public void sendConvModifyBroadCast(long id) {
        Intent intent = new Intent(SlothChat.getInstance().getConversationUpdateBroAction());
        intent.putExtra(SlothChat.BROADCAST_PARAM_TYPE, 8043);
        intent.putExtra(SlothChat.BROADCAST_PARAM_ID, id);
        SlothChat.getInstance().sendBroadCast(intent);
    }

    /** One room conversation changed (type 11000). */
    public void sendRoomConvModifyBroadCast(long id) {
        Intent intent = new Intent(SlothChat.getInstance().getRoomConversationUpdateBroAction());
        intent.putExtra(SlothChat.BROADCAST_PARAM_TYPE, 11000);
        intent.putExtra(SlothChat.BROADCAST_PARAM_ID, id);
        SlothChat.getInstance().sendBroadCast(intent);
    }
}
