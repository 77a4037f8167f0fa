package com.elnovio.im.table;

import com.elnovio.im.chat.ImDbOpera;
import com.elnovio.im.chat.ManagerConversation;
import com.elnovio.im.chat.SlothChat;

import java.util.ArrayList;
import java.util.List;

/**
 * One chat-room conversation (table ROOM_CONVERSATION): the columns of Conversation (it is one, kept
 * in its own table) and msgStatus; conversationId is the room id. msgStatus doubles as the
 * chooser's check mark. msgs holds the loaded room messages, oldest first.
 */
public class RoomConversation extends Conversation {

    private int msgStatus;
    public transient ArrayList<RoomSlothMsg> msgs = new ArrayList<>();

    public RoomConversation() {
    }

    /** Loads the newest size messages into msgs on the database pool; answers msgs. */
    public void initRoomSlothMsg(final int size, final OnLoadFinish onLoadFinish) {
        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    List<RoomSlothMsg> list = ImDbOpera.getInstance().loadRoomSlothMsgs(getConversationId(), Long.MAX_VALUE, size);
                    synchronized (RoomConversation.this) {
                        msgs.clear();
                        msgs.addAll(list);
                    }
                    ManagerConversation.getInstance().cacheRoomMessages(list);
                    onLoadFinish.onSucceed(msgs);
                } catch (Exception e) {
                    e.printStackTrace();
                    onLoadFinish.onFailed();
                }
            }
        });
    }

    /** Loads up to size messages older than time in front of msgs; answers how many came. */
    public void loadMoreRoomMsg(final long time, final int size, final OnLoadFinish onLoadFinish) {
        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    List<RoomSlothMsg> list = ImDbOpera.getInstance().loadRoomSlothMsgs(getConversationId(), time, size);
                    synchronized (RoomConversation.this) {
                        msgs.addAll(0, list);
                    }
                    ManagerConversation.getInstance().cacheRoomMessages(list);
                    onLoadFinish.onSucceed(list.size());
                } catch (Exception e) {
                    e.printStackTrace();
                    onLoadFinish.onFailed();
                }
            }
        });
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }
}
