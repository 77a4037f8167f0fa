package com.elnovio.im.table;

import android.content.Intent;
import android.os.Parcel;

import com.elnovio.im.chat.MessageChatBody;
import com.elnovio.im.chat.SlothChat;
import com.elnovio.im.chat.chatroombodys.MessageChatRoomBody;
import com.elnovio.im.chat.chatroombodys.RoomMsgImage;

/**
 * One room chat message row (table ROOM_SLOTH_MSG): the columns of SlothMsg (it is one, kept in its
 * own table); the conversation is the room (room_id). The body travels as JSON; allotBody fills the columns
 * from it: text in CONTENT, image local path in CONTENT, remote url in IMG_PATH and
 * width/height/type in RESERVE1..3, any other type its body JSON in CONTENT.
 */
public class RoomSlothMsg extends SlothMsg {

    public RoomSlothMsg() {
    }

    /**
     * Takes the body and fills the columns from it as SlothMsg does; the conversation is the body's room.
     */
    @Override
    public void allotBody(MessageChatBody msgChatBody) {
        super.allotBody(msgChatBody);
        if (msgChatBody == null) {
            return;
        }
        setIsTroop(0);
        if (msgChatBody instanceof MessageChatRoomBody) {
            setConversationId(((MessageChatRoomBody) msgChatBody).getRoom_id());
        }
        if (getMsgChatType() == 7001 || getMsgChatType() == 7000) {
            setContent(msgChatBody.getContent());
        } else if (msgChatBody instanceof RoomMsgImage) {
            RoomMsgImage image = (RoomMsgImage) msgChatBody;
            setContent(image.getLocal_url());
            setImgPath(image.getRemote_url());
            setReserve1(image.getWidth());
            setReserve2(image.getHeight());
            setReserve3(image.getImage_type());
        }
    }

    /** The body; for a row read from the database it is rebuilt from the columns on first use. */
    @Override
    public MessageChatBody gainBody() {
        if (body == null && getMsgChatType() != 0) {
            body = MessageChatRoomBody.fromRow(this);
        }
        return body;
    }

    /** Broadcast telling an open room chat and the room list that this message arrived. */
    @Override
    public Intent gainSlothMsgBroadCast() {
        Intent intent = super.gainSlothMsgBroadCast();
        intent.setAction(SlothChat.getInstance().getRoomSlothMsgRecvBroAction());
        return intent;
    }

    protected RoomSlothMsg(Parcel in) {
        super(in);
    }

    public static final Creator<RoomSlothMsg> CREATOR = new Creator<RoomSlothMsg>() {
        @Override
        public RoomSlothMsg createFromParcel(Parcel in) {
            return new RoomSlothMsg(in);
        }

        @Override
        public RoomSlothMsg[] newArray(int size) {
            return new RoomSlothMsg[size];
        }
    };
}
