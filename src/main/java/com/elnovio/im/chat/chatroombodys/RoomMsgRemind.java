package com.elnovio.im.chat.chatroombodys;

/**
 * Notice shown in a room chat (7000); never sent.
 */
public class RoomMsgRemind extends MessageChatRoomBody {



    public RoomMsgRemind() {
        setMessage_type(7000);
    }

}
