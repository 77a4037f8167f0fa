package com.elnovio.im.chat.chatbodys;

import com.elnovio.im.chat.MessageChatBody;
import com.elnovio.im.chat.MessageFileBody;

/**
 * Voice message (7007): length in seconds, isListened 1 once played.
 */
public class MsgVoice extends MessageFileBody {

    private int length;
    private int isListened;

    public MsgVoice() {
        setMessage_type(7007);
    }


    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getIsListened() {
        return isListened;
    }

    public void setIsListened(int isListened) {
        this.isListened = isListened;
    }
}
