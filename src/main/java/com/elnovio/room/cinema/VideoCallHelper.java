/*
 * Tracks one shared call start time and turns it into whole elapsed seconds, builds the video-call
 * signals this side sends, and handles the ones it receives. sendCallRequest stores the caller's
 * listener in a static field, and handleCallResult later passes the other side's answer to it on
 * the UI thread. handleIncomingCall parses the charge rule and user info into VideoCallManager's
 * static fields before it opens the invite screen. All state here is static and shared:
 * markStartTime records the start once, and resetStartTime clears it so the next markStartTime
 * takes effect.
 */
package com.elnovio.room.cinema;

import com.elnovio.lover.R;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.elnovio.basic.AppConfig;
import com.elnovio.data.SimpleUser;
import com.elnovio.im.chat.SlothChatManager;
import com.elnovio.im.chat.VideoCallManager;
import com.elnovio.im.chat.chatbodys.MsgVideoCall;
import com.elnovio.im.table.SlothMsg;
import com.elnovio.interact.model.SocialContact;
import com.elnovio.manager.SessionManager;
import com.elnovio.synchwall.model.SSAnchorInfoModel;
import com.elnovio.synchwall.model.SSWallRuleModel;
import com.elnovio.synchwall.order.OrderUserInfo;

import app.util.AnchorInfoCache;
import app.util.IntentLauncher;
import app.util.ToastUtils;
import util.UiUtils;

/**
 * 视频通话辅助工具类
 * 负责通话时长计算、信令构造、发送请求约会、处理对方应答
 */
public abstract class VideoCallHelper {
    /**
     * Receives the other side's answer, which is true only when the answer's is_agree is 1.
     */
    public interface CallResultListener {
        void onResult(boolean isAgree);
    }
    /**
     * Each sendCallRequest replaces this listener, and handleCallResult reads it. Nothing here
     * clears it, so a later answer still reaches the last listener set.
     */
    public static CallResultListener resultListener;
    /**
     * 通话开始时间戳
     */
    public static long startTime = 0l;

    /**
     * 重置通话开始时间
     */
    public static void resetStartTime() {
        startTime = 0l;
    }

    /**
     * 获取截止到当前时刻的已通话秒数
     */
    public static int getElapsedSeconds() {
        // With no start recorded this returns 0 instead of the seconds since the epoch.
        if (startTime <= 0) {
            return 0;
        }
        // Dividing by 1000.0 and flooring drops any partial second, so 2,999 ms elapsed gives 2.
        return (int) Math.floor((System.currentTimeMillis() - startTime) / 1000.0);
    }

    /**
     * 获取从通话开始到指定时间戳的已经过秒数
     */
    public static int getSecondsSince(long endTimestamp) {
        // An end at or before the start, or no start at all, gives 0, so the result is never
        // negative.
        if (endTimestamp <= startTime || startTime <= 0) {
            return 0;
        }
        // For example, a start of 10,000 and an end of 15,500 give floor(5.5) = 5.
        return (int) Math.floor((endTimestamp - startTime) / 1000.0);
    }

    /**
     * 构建当前的 OrderUserInfo 业务实体
     * 优先取主播信息，否则取当前会话的联系人信息
     */
    public static OrderUserInfo buildUserInfo() {
        // Fields that neither branch sets keep the defaults of a new OrderUserInfo; with neither
        // source present, an empty one is returned.
        OrderUserInfo userInfo = new OrderUserInfo();
        SocialContact socialContact = SessionManager.getInstance().getCurrentUser();
        SSAnchorInfoModel anchorInfo = AnchorInfoCache.getMyAnchorInfo();

        // Anchor info takes priority; only VIP status still comes from the contact, and only when
        // a contact exists.
        if (anchorInfo != null) {
            userInfo.setUser_id(anchorInfo.getUserId());
            userInfo.setAvatar(anchorInfo.getPortrait());
            userInfo.setNickname(anchorInfo.getUserName());
            if (socialContact != null) {
                userInfo.setVip(socialContact.getVip());
            }
            userInfo.setGender(anchorInfo.getGender());
            userInfo.setAge(anchorInfo.getAge());
            userInfo.setAnchor_type(anchorInfo.getAnchorType());
        } else if (socialContact != null) {
            userInfo.setUser_id(socialContact.getUserId());
            userInfo.setAvatar(socialContact.getHeadIcon());
            userInfo.setNickname(socialContact.getNickname());
            userInfo.setVip(socialContact.getVip());
            userInfo.setGender(socialContact.getSex());
            // The contact path has no age, so it is set to 0.
            userInfo.setAge(0);
        }
        return userInfo;
    }

