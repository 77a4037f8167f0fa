package com.elnovio.im.chat;

import com.alibaba.fastjson.JSON;
import com.elnovio.im.chat.chatbodys.MsgImage;
import com.elnovio.im.chat.chatbodys.MsgLink;
import com.elnovio.im.chat.chatbodys.MsgRecall;
import com.elnovio.im.chat.chatbodys.MsgText;
import com.elnovio.im.chat.chatbodys.MsgVideo;
import com.elnovio.im.chat.chatbodys.MsgVideoCall;
import com.elnovio.im.chat.chatbodys.MsgVoice;
import com.elnovio.im.chat.chatbodys.MsgVoiceCall;
import com.elnovio.im.chat.chatbodys.MsgFile;
import com.elnovio.im.chat.chatroombodys.MessageChatRoomBody;
import com.elnovio.im.chat.chatroombodys.RoomMsgImage;
import com.elnovio.im.chat.chatroombodys.RoomMsgLink;
import com.elnovio.im.chat.chatroombodys.RoomMsgVideo;
import com.elnovio.im.chat.chatroombodys.RoomMsgVoice;
import com.elnovio.im.table.RoomSlothMsg;
import com.elnovio.im.table.SlothMsg;

import java.util.UUID;

/**
 * Builds the messages this user sends: text, link, image, voice, video, file, recall, forwarded
 * copies and the call-busy notices.
 */
public class SlothMsgFactory {

    public interface OnVideoMsgCreated {
        void onSucceed(SlothMsg slothMsg, String coverPath);
    }

    private static SlothMsg outgoing(MessageChatBody body, long receiverId) {
        body.setSender_id(SlothChat.getInstance().getUserId());
        body.setReceiver_id(receiverId);
        SlothMsg msg = new SlothMsg();
        msg.allotBody(body);
        msg.setIsSend(1);
        msg.setMsgStatus(0);
        msg.setTalkerName(SlothChat.getInstance().getUserNickname());
        msg.setTalkerHeadicon(SlothChat.getInstance().getUserAvatar());
        return msg;
    }

    private static int troopFlag(long receiverId) {
        return ManagerContact.troops.containsKey(receiverId) ? 1 : 0;
    }

    /** Text to a friend, stranger (isGreeting 1) or troop. */
    public static SlothMsg createSendTextSlothMsg(long receiverId, String text, int isGreeting) {
        MsgText body = new MsgText();
        body.setContent(text);
        body.setIs_troop(troopFlag(receiverId));
        return outgoing(body, receiverId);
    }

    /** Link message; flag marks a greeting to a non-friend or a troop target. */
    public static SlothMsg createSendLinkMsg(long receiverId, String title, int flag, int linkType, String cover,
                                             String linkUrl, String content, long linkId) {
        MsgLink body = new MsgLink();
        body.setTitle(title);
        body.setLink_type(linkType);
        body.setCover(cover);
        body.setLink_url(linkUrl);
        body.setContent(content);
        body.setLink_id(linkId);
        return outgoing(body, receiverId);
    }

    public static SlothMsg createSendImageMsg(long receiverId, String localPath, int width, int height, int imageType) {
        MsgImage body = new MsgImage();
        body.setLocal_url(localPath);
        body.setWidth(width);
        body.setHeight(height);
        body.setImage_type(imageType);
        body.setIs_troop(troopFlag(receiverId));
        SlothMsg msg = outgoing(body, receiverId);
        msg.setIsDownload(1);
        return msg;
    }

    public static SlothMsg createSendVoiceMsg(long receiverId, String localPath, int length) {
        MsgVoice body = new MsgVoice();
        body.setLocal_url(localPath);
        body.setLength(length);
        body.setIsListened(1);
        SlothMsg msg = outgoing(body, receiverId);
        msg.setIsDownload(1);
        return msg;
    }

    public static SlothMsg createSendVideoMsg(long receiverId, String localPath, String coverPath, int width, int height, int length) {
        MsgVideo body = new MsgVideo();
        body.setLocal_url(localPath);
        body.setLocal_thumbnail_url(coverPath);
        body.setWidth(width);
        body.setHeight(height);
        body.setLength(length);
        SlothMsg msg = outgoing(body, receiverId);
        msg.setIsDownload(1);
        return msg;
    }

    public static SlothMsg createSendFileMsg(long receiverId, String localPath, String fileName, long size) {
        MsgFile body = new MsgFile();
        body.setLocal_url(localPath);
        body.setFilename(fileName);
        body.setFile_size(size);
        SlothMsg msg = outgoing(body, receiverId);
        msg.setIsDownload(1);
        return msg;
    }

    /** Recall of the message targetUuid (sent at msgTime) in a conversation. */
    public static SlothMsg createSendRecallMsg(long receiverId, String content, long msgTime, String targetUuid) {
        MsgRecall body = new MsgRecall();
        body.setContent(content);
        body.setRecall_uuid(targetUuid);
        body.setRecall_time(msgTime);
        return outgoing(body, receiverId);
    }

    /** Notice sent to a caller when this user is busy (call type 7017 video / 7019 voice). */
    public static SlothMsg createSendBusyCallMsg(long receiverId, String text, int callType, int businessType) {
        MsgVoiceCall body = callType == 7017 ? new MsgVideoCall() : new MsgVoiceCall();
        body.setType(9059);
        body.setSignal_type(180);
        body.setBusiness_type(businessType);
        body.setContent(text);
        SlothMsg msg = outgoing(body, receiverId);
        msg.setMsgStatus(0);
        return msg;
    }

