/*
 * Carries a chat message's payload and its per-message state. jsonToMessageChatBody rebuilds a
 * typed body from a stored database row and hands it back to that row. allotBody sets the body
 * directly and copies its uuid as the message id. The body can be serialised to JSON or, through
 * its websocket send body, to AES ciphertext under the chat key. The transient fields hold local
 * state such as the UI callback, burn settings, and discard, check and coin flags; being
 * transient, Java serialisation skips them.
 */
package com.elnovio.im.chat;

import crypto.AesCrypto;

import logging.Logger;

import com.alibaba.fastjson.JSON;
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
import com.elnovio.im.table.SlothMsg;

public abstract class AbsSlothMsg {

    /**
     * Defaults to this object's creation time in milliseconds until allotHandleTime replaces it.
     */
    public long handleTime = System.currentTimeMillis();
    public MessageChatBody body;

    /**
     * 回调上层的UI
     */
    transient IMsgCallBack iMsgCallBack = null;
    private transient int tempFlag = 0;
    private transient int themeColor;
    private transient int burnType = 0;
    private transient long burnTime = 0;
    private transient boolean discard = false; // 是否丢弃
    private transient int checkFlag = 0;
    private transient boolean needReceiveCoin = false;
    /**
     * Unlike its neighbours this field is not transient; allotBody keeps it equal to the body's
     * uuid.
     */
    private String msgUniqueId;

    /**
     * 组装数据库数据，转换成聊天内容
     */
    public void jsonToMessageChatBody(SlothMsg smsg, String content) {
        // Text (7001) and image (7003) bodies are rebuilt field by field from the row's columns.
        // Every other known type is parsed from content with fastjson, so content is used only for
        // those types.
        try {
            MessageChatBody messageChatBody = null;
            int chatMsgType = smsg.getMsgChatType();
            switch (chatMsgType) {
                case 7001: {
                    messageChatBody = new MsgText();
                    ((MsgText) messageChatBody).setContent(smsg.getContent());
                    ((MsgText) messageChatBody).setIs_troop(smsg.getIsTroop());
                    messageChatBody.setReceiver_id(smsg.getConversationId());
                    messageChatBody.setUuid(smsg.getMsgUniqueId());
                    // The sender is taken from the current chat session, not from the row.
                    messageChatBody.setSender_id(SlothChat.getInstance().getUserId());
                    messageChatBody.setTopic_type(smsg.getTopicType());
                    messageChatBody.setTopic_uuid(smsg.getTopicUuid());
                    messageChatBody.setLimit_time(smsg.getLimitTime());
                    messageChatBody.setLimit_type(smsg.getLimitType());
                    messageChatBody.setCoin_type(smsg.getCoin_type());
                    messageChatBody.setCoin(smsg.getCoin());
                    break;
                }
                case 7003: {
                    messageChatBody = new MsgImage();
                    ((MsgImage) messageChatBody).setIs_troop(smsg.getIsTroop());
                    messageChatBody.setReceiver_id(smsg.getConversationId());
                    messageChatBody.setSender_id(SlothChat.getInstance().getUserId());
                    ((MsgImage) messageChatBody).setLocal_url(smsg.getContent());
                    ((MsgImage) messageChatBody).setRemote_url(smsg.getImgPath());
                    messageChatBody.setUuid(smsg.getMsgUniqueId());
                    messageChatBody.setTopic_type(smsg.getTopicType());
                    messageChatBody.setTopic_uuid(smsg.getTopicUuid());
                    messageChatBody.setLimit_time(smsg.getLimitTime());
                    messageChatBody.setLimit_type(smsg.getLimitType());
                    ((MsgImage) messageChatBody).setWidth(smsg.getReserve1());
                    ((MsgImage) messageChatBody).setHeight(smsg.getReserve2());
                    ((MsgImage) messageChatBody).setImage_type(smsg.getReserve3());
                    messageChatBody.setCoin_type(smsg.getCoin_type());
                    messageChatBody.setCoin(smsg.getCoin());
                    break;
                }
                case 7005: {
                    messageChatBody = JSON.parseObject(content, MsgVideo.class);
                    break;
                }
                case 7007: {
                    messageChatBody = JSON.parseObject(content, MsgVoice.class);
                    break;
                }
                case 7009: {
                    messageChatBody = JSON.parseObject(content, MsgLocation.class);
                    break;
                }
                case 7013: {
                    messageChatBody = JSON.parseObject(content, MsgFile.class);
                    break;
                }
                case 7011: {
                    messageChatBody = JSON.parseObject(content, MsgLink.class);
                    break;
                }
                case 7019: {
                    messageChatBody = JSON.parseObject(content, MsgVoiceCall.class);
                    break;
                }
                case 7017: {
                    messageChatBody = JSON.parseObject(content, MsgVideoCall.class);
                    break;
                }
                case 7015: {
                    messageChatBody = JSON.parseObject(content, MsgCard.class);
                    break;
                }
                case 7021: {
                    messageChatBody = JSON.parseObject(content, MsgRecall.class);
                    break;
                }
                case 7000: {
                    messageChatBody = JSON.parseObject(content, MsgRemind.class);
                    break;
                }
                // An unknown type code returns before allotBodyFromDb, so the row's body is left
                // as it was.
                default:
                    return;
            }
            // Reached only for a recognised type; malformed content makes fastjson throw into the
            // catch below, which only logs, so the row keeps its old body.
            smsg.allotBodyFromDb(messageChatBody);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("sloth, 从库中获取content数据，转换MessageChatBody失败！");
        }
    }

