package com.elnovio.im.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elnovio.im.chat.ManagerContact;
import com.elnovio.im.chat.ManagerConversation;
import com.elnovio.im.chat.SlothChat;

import logging.Logger;
import util.UiUtils;

/**
 * The IM conversation list, now shown by Flutter; its broadcast receiver keeps the lists current.
 */
public class IMFragment {

    /**
     * 功能描述 :IM界面UI层-->广播通知
     */
    public static class ConversationUpdateReceiver extends BroadcastReceiver {

        private Runnable conversationUpdateTask;
        private Runnable contactUpdateTask;
        private Runnable specialTask;

        public void setUpdateCallback(Runnable task) {
            this.conversationUpdateTask = task;
        }

        public void setRefreshCallback(Runnable task) {
            this.contactUpdateTask = task;
        }

        public void setVideoCallCallback(Runnable task) {
            this.specialTask = task;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            try {
                // Missing extras give 0, so a broadcast without type or id fails the check below.
                int type = intent.getIntExtra("type", 0);
                long id = intent.getLongExtra("id", 0L);
                Logger.debug("sloth, UI进程会话界面接收到会话更新广播--： type " + " " + type + "--id为： " + id);
                // Codes 991188 and 6666 reach their branches only when id is 0 or negative. With a
                // positive id they fall into the switch default and are ignored.
                if (type > 0 && id > 0) {
                    switch (type) {
                        case 8005:
                        case 8007:
                        case 8013:
                        case 8041:
                        case 8043:
                        case 9060:
                        case 9082:
                            if (null != conversationUpdateTask) {
                                UiUtils.post(conversationUpdateTask);
                            }
                            break;
                        // 更新群缓存和会话
                        case 9040:
                        case 9052:
                            // Both caches are updated off the main thread first, and the list refresh
                            // is posted afterwards so it sees the new data.
                            SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
                                @Override
                                public void run() {
                                    ManagerContact.getInstance().updateOneTroopCache(id);
                                    ManagerConversation.getInstance().updateOneConversation(id, true);
                                    UiUtils.post(conversationUpdateTask);
                                }
                            });
                            break;
                        case 9010://删除好友
                            // Runs directly on the receiving thread before the refresh is posted.
                            ManagerContact.getInstance().removeFriend(id);
                            if (null != conversationUpdateTask) {
                                UiUtils.post(conversationUpdateTask);
                            }
                            break;
                        // 分组的删除或增加
                        case 9022:
                        case 9024:
                        case 9074:
                            // Only the friend groups are refreshed. No conversation task is posted for
                            // these codes.
                            ManagerContact.getInstance().updateFriendGroup();
                            break;
                        case 9021:
                            // The extras are read here, before posting, so the runnable uses fixed
                            // values.
                            String msgId = intent.getStringExtra("msgid");
                            String topicId = intent.getStringExtra("topicid");
                            int topicType = intent.getIntExtra("topictype", 0);
                            UiUtils.post(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.debug("sloth---------------imFragment撤回一条消息");
                                    ManagerConversation.getInstance().deleSlothMsgInCache(msgId, id, topicId, topicType);
                                }
                            });
                            // 撤回不刷新表
                            return;
                        case 1000:
                            UiUtils.post(contactUpdateTask);
                            break;
                        case 8025:
                        case 8035:
                        case 9058:
                            // Forwards the same type and id to the chat screen first, then drops the
                            // cached conversation so the refresh rebuilds it.
                            Intent intent22 = new Intent(SlothChat.getInstance().getImChatActivityBroAction())
                                    .putExtra("type", type)
                                    .putExtra("id", id);

                            SlothChat.getInstance().sendBroadCast(intent22);
                            // 清除会话缓存；

                            ManagerConversation.getInstance().clearCacheConversation(id);
                            if (null != conversationUpdateTask) {
                                UiUtils.post(conversationUpdateTask);
                            }
                            break;
                        default:
                            break;
                    }
                } else if (type == 991188) {
                    if (specialTask != null) {
                        UiUtils.post(specialTask);
                    }
                } else if (type == 6666) {
                    if (null != conversationUpdateTask) {
                        UiUtils.post(conversationUpdateTask);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