    /** Local record of a call this user could not take. */
    public static SlothMsg createReceiveFailedCallMsg(long conversationId, String text, int callType) {
        MsgVoiceCall body = callType == 7017 ? new MsgVideoCall() : new MsgVoiceCall();
        body.setType(9059);
        body.setSignal_type(180);
        body.setContent(text);
        body.setSender_id(conversationId);
        body.setReceiver_id(SlothChat.getInstance().getUserId());
        SlothMsg msg = new SlothMsg();
        msg.allotBody(body);
        msg.setConversationId(conversationId);
        msg.setIsSend(0);
        msg.setMsgStatus(1);
        return msg;
    }

    /** A copy of a chat message for another friend (kind 0) or troop (kind 1). */
    public static SlothMsg createSendSlothMsg(SlothMsg source, long targetId, int kind) {
        MessageChatBody body = source.gainBody();
        if (body == null) {
            return null;
        }
        MessageChatBody copy = JSON.parseObject(JSON.toJSONString(body), body.getClass());
        copy.setUuid(UUID.randomUUID().toString());
        if (copy instanceof MsgText) ((MsgText) copy).setIs_troop(kind == 1 ? 1 : 0);
        if (copy instanceof MsgImage) ((MsgImage) copy).setIs_troop(kind == 1 ? 1 : 0);
        SlothMsg msg = outgoing(copy, targetId);
        msg.setIsDownload(source.getIsDownload() == 0 ? 0 : 5);
        return msg;
    }

    /** A room message forwarded to a friend (kind 0) or troop (kind 1). */
    public static SlothMsg createSendSlothMsg(RoomSlothMsg source, long targetId, int kind) {
        MessageChatBody body = source.gainBody();
        if (body == null) {
            return null;
        }
        MessageChatBody chat;
        if (body instanceof RoomMsgImage) {
            RoomMsgImage r = (RoomMsgImage) body;
            MsgImage image = new MsgImage();
            image.setLocal_url(r.getLocal_url());
            image.setRemote_url(r.getRemote_url());
            image.setWidth(r.getWidth());
            image.setHeight(r.getHeight());
            image.setIs_troop(kind == 1 ? 1 : 0);
            chat = image;
        } else if (body instanceof RoomMsgVideo) {
            RoomMsgVideo r = (RoomMsgVideo) body;
            MsgVideo video = new MsgVideo();
            video.setContent(r.getContent());
            video.setRemote_url(r.getRemote_url());
            video.setLocal_url(r.getLocal_url());
            video.setWidth(r.getWidth());
            video.setHeight(r.getHeight());
            video.setLength(r.getLength());
            chat = video;
        } else if (body instanceof RoomMsgVoice) {
            RoomMsgVoice r = (RoomMsgVoice) body;
            MsgVoice voice = new MsgVoice();
            voice.setRemote_url(r.getRemote_url());
            voice.setLocal_url(r.getLocal_url());
            voice.setLength(r.getLength());
            chat = voice;
        } else if (body instanceof RoomMsgLink) {
            RoomMsgLink r = (RoomMsgLink) body;
            MsgLink link = new MsgLink();
            link.setTitle(r.getTitle());
            link.setContent(r.getContent());
            link.setLink_type(r.getLink_type());
            link.setLink_url(r.getLink_url());
            link.setLink_id(r.getLink_id());
            link.setShort_url(r.getShort_url());
            chat = link;
        } else if (body.getMessage_type() == MessageType.TEXT) {
            MsgText text = new MsgText();
            text.setContent(body.getContent());
            text.setIs_troop(kind == 1 ? 1 : 0);
            chat = text;
        } else {
            return null;
        }
        SlothMsg msg = outgoing(chat, targetId);
        msg.setIsDownload(5);
        return msg;
    }

    /** A chat message forwarded into a room. */
    public static RoomSlothMsg createSendRoomSlothMsg(SlothMsg source, long roomId) {
        MessageChatBody body = source.gainBody();
        if (body == null) {
            return null;
        }
        MessageChatRoomBody room;
        if (body instanceof MsgImage) {
            MsgImage s = (MsgImage) body;
            RoomMsgImage image = new RoomMsgImage();
            image.setRemote_url(s.getRemote_url());
            image.setLocal_url(s.getLocal_url());
            image.setWidth(s.getWidth());
            image.setHeight(s.getHeight());
            room = image;
        } else if (body instanceof MsgLink) {
            MsgLink s = (MsgLink) body;
            RoomMsgLink link = new RoomMsgLink();
            link.setTitle(s.getTitle());
            link.setLink_type(s.getLink_type());
            link.setLink_url(s.getLink_url());
            link.setLink_id(s.getLink_id());
            room = link;
        } else {
            room = new MessageChatRoomBody();
        }
        room.setContent(body instanceof MsgText ? ((MsgText) body).getContent() : body.getContent());
        room.setRoom_id(roomId);
        room.setSender_id(SlothChat.getInstance().getUserId());
        RoomSlothMsg msg = new RoomSlothMsg();
        msg.allotBody(room);
        msg.setIsSend(1);
        msg.setMsgStatus(0);
        msg.setTalkerId(SlothChat.getInstance().getUserId());
        msg.setTalkerName(SlothChat.getInstance().getUserNickname());
        msg.setTalkerHeadicon(SlothChat.getInstance().getUserAvatar());
        return msg;
    }
}
