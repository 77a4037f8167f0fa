/*
 * A pass-through screen for push clicks. onCreate makes the window full screen, draws into the
 * display cutout on Android P and later, reads the launch intent's extras into a PushData, then
 * starts MainActivity and finishes without animation. Type 9059 needs a positive sender_id, type
 * 5500 needs a positive s_type, and any other positive type is passed on with the type alone. When
 * no PushData results, MainActivity is still started, just without the push extras.
 */
package com.elnovio.push.service;

import logging.Logger;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.elnovio.lover.MainActivity;
import com.elnovio.push.bean.PushData;

import app.util.StringUtils;

/**
 * 推送 Activity 基类
 */
public abstract class BasePushActivity extends AppCompatActivity {

    /**
     * 获取启动 Activity 传入数据
     */
    private PushData getPushMessage() {
        Intent intent = getIntent();
        if (intent != null) {
            Logger.logFormat("devlog push intent message: %s", intent.toString());
            Bundle extras = intent.getExtras();
            if (extras != null) {
                //获取普通 message 类型数据
                int msg_type = StringUtils.parseIntOrDefault(extras.getString("type", "0"), 0);
                Logger.logFormat("devlog push intent type: %d", msg_type);
                // For example, type "9059" with sender_id "42" and receiver_id "7" gives a
                // PushData with those ids and is_troop 0 when that extra is absent. A sender_id
                // that is missing or "0" returns null.
                if (msg_type == 9059) {
                    PushData pushMessageData = new PushData();
                    pushMessageData.setmType(9059);
                    long senderId = StringUtils.parseLongOrDefault(extras.getString("sender_id", "0"), 0);
                    long receiverId = StringUtils.parseLongOrDefault(extras.getString("receiver_id", "0"), 0);
                    int isTroop = StringUtils.parseIntOrDefault(extras.getString("is_troop", "0"), 0);
                    Logger.logFormat("devlog push intent senderId: %d", senderId);
                    if (senderId > 0) {
                        pushMessageData.setmSenderId(senderId);
                        pushMessageData.setmReceiverId(receiverId);
                        pushMessageData.setmIsTroop(isTroop);
                    } else {
                        return null;
                    }
                    Logger.logFormat("devlog push BasePushMessageActivity pushMessageData: %s", pushMessageData.toString());
                    return pushMessageData;
                } else if (msg_type == 5500) {
                    // 历史消息的 message 类型
                    PushData pushMessageData = new PushData();
                    pushMessageData.setmType(5500);
                    int stype = StringUtils.parseIntOrDefault(extras.getString("s_type", "0"), 0);
                    // history_id defaults to an empty string and is not checked; only s_type
                    // decides whether the data is kept.
                    String historyId = extras.getString("history_id", "");
                    if (stype > 0) {
                        pushMessageData.setmStype(stype);
                        pushMessageData.setmHistoryId(historyId);
                    } else {
                        return null;
                    }
                    Logger.logFormat("devlog push BasePushMessageActivity pushMessageData: %s", pushMessageData.toString());
                    return pushMessageData;
                } else {
                    PushData pushMessageData = new PushData();
                    // A type of 0 or below yields null, so MainActivity opens without push data.
                    if (msg_type > 0) {
                        pushMessageData.setmType(msg_type);
                    } else {
                        return null;
                    }
                    Logger.logFormat("devlog push BasePushMessageActivity pushMessageData: %s", pushMessageData.toString());
                    return pushMessageData;
                }
            } else {
                return null;
            }

        } else {
            Logger.log("devlog push intent message is null");
            return null;
        }
    }

    /**
     * 跳转至 MainActivity
     *
     * @param pushData 推送信息
     */
    private void jump(PushData pushData) {
        Intent intent = new Intent(this, MainActivity.class);
        // 携带推送数据跳转
        if (pushData != null) {
            // push_flag 1 is set only together with push_data; with null pushData neither extra is
            // present.
            intent.putExtra("push_flag", 1);
            intent.putExtra("push_data", pushData);
        }
        startActivity(intent);
        // Finishing right after startActivity takes this screen off the back stack, and
        // overridePendingTransition(0, 0) removes the transition animation for the hop.
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * 处理推送消息
     *
     * @return 实际推送消息数据
     */
    public abstract PushData handlePushMessage();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // 获取当前 Window 实例
        Window window = getWindow();
        // 设置当前 FullScreen
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        // 刘海屏全屏显示FLAG
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        // No layout is ever set; every launch ends here by opening MainActivity.
        jump(getPushMessage());
    }
}
