/*
 * Caches one incoming call signal, video or voice, in static fields so the call can still be
 * answered after a delay. Each cache call stamps a 30-second expiry. Two seconds later it either
 * clears the cache, if the app is in the foreground, or raises a call notification, an optional
 * floating tip and a ringtone. checkSignalValid is the gate: it checks expiry and completeness and
 * wipes stale state. jumpToCallActivity replays the cached message into VideoCallManager and
 * clears it, and cancelSignalFromUser clears it when the cached call's sender cancels.
 */
package com.elnovio.im.chat;

import com.elnovio.basic.LoverApplication;
import com.elnovio.im.chat.chatbodys.MsgVideoCall;
import com.elnovio.im.chat.chatbodys.MsgVoiceCall;
import com.elnovio.im.table.SlothMsg;
import com.elnovio.synchshare.ScreenShareController;
import com.hjq.permissions.XXPermissions;

import logging.Logger;

import util.UiUtils;

/**
 * 音视频通信信令管理
 */

public class CallStartSignalManager {

    /**
     * hasSignal and signalType select which message and body pair below is the live one.
     */
    public static boolean hasSignal;
    public static int signalType; // 信令类型：1 视频，2 音频
    public static long signalCacheTime; // 信令缓存失效时间

    public static SlothMsg videoCallSlothMsg;
    public static MsgVideoCall videoCall;
    public static SlothMsg voiceCallSlothMsg;
    public static MsgVoiceCall voiceCall;

    /**
     * 缓存视频通信信令
     */
    public static void cacheVideoCallSignal(SlothMsg smsg, MsgVideoCall videoCall, long time) {
        if (smsg == null || videoCall == null) return;
        Logger.log("sloth  缓存实时音频通信信令成功 cacheVideoCallSignal.... ");
        videoCallSlothMsg = smsg;
        CallStartSignalManager.videoCall = videoCall;
        hasSignal = true;
        signalType = 1;
        // Expiry is the given time plus 30,000 ms, so a time of 1,000,000 gives 1,030,000. The
        // time must be wall-clock milliseconds, because checkSignalValid compares it with
        // System.currentTimeMillis.
        signalCacheTime = time + 1000 * 30;
        /*检测App是否在前台，如果在，就不需要进行提醒；不在， 则发送通话请求的通知[通知栏]*/
        checkAppInForeground(smsg);
    }

    /**
     * 缓存音频通信信令
     */
    public static void cacheVoiceCallSignal(SlothMsg smsg, MsgVoiceCall voiceCall, long time) {
        if (smsg == null || voiceCall == null) return;
        Logger.log("sloth  缓存实时音频通信信令成功 cacheVoiceCallSignal.... ");
        voiceCallSlothMsg = smsg;
        // Caching a voice call after a video call switches signalType to 2, but the video fields
        // stay set until clearCache.
        CallStartSignalManager.voiceCall = voiceCall;
        hasSignal = true;
        signalType = 2;
        signalCacheTime = time + 1000 * 30; // 30秒后过期
        /*检测App是否在前台，如果在，就不需要进行提醒；不在， 则发送通话请求的通知[通知栏]*/
        checkAppInForeground(smsg);
    }

    /**
     * 用户取消
     */
    public static void cancelSignalFromUser(long senderId) {
        // Validity is checked first, and that check may itself clear an expired cache. A sender id
        // that differs from the cached call's sender leaves the cache in place.
        if (checkSignalValid()) {
            if (signalType == 1 && videoCallSlothMsg != null && videoCall != null &&
                    videoCall.getSender_id() == senderId
            ) {
                Logger.log("sloth  缓存的视频通信信令被用户取消 clearCache....   " + "senderId: " + senderId);
                clearCache();
            } else if (signalType == 2 && voiceCallSlothMsg != null && voiceCall != null &&
                    voiceCall.getSender_id() == senderId
            ) {
                Logger.log("sloth  缓存的音频通信信令被用户取消 clearCache....   " + "senderId: " + senderId);
                clearCache();
            }
        }
    }

