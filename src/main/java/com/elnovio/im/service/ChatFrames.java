package com.elnovio.im.service;

/**
 * Type codes of the chat connection's frames (JSON text frames on ChatConfig.getChatDomain()).
 * <ul>
 * <li>LOGIN: {type, client_user_id, session, nickname, headicon, device_channel, device_token,
 * device_lang}; answer {type, error, version_id} (error 0 ok).</li>
 * <li>CHAT / SIGNAL: {type, uuid, receiver_id, message_type, is_troop, body}; body is the chat body
 * JSON, AES-encrypted with ChatConfig.CHAT_AES_KEY. Delivered as {type, uuid, sender_id, body}.</li>
 * <li>ACK: {type, uuid, error} for each sent message (error 3001: too old to recall).</li>
 * <li>Get requests: {type, uuid, body} with the request body's type; the answer has the same type
 * and uuid and an encrypted body; pushes of the server come as {type, push:1, body}.</li>
 * <li>Room messages: the room body's plain JSON (it has room_id), relayed to the room.</li>
 * <li>Room frames (ChatRoomManager, types 5001-5133): {type, b_type, room_id, ...} in plain JSON,
 * handed to the app as they come (onJsonMsg), even when they carry a message_type.</li>
 * <li>CUSTOM: {type, content}, the app's custom data (the partner's settings and current data) as
 * JSON text, relayed to the partner; delivered as {type, sender_id, content} and handed to the app as
 * it comes (onJsonMsg).</li>
 * <li>KICKED: the same user logged in elsewhere.</li>
 * </ul>
 */
public final class ChatFrames {
    public static final int LOGIN = 9000;
    public static final int CHAT = 9059;
    public static final int ACK = 9060;
    public static final int SIGNAL = 9071;
    public static final int CUSTOM = 9080;
    public static final int KICKED = 9098;

    private ChatFrames() {
    }

    public static boolean isRoomFrame(int type) {
        return type >= 5001 && type <= 5133;
    }
}
