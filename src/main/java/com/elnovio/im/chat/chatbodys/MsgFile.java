package com.elnovio.im.chat.chatbodys;

import com.elnovio.im.chat.MessageChatBody;
import com.elnovio.im.chat.MessageFileBody;

/**
 * File message (7013).
 */
public class MsgFile extends MessageFileBody {



    public MsgFile() {
        setMessage_type(7013);
    }


}