    public void setMsgUniqueId(String msgUniqueId) {
        this.msgUniqueId = msgUniqueId;
    }

    public String getMsgUniqueId() {
        return msgUniqueId;
    }

    /**
     * Sets the body and mirrors its uuid into msgUniqueId so the two stay aligned; a null body
     * throws here.
     */
    public void allotBody(MessageChatBody msgChatBody) {
        body = msgChatBody;
        setMsgUniqueId(msgChatBody.getUuid());
    }

    public void allotHandleTime(long handleTime) {
        this.handleTime = handleTime;
    }

    public long gainHandleTime() {
        return handleTime;
    }

    /**
     * Builds a new feedback object for the given row on each call; nothing is cached.
     */
    public SlothMsgFeedBack gainMsgFeedBack(SlothMsg smsg) {
        return new SlothMsgFeedBack(smsg);
    }

    public MessageChatBody gainBody() {
        return body;
    }

    /**
     * Serialises the whole body with fastjson; a null body gives the text "null".
     */
    public String gainBodyJsonString() {
        return JSON.toJSONString(gainBody());
    }

    /**
     * Returns AES ciphertext of the body's websocket send body. The result is null when that send
     * body is null, when encryption fails, or on any other exception, such as a null body.
     */
    public String gainBodyAesString() {
        String cipherText = null;
        try {
            if (gainBody().gainWsSendBody() != null) {
                String plainText = JSON.toJSONString(gainBody().gainWsSendBody());

                // 加密失败时返回null
                try {
                    // Uses the shared chat key from ChatConfig, the same key ChatConfig uses to
                    // decrypt relay server addresses.
                    cipherText = AesCrypto.encrypt(plainText, ChatConfig.CHAT_AES_KEY);
                } catch (Exception e) {
                    cipherText = null;
                    e.printStackTrace();
                    Logger.log("AES256 encode error!");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cipherText;
    }

    public void allotiMsgCallBack(IMsgCallBack callBack) {
        iMsgCallBack = callBack;
    }

    public IMsgCallBack gainiMsgCallBack() {
        return iMsgCallBack;
    }

    public void allotTempFlag(int tempFlag) {
        this.tempFlag = tempFlag;
    }

    public int gainTempFlag() {
        return tempFlag;
    }

    public void allotThemeColor(int themeColor) {
        this.themeColor = themeColor;
    }

    public int gainThemeColor() {
        return themeColor;
    }

    /**
     * Burn type and time start at 0; this class only stores them and never reads them itself.
     */
    public int gainBurnType() {
        return burnType;
    }

    public void allotBurnType(int burnType) {
        this.burnType = burnType;
    }

    public long gainBurnTime() {
        return burnTime;
    }

    public void allotBurnTime(long burnTime) {
        this.burnTime = burnTime;
    }

    public boolean gainDiscard() {
        return discard;
    }

    public void allotDiscard(boolean discard) {
        this.discard = discard;
    }

    /**
     * Check flag, temp flag and theme colour are plain holders: any int is accepted and nothing
     * here checks them.
     */
    public void allotCheckFlag(int checkFlag) {
        this.checkFlag = checkFlag;
    }

    public int gainCheckFlag() {
        return checkFlag;
    }

    public void allotNeedReceiveCoin(boolean needReceiveCoin) {
        this.needReceiveCoin = needReceiveCoin;
    }

    public boolean gainNeedReceiveCoin() {
        return needReceiveCoin;
    }

}
