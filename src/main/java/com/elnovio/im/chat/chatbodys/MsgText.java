package com.elnovio.im.chat.chatbodys;

import com.elnovio.im.chat.MessageChatBody;

/**
 * Text message (7001).
 */
public class MsgText extends MessageChatBody {

    private int is_troop;

    public MsgText() {
        setMessage_type(7001);
    }


    public int getIs_troop() {
        return is_troop;
    }

    public void setIs_troop(int is_troop) {
        this.is_troop = is_troop;
    }
}