    /**
     * 检测App是否在前台，如果在，就清除缓存；不在， 则发送通话请求的通知[通知栏]
     */
    private static void checkAppInForeground(SlothMsg smsg) {
        // Runs 2000 ms later, which gives the app time to come to the foreground before any alert
        // is raised.
        UiUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!LoverApplication.getInstance().isAppInForeground()) {
                    /*检查信号值*/
                    if (!checkSignalValid()) return;
                    Logger.log("sloth  则发送通话请求的通知[通知栏] checkAppInForeground....   3s检测是否弹出切换到前台了");
                    // The notification's title and content come from the cached message, and they
                    // also fill the floating tip text.
                    NotificationContent content = smsg.gainNewSlothMsgNotification();
                    SlothChat.getInstance().showCallNotification(true, content, false, true);
                    // The floating tip needs the overlay permission; without it only the
                    // notification and the ringtone are used.
                    if (XXPermissions.isGranted(LoverApplication.getInstance(), "android.permission.SYSTEM_ALERT_WINDOW")) {
                        ScreenShareController.getInstance().showFloatTip("AiNi-" +
                                        content.getTitle(),
                                "正在请求" + content.getContent() + "，请进入APP接听");
                    }
                    ScreenShareController.getInstance().playRingtone();
                } else {
                    // In the foreground no alert is shown and the cache is dropped, so a later
                    // jumpToCallActivity has nothing to replay.
                    clearCache();
                }
            }
        }, 2000);
    }

    /**
     * 检测信号值是否有效
     */
    public static boolean checkSignalValid() {
        Logger.log("sloth  Application checkSignalValid....   hasSignal: " + hasSignal);
        Logger.log("sloth  Application checkSignalValid....   signalCacheTime: " + signalCacheTime);
        Logger.log("sloth  Application checkSignalValid....   signalType: " + signalType);
        Logger.log("sloth  Application checkSignalValid....   videoCallSlothMsg: " + videoCallSlothMsg);
        Logger.log("sloth  Application checkSignalValid....   videoCall: " + videoCall);
        Logger.log("sloth  Application checkSignalValid....   voiceCallSlothMsg: " + voiceCallSlothMsg);
        Logger.log("sloth  Application checkSignalValid....   voiceCall: " + voiceCall);
        // Valid means the signal flag is set, the time has not passed, and both message and body
        // exist for the current type. For example, type 1 with videoCall null fails even before
        // expiry.
        if (hasSignal && signalCacheTime > System.currentTimeMillis()) {
            if (signalType == 1 && videoCallSlothMsg != null && videoCall != null) {
                Logger.log("sloth  Application checkSignalValid....   " +
                        "当前缓存的视频数据有效");
                return true;
            } else if (signalType == 2 && voiceCallSlothMsg != null && voiceCall != null) {
                Logger.log("sloth  Application checkSignalValid....   " +
                        "当前缓存的音频数据有效");
                return true;
            }
            Logger.log("sloth  Application checkSignalValid....   " +
                    "当前缓存的数据已过期");
        }
        // Any cached signal that fails those checks is wiped here, so calling this check can
        // change state.
        if (hasSignal) {
            clearCache();
        }
        return false;
    }

    /**
     * 清除缓存信息
     */
    public static void clearCache() {
        hasSignal = false;
        signalType = 0;
        signalCacheTime = 0;
        videoCallSlothMsg = null;
        videoCall = null;
        voiceCallSlothMsg = null;
        voiceCall = null;
    }

    /**
     * 根据缓存的信息，跳转到通话请求。
     */
    public static void jumpToCallActivity() {
        try {
            Logger.log("sloth  成功应用缓存信令进行跳转 CallStartSignalManager....   " + "jumpToCallActivity");
            // No expiry check is made here, and a signalType of 0 replays nothing and only clears.
            if (signalType == 1) {
                VideoCallManager.setState(0);
                VideoCallManager.handleSignal(videoCallSlothMsg);
            } else if (signalType == 2) {
                VideoCallManager.setState(0);
                VideoCallManager.handleSignal(voiceCallSlothMsg);
            }
            // The cache is cleared after dispatch so the same signal is not replayed; an exception
            // in handleSignal skips this and leaves the cache set.
            clearCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
