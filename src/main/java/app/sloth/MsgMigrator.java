/*
 * Copies one conversation's messages from a content provider into the local message database under
 * a new conversation id. queryMigrateCount asks the count URI about the old conversation and
 * stores the figure in the static lastCount. migrateMessages then reads the search URI row by row,
 * inserts each row as a SlothMsg and reports progress to the single static ProgressListener, using
 * lastCount as the maximum. Call queryMigrateCount first, or progress is measured against whatever
 * lastCount held before, which is 0 at start. Both methods catch and log exceptions rather than
 * throw them.
 */
package app.sloth;

import logging.Logger;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;

import com.elnovio.im.chat.ImDbOpera;
import com.elnovio.im.chat.ManagerConversation;
import com.elnovio.im.table.Conversation;
import com.elnovio.im.table.SlothMsg;

public abstract class MsgMigrator {
    public final static Uri totalUri = Uri.parse("content://messages.provider.example/msg_total");
    /**
     * A single listener shared by all migrations; it is set through setProgressListener and read
     * after each inserted row.
     */
    private static ProgressListener progressListener;
    public final static Uri searchUri = Uri.parse("content://messages.provider.example/msg_search");
    /**
     * Public and static, so each count query overwrites the maximum for every later migration.
     */
    public static long lastCount = 0;

