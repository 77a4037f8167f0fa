package com.elnovio.im.table;

import com.elnovio.im.chat.ImDbOpera;
import com.elnovio.im.chat.ManagerConversation;
import com.elnovio.im.chat.SlothChat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One conversation of the conversation list (table CONVERSATION): with a friend, stranger or
 * troop. msgType is the peer's user type; reserve2 the peer's anchor type. msgs holds the
 * messages loaded for the open chat, oldest first.
 */
public class Conversation {

    public interface OnLoadFinish {
        void onFailed();

        void onSucceed(Object result);
    }

    private Long id;
    private long conversationId;
    private String convName;
    private String convHeadicon;
    private int isTroop;
    private int isTop;
    private int msgType;
    private String draft;
    private String digest;
    private int unReadCount;
    private Long conversationTime;
    private int reserve1;
    private int reserve2;
    private String reserve3;
    public transient ArrayList<SlothMsg> msgs = new ArrayList<>();

    public Conversation() {
    }

    /** Loads the newest size messages into msgs on the database pool; answers msgs. */
    public void initSlothMsg(final int size, final OnLoadFinish onLoadFinish) {
        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    List<SlothMsg> list = ImDbOpera.getInstance().loadSlothMsgs(conversationId, Long.MAX_VALUE, size);
                    synchronized (Conversation.this) {
                        // a message that came in while the page was read stays after it
                        Set<String> read = new HashSet<>();
                        for (SlothMsg msg : list) {
                            read.add(msg.getMsgUniqueId());
                        }
                        Long newest = list.isEmpty() ? null : list.get(list.size() - 1).getMsgTime();
                        List<SlothMsg> arrived = new ArrayList<>();
                        for (SlothMsg msg : msgs) {
                            boolean later = newest == null || (msg.getMsgTime() != null && msg.getMsgTime() >= newest);
                            if (later && !read.contains(msg.getMsgUniqueId())) {
                                arrived.add(msg);
                            }
                        }
                        msgs.clear();
                        msgs.addAll(list);
                        msgs.addAll(arrived);
                    }
                    ManagerConversation.getInstance().cacheMessages(list);
                    onLoadFinish.onSucceed(msgs);
                } catch (Exception e) {
                    e.printStackTrace();
                    onLoadFinish.onFailed();
                }
            }
        });
    }

    /** Loads up to size messages older than time in front of msgs; answers how many came. */
    public void loadMoreMsg(final long time, final int size, final OnLoadFinish onLoadFinish) {
        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    List<SlothMsg> list = ImDbOpera.getInstance().loadSlothMsgs(conversationId, time, size);
                    synchronized (Conversation.this) {
                        msgs.addAll(0, list);
                    }
                    ManagerConversation.getInstance().cacheMessages(list);
                    onLoadFinish.onSucceed(list.size());
                } catch (Exception e) {
                    e.printStackTrace();
                    onLoadFinish.onFailed();
                }
            }
        });
    }

    /** Messages around time (size older ones, that one and size newer ones), oldest first. */
    public void initSearchSlothMsg(final long time, final int size, final OnLoadFinish onLoadFinish) {
        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<SlothMsg> list = new ArrayList<>(ImDbOpera.getInstance().loadSlothMsgs(conversationId, time, size));
                    list.addAll(ImDbOpera.getInstance().loadSlothMsgsFrom(conversationId, time, size + 1));
                    ManagerConversation.getInstance().cacheMessages(list);
                    onLoadFinish.onSucceed(list);
                } catch (Exception e) {
                    e.printStackTrace();
                    onLoadFinish.onFailed();
                }
            }
        });
    }

    /** The next size messages older (older true) or newer than time, oldest first. */
    public void loadMoreSearchMsg(final boolean older, final long time, final int size, final OnLoadFinish onLoadFinish) {
        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<SlothMsg> list = new ArrayList<>(older
                            ? ImDbOpera.getInstance().loadSlothMsgs(conversationId, time, size)
                            : ImDbOpera.getInstance().loadSlothMsgsFrom(conversationId, time + 1, size));
                    ManagerConversation.getInstance().cacheMessages(list);
                    onLoadFinish.onSucceed(list);
                } catch (Exception e) {
                    e.printStackTrace();
                    onLoadFinish.onFailed();
                }
            }
        });
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getConversationId() {
        return conversationId;
    }

    public void setConversationId(long conversationId) {
        this.conversationId = conversationId;
    }

    public String getConvName() {
        return convName;
    }

    public void setConvName(String convName) {
        this.convName = convName;
    }

    public String getConvHeadicon() {
        return convHeadicon;
    }

    public void setConvHeadicon(String convHeadicon) {
        this.convHeadicon = convHeadicon;
    }

    public int getIsTroop() {
        return isTroop;
    }

    public void setIsTroop(int isTroop) {
        this.isTroop = isTroop;
    }

    public int getIsTop() {
        return isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public Long getConversationTime() {
        return conversationTime;
    }

    public void setConversationTime(Long conversationTime) {
        this.conversationTime = conversationTime;
    }

    public int getReserve1() {
        return reserve1;
    }

    public void setReserve1(int reserve1) {
        this.reserve1 = reserve1;
    }

    public int getReserve2() {
        return reserve2;
    }

    public void setReserve2(int reserve2) {
        this.reserve2 = reserve2;
    }

    public String getReserve3() {
        return reserve3;
    }

    public void setReserve3(String reserve3) {
        this.reserve3 = reserve3;
    }

}
