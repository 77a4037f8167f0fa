package com.elnovio.im.chat.chatroombodys;

import com.alibaba.fastjson.JSON;
import com.elnovio.im.chat.MessageChatBody;
import com.elnovio.im.table.RoomSlothMsg;

/**
 * Body of a chat-room message: a chat body addressed to a room (room_id). A plain text message
 * (7001) is this class itself.
 */
public class MessageChatRoomBody extends MessageChatBody {

    public long room_id;

    public MessageChatRoomBody() {
        setMessage_type(7001);
    }

    /** The body of a stored row: text and notices from CONTENT, images from the columns, others from their JSON. */
    public static MessageChatRoomBody fromRow(RoomSlothMsg row) {
        MessageChatRoomBody body;
        switch (row.getMsgChatType()) {
            case 7003: {
                RoomMsgImage image = new RoomMsgImage();
                image.setLocal_url(row.getContent());
                image.setRemote_url(row.getImgPath());
                image.setWidth(row.getReserve1());
                image.setHeight(row.getReserve2());
                image.setImage_type(row.getReserve3());
                body = image;
                break;
            }
            case 7005:
                body = JSON.parseObject(row.getContent(), RoomMsgVideo.class);
                break;
            case 7007:
                body = JSON.parseObject(row.getContent(), RoomMsgVoice.class);
                break;
            case 7011:
                body = JSON.parseObject(row.getContent(), RoomMsgLink.class);
                break;
            case 7021:
                body = JSON.parseObject(row.getContent(), RoomMsgRecall.class);
                break;
            case 7000:
                body = new RoomMsgRemind();
                body.setContent(row.getContent());
                break;
            default:
                body = new MessageChatRoomBody();
                body.setMessage_type(row.getMsgChatType());
                body.setContent(row.getContent());
                break;
        }
        if (body == null) {
            return null;
        }
        if (body.getUuid() == null || row.getMsgChatType() == 7003 || row.getMsgChatType() == 7000 || row.getMsgChatType() == 7001) {
            body.setUuid(row.getMsgUniqueId());
        }
        body.setRoom_id(row.getConversationId());
        body.setSender_id(row.getTalkerId());
        return body;
    }

    public long getRoom_id() {
        return room_id;
    }

    public void setRoom_id(long room_id) {
        this.room_id = room_id;
    }
}