    /**
     * 统计消息数，用于展示滚动进度条显示
     *
     * @return <0 异常 ； =0 无数据；>0 消息数
     */
    public static long queryMigrateCount(Activity activity, long oldId) {
        // lastCount is cleared first, so a failed or empty query leaves it at 0 rather than at a
        // stale count.
        try {
            lastCount = 0;
            Logger.log("sloth->msg... countMigrateSlothMsg 跨进程获取数据 start ...oldConvId: " + oldId);
            // Uses the same projection and filter as migrateMessages (CONVERSATION_ID equal to
            // oldId as text, MSG_CHAT_TYPE equal to 7001), but against the count URI.
            Cursor cursor = activity.getContentResolver().query(totalUri, new String[]{
                            "_id", "MSG_BIG_TYPE", "MSG_CHAT_TYPE", "IS_TROOP", "IS_SEND", "MSG_STATUS",
                            "CONVERSATION_ID", "TALKER_ID", "MSG_UNIQUE_ID", "IS_DOWNLOAD", "CONTENT", "IMG_PATH",
                            "IS_RE_SEND", "MSG_TIME", "TALKER_NAME", "TOPIC_UUID", "TOPIC_NEW_MSG", "TOPIC_TYPE",
                            "TOPIC_MSG_NUMS", "TOPIC_MEMBERS", "TOPIC_NEW_MSG_NUM", "RESERVE1", "RESERVE2",
                            "LIMIT_TYPE", "LIMIT_TIME", "RESERVE3", "RESERVE4", "COIN_TYPE", "COIN"},
                    "CONVERSATION_ID = ? and MSG_CHAT_TYPE = ?",
                    new String[]{oldId + "", "7001"}, null);
            Logger.log("sloth->msg... countMigrateSlothMsg 跨进程获取数据 start cursor..." + cursor);
            if (cursor != null) {
                // Only the first readable row matters: the value at column index 2 is stored in
                // lastCount and returned, after the cursor is closed. A row whose reads throw is
                // skipped and the next row is tried. For example, a first row holding 250 at index
                // 2 returns 250.
                while (cursor.moveToNext()) {
                    try {
                        int id = cursor.getInt(0);
                        String name = cursor.getString(1);
                        long value = cursor.getLong(2);
                        Logger.log("sloth... countMigrateSlothMsg 跨进程获取数据 id: " + id + " name: " + name + " value: " + value);
                        lastCount = value;
                        cursor.close();
                        return lastCount;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Reached only when no row was read successfully, so the result is 0.
                Logger.log("sloth->msg... countMigrateSlothMsg 跨进程获取数据 end...");
                cursor.close();
                return 0;
            } else {
                // A null cursor falls through to return -1, as does any exception; lastCount is
                // then 0.
                Logger.log("sloth->msg... 跨进程获取数据 cursor is null... ");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("sloth->msg... 跨进程获取数据 exception..." + e.getMessage());
        }
        return -1;
    }

    /**
     * Copies the messages of the old conversation into the local database under the new conversation id.
     */
    public static void migrateMessages(Activity activity, long newId, long oldId) {
        try {
            Logger.log("sloth->msg... 跨进程获取数据 start ...");
            // Projection order matters because the row loop reads each field by column index, so
            // adding, removing or reordering a name here shifts every later getter.
            Cursor cursor = activity.getContentResolver().query(searchUri, new String[]{
                            "_id", "MSG_BIG_TYPE", "MSG_CHAT_TYPE", "IS_TROOP", "IS_SEND", "MSG_STATUS",
                            "CONVERSATION_ID", "TALKER_ID", "MSG_UNIQUE_ID", "IS_DOWNLOAD", "CONTENT", "IMG_PATH",
                            "IS_RE_SEND", "MSG_TIME", "TALKER_NAME", "TOPIC_UUID", "TOPIC_NEW_MSG", "TOPIC_TYPE",
                            "TOPIC_MSG_NUMS", "TOPIC_MEMBERS", "TOPIC_NEW_MSG_NUM", "RESERVE1", "RESERVE2",
                            "LIMIT_TYPE", "LIMIT_TIME", "RESERVE3", "RESERVE4", "COIN_TYPE", "COIN"},
                    "CONVERSATION_ID = ? and MSG_CHAT_TYPE = ?",
                    new String[]{oldId + "", "7001"}, null);
            Logger.log("sloth->msg... 跨进程获取数据 start cursor..." + cursor);
            if (cursor != null) {
                long migratedCount = 0;
                SlothMsg last = null;
                // Each row is handled in its own try, so a row whose read or insert throws is
                // skipped without being counted and without stopping the loop.
                while (cursor.moveToNext()) {
                    try {
                        long id = cursor.getLong(0);
                        int msgBigType = cursor.getInt(1);
                        int msgChatType = cursor.getInt(2);
                        int isTroop = cursor.getInt(3);
                        int isSend = cursor.getInt(4);
                        int msgStatus = cursor.getInt(5);
                        long conversationId = cursor.getLong(6);
                        long talkerId = cursor.getLong(7);
                        String msgUniqueId = cursor.getString(8);
                        int isDownload = cursor.getInt(9);
                        String content = cursor.getString(10);
                        String imgPath = cursor.getString(11);
                        int isReSend = cursor.getInt(12);
                        long msgTime = cursor.getLong(13);
                        String talkerName = cursor.getString(14);
                        String topicUuid = cursor.getString(15);
                        String topicNewMsg = cursor.getString(16);
                        int topicType = cursor.getInt(17);
                        int topicMsgNums = cursor.getInt(18);
                        int topicMembers = cursor.getInt(19);
                        int topicNewMsgNum = cursor.getInt(20);
                        int reserve1 = cursor.getInt(21);
                        int reserve2 = cursor.getInt(22);
                        int limitType = cursor.getInt(23);
                        long limitTime = cursor.getLong(24);
                        int reserve3 = cursor.getInt(25);
                        String reserve4 = cursor.getString(26);
                        int coinType = cursor.getInt(27);
                        int coin = cursor.getInt(28);
                        SlothMsg msg = new SlothMsg();
                        msg.setMsgBigType(msgBigType);
                        msg.setMsgChatType(msgChatType);
                        msg.setIsTroop(isTroop);
                        msg.setIsSend(isSend);
                        msg.setMsgStatus(msgStatus);
                        // Set from the source row first and then overwritten with newId below, so
                        // every inserted message belongs to the new conversation.
                        msg.setConversationId(conversationId);
                        msg.setTalkerId(talkerId);
                        msg.setMsgUniqueId(msgUniqueId);
                        msg.setIsDownload(isDownload);
                        msg.setContent(content);
                        msg.setImgPath(imgPath);
                        msg.setIsReSend(isReSend);
                        msg.setMsgTime(msgTime);
                        msg.setTalkerName(talkerName);
                        msg.setTopicUuid(topicUuid);
                        msg.setTopicNewMsg(topicNewMsg);
                        msg.setTopicType(topicType);
                        msg.setTopicMsgNums(topicMsgNums);
                        msg.setTopicMembers(topicMembers);
                        msg.setTopicNewMsgNum(topicNewMsgNum);
                        msg.setReserve1(reserve1);
                        msg.setReserve2(reserve2);
                        msg.setLimitType(limitType);
                        msg.setLimitTime(limitTime);
                        msg.setReserve3(reserve3);
                        msg.setReserve4(reserve4);
                        msg.setCoin_type(coinType);
                        msg.setCoin(coin);
                        msg.setConversationId(newId);
                        // The insert comes before the counter and the progress update, so
                        // migratedCount counts only rows inserted without an exception.
                        ImDbOpera.getInstance().insertSlothMsg(msg);
                        migratedCount++;
                        // Keeps the newest message, and because of >= a later row that ties on
                        // time replaces an earlier one. For example, times 100, 300, 300 leave the
                        // third row as last.
                        if (last == null || msgTime >= last.getMsgTime()) last = msg;
                        // Reports after every insert: with lastCount 250 the listener sees (250,
                        // 1), (250, 2) and so on. Nothing caps migratedCount at lastCount.
                        if (progressListener != null) progressListener.onProgress(lastCount, migratedCount);
                        Logger.log("sloth... 跨进程获取数据 id: " + id + " content: " + content + " msgTime: " + msgTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Logger.log("sloth->msg... 跨进程获取数据 end...");
                cursor.close();
                // The conversation list shows the new conversation's latest migrated message (unless
                // the conversation already has a later one).
                Conversation conversation = last == null ? null : ManagerConversation.getInstance().getConversation(newId);
                if (conversation != null) {
                    // A missing digest, or a conversation time not later than the last message's
                    // time, triggers the update. For example, a conversation time of 500 against a
                    // last msgTime of 300 keeps the existing digest.
                    if (conversation.getDigest() == null || conversation.getConversationTime() <= last.getMsgTime()) {
                        ManagerConversation.getInstance().updateConversationInfo(conversation, last, true);
                    }
                    // The conversation is saved and broadcast whenever it exists, even if its
                    // digest was left unchanged.
                    ImDbOpera.getInstance().updateConv(conversation);
                    ManagerConversation.getInstance().sendConvModifyBroadCast(newId);
                }
            } else {
                Logger.log("sloth->msg... 跨进程获取数据 cursor is null... ");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("sloth->msg... 跨进程获取数据 exception..." + e.getMessage());
        }
    }

    /**
     * Receives lastCount as maxCount and, as value, the number of rows inserted so far.
     */
    public interface ProgressListener {
        void onProgress(long maxCount, long value);
    }

    /**
     * Replaces any earlier listener for all later migrations; passing null stops progress reports.
     */
    public static void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

}
