package com.elnovio.im.chat;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.im.chat.chatbodys.MsgCard;
import com.elnovio.im.chat.chatbodys.MsgFile;
import com.elnovio.im.chat.chatbodys.MsgImage;
import com.elnovio.im.chat.chatbodys.MsgLink;
import com.elnovio.im.chat.chatbodys.MsgLocation;
import com.elnovio.im.chat.chatbodys.MsgRecall;
import com.elnovio.im.chat.chatbodys.MsgRemind;
import com.elnovio.im.chat.chatbodys.MsgText;
import com.elnovio.im.chat.chatbodys.MsgVideo;
import com.elnovio.im.chat.chatbodys.MsgVideoCall;
import com.elnovio.im.chat.chatbodys.MsgVoice;
import com.elnovio.im.chat.chatbodys.MsgVoiceCall;
import com.elnovio.im.chat.chatroombodys.MessageChatRoomBody;
import com.elnovio.im.chat.chatroombodys.RoomMsgImage;
import com.elnovio.im.chat.chatroombodys.RoomMsgLink;
import com.elnovio.im.chat.chatroombodys.RoomMsgRecall;
import com.elnovio.im.chat.chatroombodys.RoomMsgRemind;
import com.elnovio.im.chat.chatroombodys.RoomMsgVideo;
import com.elnovio.im.chat.chatroombodys.RoomMsgVoice;
import com.elnovio.im.table.SlothMsg;
import com.elnovio.lover.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Chat message types (7000 notice .. 7021 recall) and what can be forwarded.
 */
public final class MessageType {
    public static final int REMIND = 7000;
    public static final int TEXT = 7001;
    public static final int IMAGE = 7003;
    public static final int VIDEO = 7005;
    public static final int VOICE = 7007;
    public static final int LOCATION = 7009;
    public static final int LINK = 7011;
    public static final int FILE = 7013;
    public static final int CARD = 7015;
    public static final int VIDEO_CALL = 7017;
    public static final int VOICE_CALL = 7019;
    public static final int RECALL = 7021;

    /** Types a chosen message may be forwarded as (text, image, video, file, link, card). */
    public static final Set<Integer> ALL_FORWARD_TYPES = new HashSet<>(Arrays.asList(TEXT, IMAGE, VIDEO, FILE, LINK, CARD, LOCATION));
    /** Types a room message may be forwarded as (text, image, video, link). */
    public static final Set<Integer> FORWARD_TYPES = new HashSet<>(Arrays.asList(TEXT, IMAGE, VIDEO, LINK));

    private MessageType() {
    }

    /** Whether a chat body goes to a troop. */
    public static boolean isTroopBody(MessageChatBody body) {
        if (body instanceof MsgText) {
            return ((MsgText) body).getIs_troop() == 1;
        }
        if (body instanceof MsgImage) {
            return ((MsgImage) body).getIs_troop() == 1;
        }
        return body != null && body.getReceiver_id() > 0 && ManagerContact.troops.containsKey(body.getReceiver_id());
    }

    /** One line telling what a message is: its text, or the kind of message in brackets. */
    public static String digest(SlothMsg msg) {
        int res;
        switch (msg.getMsgChatType()) {
            case TEXT:
                return msg.getContent() == null ? "" : msg.getContent();
            case REMIND: // a notice row keeps its body's JSON: the words are the body's content
                return msg.gainBody().getContent() == null ? "" : msg.gainBody().getContent();
            case IMAGE: res = R.string.im_digest_image; break;
            case VIDEO: res = R.string.im_digest_video; break;
            case VOICE: res = R.string.im_digest_voice; break;
            case LOCATION: res = R.string.im_digest_location; break;
            case LINK: res = R.string.im_digest_link; break;
            case FILE: res = R.string.im_digest_file; break;
            case CARD: res = R.string.im_digest_card; break;
            case VIDEO_CALL: res = R.string.im_digest_video_call; break;
            case VOICE_CALL: res = R.string.im_digest_voice_call; break;
            case RECALL: res = R.string.im_recall_peer; break;
            default: res = R.string.im_digest_message; break;
        }
        return SlothChat.getInstance().getAppContext().getString(res);
    }

    /** A chat body read from its JSON, as the class of its message_type. */
    public static MessageChatBody parseBody(JSONObject json) {
        Class<? extends MessageChatBody> cls;
        switch (json.getIntValue("message_type")) {
            case TEXT: cls = MsgText.class; break;
            case IMAGE: cls = MsgImage.class; break;
            case VIDEO: cls = MsgVideo.class; break;
            case VOICE: cls = MsgVoice.class; break;
            case LOCATION: cls = MsgLocation.class; break;
            case LINK: cls = MsgLink.class; break;
            case FILE: cls = MsgFile.class; break;
            case CARD: cls = MsgCard.class; break;
            case VIDEO_CALL:
            case 7023: // a room's invite card (play room; 7025 cinema, music, workbench): a video-call signal body
            case 7025: cls = MsgVideoCall.class; break;
            case VOICE_CALL: cls = MsgVoiceCall.class; break;
            case RECALL: cls = MsgRecall.class; break;
            case REMIND: cls = MsgRemind.class; break;
            default: cls = MessageChatBody.class; break;
        }
        return json.toJavaObject(cls);
    }

    /** A room body read from its JSON, as the class of its message_type. */
    public static MessageChatRoomBody parseRoomBody(JSONObject json) {
        Class<? extends MessageChatRoomBody> cls;
        switch (json.getIntValue("message_type")) {
            case IMAGE: cls = RoomMsgImage.class; break;
            case VIDEO: cls = RoomMsgVideo.class; break;
            case VOICE: cls = RoomMsgVoice.class; break;
            case LINK: cls = RoomMsgLink.class; break;
            case RECALL: cls = RoomMsgRecall.class; break;
            case REMIND: cls = RoomMsgRemind.class; break;
            default: cls = MessageChatRoomBody.class; break;
        }
        return json.toJavaObject(cls);
    }

    /** Text of the notification for a change the server pushed (8003 .. 8017). */
    public static String pushText(int type) {
        int res;
        switch (type) {
            case 8003: res = R.string.im_push_friend_request; break;
            case 8007: res = R.string.im_push_friend_agreed; break;
            case 8009: res = R.string.im_push_friend_refused; break;
            case 8011: res = R.string.im_push_troop_request; break;
            case 8013: res = R.string.im_push_troop_joined; break;
            case 8017: res = R.string.im_push_troop_refused; break;
            default: res = R.string.im_digest_message; break;
        }
        return SlothChat.getInstance().getAppContext().getString(res);
    }
}
