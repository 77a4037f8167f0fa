package com.elnovio.im.chat.chatbodys;

import com.elnovio.im.chat.MessageChatBody;

/**
 * Card message (7015): a user recommended to the peer.
 */
public class MsgCard extends MessageChatBody {

    private long card_user_id;
    private String card_name;
    private String card_headicon;
    private int card_type;

    public MsgCard() {
        setMessage_type(7015);
    }


    public long getCard_user_id() {
        return card_user_id;
    }

    public void setCard_user_id(long card_user_id) {
        this.card_user_id = card_user_id;
    }

    public String getCard_name() {
        return card_name;
    }

    public void setCard_name(String card_name) {
        this.card_name = card_name;
    }

    public String getCard_headicon() {
        return card_headicon;
    }

    public void setCard_headicon(String card_headicon) {
        this.card_headicon = card_headicon;
    }

    public int getCard_type() {
        return card_type;
    }

    public void setCard_type(int card_type) {
        this.card_type = card_type;
    }
}
