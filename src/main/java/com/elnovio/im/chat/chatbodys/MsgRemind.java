package com.elnovio.im.chat.chatbodys;

import com.elnovio.im.chat.MessageChatBody;

/**
 * Notice shown in the chat (7000); never sent.
 */
public class MsgRemind extends MessageChatBody {

    private long room_id;

    public MsgRemind() {
        setMessage_type(7000);
    }


    public long getRoom_id() {
        return room_id;
    }

    public void setRoom_id(long room_id) {
        this.room_id = room_id;
    }
}