    /**
     * 解析接收到的请求
     */
    public static void handleIncomingCall(MsgVideoCall callMsg) {
        try {
            // Only business type 33 is handled; any other message is ignored without notice.
            if (callMsg.getBusiness_type() == 33) {
                // Both payloads are parsed into VideoCallManager's shared fields before the UI
                // step so the screen launched below can read them; a parse error falls to the
                // catch block.
                VideoCallManager.chargeRule =  com.alibaba.fastjson.JSON.parseObject(callMsg.getChargeRule(), SSWallRuleModel.class);
                VideoCallManager.userInfo =  com.alibaba.fastjson.JSON.parseObject(callMsg.getUserInfo(), SimpleUser.class);
                if(VideoCallManager.chargeRule == null || VideoCallManager.userInfo==null){
                    return;
                }
                UiUtils.runOnUi(() -> {
                    VideoCallManager.historyId = callMsg.getHistoryId();
                    Activity mainActivity = SessionManager.getInstance().getCurrentActivity();
                    // Launches the invited side of the cinema call only when not busy and an
                    // Activity is available. Otherwise a toast is shown instead.
                    if (!VideoCallManager.isBusy() && mainActivity != null) {
                        // The final flag is true when the message's area parses to a non-zero
                        // value.
                        IntentLauncher.startCinemaInvite(mainActivity,VideoCallManager.userInfo.getUserId(), AppConfig.parseArea(callMsg.getArea()) != 0);
                    } else {
                        ToastUtils.showRes(R.string.Na);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理对方应答
     */
    public static void handleCallResult(MsgVideoCall callMsg) {
        // Any is_agree other than 1 counts as a refusal.
        boolean isAgree = callMsg.getIs_agree() == 1;
        UiUtils.runOnUi(() -> {
            // The listener is notified only for business type 33, but the toast below appears for
            // every answer.
            if (callMsg.getBusiness_type() == 33) {
                if(resultListener != null) {
                    resultListener.onResult(isAgree);
                }
            }
            int resId = isAgree ? R.string.gk : R.string.fk;
            ToastUtils.showText(UiUtils.getString(resId));
        });
    }

    /**
     * 标记开始通话的时间（仅在尚未记录时）
     */
    public static void markStartTime() {
        // Only the first call after a reset records the time; later calls keep the original start.
        if (startTime <= 0) {
            startTime = System.currentTimeMillis();
        }
    }

    /**
     * 发送应答结果
     */
    public static void sendCallAnswer(long receiverId, int isAgree) {
        try {

            // The answer shares the request's message type, type and business type, but uses
            // signal 105 and carries the isAgree value it was given.
            MsgVideoCall callMsg = new MsgVideoCall();
            callMsg.setReceiver_id(receiverId);
            callMsg.setSender_id(SessionManager.getInstance().getUserId());
            callMsg.setSignal_type(105);
            callMsg.setMessage_type(7017);
            callMsg.setType(9071);
            callMsg.setBusiness_type(33);
            callMsg.setIs_agree(isAgree);
            // handleIncomingCall reads this field back as a SimpleUser.
            callMsg.setUserInfo(JSON.toJSONString(buildUserInfo()));

            SlothMsg imMsg = new SlothMsg();
            imMsg.allotBody(callMsg);
            SlothChatManager.getInstance().sendSlothMsg(imMsg);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发起视频约会请求
     */
    public static void sendCallRequest(long receiverId, String historyId, String rulesJson,CallResultListener listener) {
        try {
            // The listener is stored before the message is built, so it stays set even if sending
            // then throws.
            resultListener = listener;
            MsgVideoCall callMsg = new MsgVideoCall();
            callMsg.setReceiver_id(receiverId);
            callMsg.setSender_id(SessionManager.getInstance().getUserId());
            // A request uses signal 104 and always sets is_agree to 1; only requests carry
            // historyId and the charge rule.
            callMsg.setSignal_type(104);
            callMsg.setMessage_type(7017);
            callMsg.setType(9071);
            callMsg.setBusiness_type(33);
            callMsg.setIs_agree(1);
            callMsg.setHistoryId(historyId);
            callMsg.setUserInfo(JSON.toJSONString(buildUserInfo()));
            // rulesJson is passed through as is; handleIncomingCall parses this field as
            // SSWallRuleModel.
            callMsg.setChargeRule(rulesJson);

            SlothMsg imMsg = new SlothMsg();
            imMsg.allotBody(callMsg);
            SlothChatManager.getInstance().sendSlothMsg(imMsg);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
