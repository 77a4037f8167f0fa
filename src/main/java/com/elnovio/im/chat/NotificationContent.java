package com.elnovio.im.chat;

import android.content.Intent;

import com.elnovio.lover.R;

/**
 * What one chat notification shows (id, title, text, time, icon) and the broadcast its tap sends.
 */
public class NotificationContent {
    private final int id;
    private final String title;
    private final String content;
    private final Intent intent;
    private final long time;

    public NotificationContent(int id, String title, String content, Intent intent, long time) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.intent = intent;
        this.time = time;
    }

    /** Tap of a message notification: SlothGetAsyncNotifiBroRecv opens the chat (type 8007). */
    public static Intent openConversationIntent(long conversationId) {
        Intent intent = new Intent(SlothChat.getInstance().getAppContext(), SlothGetAsyncNotifiBroRecv.class);
        intent.putExtra("type", 8007);
        intent.putExtra("receiverId", conversationId);
        return intent;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public Intent getIntent() {
        return intent;
    }

    public long getTime() {
        return time;
    }

    public int getSmallIcon() {
        return R.mipmap.k;
    }

    /** Notifications of one conversation share a tag, so a newer one replaces the older. */
    public String gainTag() {
        return "sloth_" + id;
    }
}
