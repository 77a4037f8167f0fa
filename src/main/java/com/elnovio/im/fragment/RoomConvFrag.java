package com.elnovio.im.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elnovio.im.chat.ManagerConversation;

import logging.Logger;
import app.util.StringUtils;
import util.UiUtils;

/**
 * The room conversation list, now shown by Flutter; its broadcast receiver keeps the list current.
 */
public class RoomConvFrag {

    /**
     * 功能描述 :Room会话界面-->广播通知
     */
    public static class RoomConversationUpdateReceiver extends BroadcastReceiver {

        private Runnable roomUpdateTask;
        private Runnable roomDeleteTask;

        public void setUpdateCallback(Runnable task) {
            this.roomUpdateTask = task;
        }

        public void setRefreshCallback(Runnable task) {
            this.roomDeleteTask = task;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            try {
                int type = intent.getIntExtra("type", 0);
                long id = intent.getLongExtra("id", 0L);
                Logger.debug("sloth, Room会话界面接收到会话更新广播--： type " + " " + type + "--id为： " + id);
                if (type > 0 && id > 0) {
                    switch (type) {

                        case 11000:
                            if (null != roomUpdateTask) {
                                UiUtils.post(roomUpdateTask);
                            }
                            break;
                        case 11013:
                            if (null != roomDeleteTask) {
                                UiUtils.post(roomDeleteTask);
                            }
                            break;
                        case 7021://撤回会话消息
                            String roomMsgId = intent.getStringExtra("msgid");
                            // A null or empty msgid skips the cache removal, but the delete task is
                            // still posted.
                            if (StringUtils.isNotEmpty(roomMsgId)) {
                                ManagerConversation.getInstance().deleRoomSlothMsgInCache(roomMsgId, id);
                            }
                            UiUtils.post(roomDeleteTask);
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
