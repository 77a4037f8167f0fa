package com.elnovio.im.chat.chatroombodys;

import android.media.MediaMetadataRetriever;

import com.elnovio.im.chat.SlothChat;
import com.elnovio.im.table.RoomSlothMsg;

/**
 * Builds the room messages this user sends: text, image, voice, video, link and recall.
 */
public class RoomSlothMsgFactory {

    public interface OnVideoMsgCreated {
        void onSucceed(RoomSlothMsg slothMsg, String coverPath);
    }

    private static RoomSlothMsg outgoing(MessageChatRoomBody body, long roomId) {
        body.setRoom_id(roomId);
        body.setSender_id(SlothChat.getInstance().getUserId());
        body.setNickname(SlothChat.getInstance().getUserNickname());
        body.setHeadicon(SlothChat.getInstance().getUserAvatar());
        RoomSlothMsg msg = new RoomSlothMsg();
        msg.allotBody(body);
        msg.setIsSend(1);
        msg.setMsgStatus(0);
        msg.setTalkerId(SlothChat.getInstance().getUserId());
        msg.setTalkerName(SlothChat.getInstance().getUserNickname());
        msg.setTalkerHeadicon(SlothChat.getInstance().getUserAvatar());
        return msg;
    }

    public static RoomSlothMsg createRoomTextMsg(String text, long roomId) {
        MessageChatRoomBody body = new MessageChatRoomBody();
        body.setContent(text);
        return outgoing(body, roomId);
    }

    /** Image waiting for upload: the local path is in CONTENT, isDownload 1. */
    public static RoomSlothMsg createRoomImageMsg(String remoteUrl, long roomId, String localPath, int imageType) {
        RoomMsgImage body = new RoomMsgImage();
        body.setRemote_url(remoteUrl);
        body.setLocal_url(localPath);
        body.setImage_type(imageType);
        RoomSlothMsg msg = outgoing(body, roomId);
        msg.setIsDownload(1);
        return msg;
    }

    public static RoomSlothMsg createRoomVoiceMsg(String remoteUrl, long roomId, int length, String localPath) {
        RoomMsgVoice body = new RoomMsgVoice();
        body.setRemote_url(remoteUrl);
        body.setLocal_url(localPath);
        body.setLength(length);
        body.setIsListened(1);
        RoomSlothMsg msg = outgoing(body, roomId);
        msg.setIsDownload(1);
        return msg;
    }

    /** Video message (isLocal 1: a file of this device); its length is read from the file, then the callback gets it. */
    public static void createSendVideoSlothMsg(String path, long roomId, int isLocal, long size, int width, int height,
                                               OnVideoMsgCreated callback) {
        RoomMsgVideo body = new RoomMsgVideo();
        body.setLocal_url(path);
        body.setFile_size(size);
        body.setWidth(width);
        body.setHeight(height);
        body.setVideo_type(isLocal);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            body.setLength(duration == null ? 0 : (int) (Long.parseLong(duration) / 1000));
        } catch (Exception e) {
            body.setLength(0);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        RoomSlothMsg msg = outgoing(body, roomId);
        msg.setIsDownload(1);
        callback.onSucceed(msg, null);
    }

    public static RoomSlothMsg createSendRecallMsg(long roomId, String content, long msgTime, String targetUuid) {
        RoomMsgRecall body = new RoomMsgRecall();
        body.setContent(content);
        body.setRecall_uuid(targetUuid);
        body.setRecall_time(msgTime);
        return outgoing(body, roomId);
    }

    public static RoomSlothMsg createSendLinkMsg(String title, long roomId, int linkType, String cover, String url,
                                                 String desc, long linkId) {
        RoomMsgLink body = new RoomMsgLink();
        body.setTitle(title);
        body.setLink_type(linkType);
        body.setCover(cover);
        body.setLink_url(url);
        body.setContent(desc);
        body.setLink_id(linkId);
        return outgoing(body, roomId);
    }
}
