/*
 * Shows the wall-mode screen-share request together with the session's charging rule, and drives
 * accept, decline and cancel through the ScreenShareController singleton. The lifecycle matches
 * SSStartActivity: onCreate reads the host and share flags, builds the views, starts ringing and
 * clears the call-start signal cache; onResume registers the state receiver and starts a 30-second
 * countdown; onPause undoes both and releases the ringtone. The rule model from SynchChargeManager
 * supplies the mode name, and its type picks which duration, renewal, price and description views
 * show. Unlike SSStartActivity, the countdown starts in any share state, and accepting closes the
 * screen.
 */
package com.elnovio.synchshare;

import permission.PermissionRationaleInterceptor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elnovio.basic.BasicActivity;
import com.elnovio.customview.WebImageView;
import com.elnovio.im.chat.CallStartSignalManager;
import com.elnovio.lover.R;
import com.elnovio.synchwall.model.SSWallRuleModel;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.call2.QualityModeManager;
import app.call2.SynchChargeManager;

import app.util.StringUtils;
import app.util.ToastUtils;
import util.UiUtils;

public class SSWallStartActivity extends BasicActivity {
    /**
     * Recreated on each resume and set back to null on unregister.
     */
    private BroadcastReceiver stateReceiver;

    private ImageView audioButton;
    private ImageView endButton;
    private ImageView cancelButton;

    private WebImageView selfAvatar;
    private TextView selfName;
    private TextView ruleText;
    private TextView renewText;
    private TextView durationText;
    private TextView priceText;
    private TextView descText;
    private TextView extraText;

    private TextView tipText;
    private TextView subText;
    private TextView footText;
    private TextView countdownText;

    /**
     * Set by startCountdown and cleared together by stopCountdown, which checks countdownTask
     * alone.
     */
    private Timer countdownTimer;
    private TimerTask countdownTask;

    // 计时器倒计时
    private int remainingSeconds = 30;
    /**
     * Copied from the controller in onCreate and used for the button visibility and the name line.
     */
    private boolean isOwner;
    private boolean isViewer;

    @Override
    protected boolean needTitleBar() {
        return false;
    }

    @Override
    protected int myLayoutId() {
        return R.layout.p0;
    }

    /**
     * Left empty so the back key cannot dismiss the screen.
     */
    @Override
    public void onBackPressed() {
        //不能返回
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initViews because its visibility and text choices depend on these flags.
        isOwner = ScreenShareController.getInstance().isHost;
        isViewer = ScreenShareController.getInstance().isShare;

        initViews();

        ScreenShareController.getInstance().startRingAndVibrate();

        // After 1200 ms the controller is asked to hide its control panel.
        UiUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 延迟关闭悬浮窗口
                ScreenShareController.getInstance().hideControlPanel();
            }
        }, 1200L);

        CallStartSignalManager.clearCache();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // remainingSeconds is not reset here, so a countdown interrupted by a pause carries on
        // from where it stopped.
        registerStateReceiver();
        // 开始计时
        startCountdown();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterStateReceiver();
        stopCountdown();
        ScreenShareController.getInstance().releaseRingtone();
    }

    private void registerStateReceiver() {
        if (this.stateReceiver == null) {
            this.stateReceiver = new BroadcastReceiver() {
                @Override // android.content.BroadcastReceiver
                public void onReceive(Context context, final Intent intent) {
                    UiUtils.runOnUiThread(new Runnable() {
                        @Override // java.lang.Runnable
                        public void run() {
                            // A broadcast without a "state" extra reads as 0 and finishes the
                            // screen.
                            int state = intent.getIntExtra("state", 0);

                            // States 0 and 3 close the screen; state 2 only stops the countdown,
                            // leaving the hint and the fields unchanged; any other value is
                            // ignored.
                            if (state == 0 || state == 3) {
                                SSWallStartActivity.this.finish();
                            } else if (state == 2) {
                                countdownTimer.cancel();
                                countdownTask.cancel();
                            }

                        }
                    });
                }
            };
        }

        // The priority only affects ordered broadcasts; with RECEIVER_EXPORTED the receiver also
        // accepts this action from other apps.
        IntentFilter filter = new IntentFilter("com.elnovio.ivideo.ssstate");
        //设置优先级,Android中的值的范围是-1000到1000，值越大优先级越高
        filter.setPriority(1000);
        this.registerReceiver(stateReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    private void unregisterStateReceiver() {
        if (stateReceiver != null) {
            unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }
    }

    private void startCountdown() {
        // There is no shareState check here, so every resume starts a new timer.
        countdownTimer = new Timer();
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                // The tick runs on the timer thread, so the update is posted to the UI thread.
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Trace from 30: ticks show 30 down to 0, one per second; the tick showing
                        // 0 drops the value to -1 and runs the timeout, about 30 seconds after
                        // start.
                        countdownText.setText(StringUtils.formatClock(remainingSeconds));
                        remainingSeconds--;

                        if (remainingSeconds < 0) {
                            // 倒计时结束
                            SSWallStartActivity.this.finish();

                            // On timeout the owner withdraws its request, and the other side
                            // reports a rejection with 0L and an empty string.
                            if (isOwner) {
                                ScreenShareController.getInstance().cancelRequest();
                            } else {
                                ScreenShareController.getInstance().onReject(0L, "");
                            }
                        }
                    }
                });
            }
        };

        // 每隔1秒执行一次
        countdownTimer.schedule(countdownTask, 0L, 1000L);
    }

    private void stopCountdown() {
        if (countdownTask != null) {
            countdownTimer.cancel();
            countdownTask.cancel();
            countdownTask = null;
            countdownTimer = null;
        }
    }

    private void initViews() {
        audioButton = findViewById(R.id.co);
        // A plain click listener, and no login check runs before the permission request.
        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 申请录音权限并开启
                XXPermissions.with(SSWallStartActivity.this).permission(Permission.RECORD_AUDIO).interceptor(new PermissionRationaleInterceptor(R.string.n4)).request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(@NonNull List<String> list, boolean z) {
                        // Accepting closes this screen before sending the positive response.
                        finish();
                        ScreenShareController.getInstance().respondToRequest(true);
                    }

                    @Override
                    public void onDenied(@NonNull List<String> list, boolean z) {
                        // The boolean is the library's never-ask-again flag: when set, the
                        // permission settings page opens; otherwise only a toast is shown.
                        if (z) {
                            XXPermissions.startPermissionActivity(SSWallStartActivity.this, new String[]{Permission.RECORD_AUDIO});
                        } else {
                            ToastUtils.show(R.string.Kc);
                        }
                    }
                });
            }
        });
        cancelButton = findViewById(R.id.po);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish only schedules the close, so the negative response after it still runs.
                SSWallStartActivity.this.finish();
                ScreenShareController.getInstance().respondToRequest(false);
            }
        });
        endButton = findViewById(R.id.ho);
        endButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SSWallStartActivity.this.finish();
                ScreenShareController.getInstance().cancelRequest();
            }
        });

        countdownText = findViewById(R.id.wo);
        selfAvatar = findViewById(R.id.jo);
        selfName = findViewById(R.id.no);
        ruleText = findViewById(R.id.xo);
        renewText = findViewById(R.id.go);
        durationText = findViewById(R.id.fo);
        priceText = findViewById(R.id.so);
        descText = findViewById(R.id.to);
        extraText = findViewById(R.id.uo);
        // Hidden by default. Only rule type 3 with SynchChargeManager.isCallCharged set shows it
        // again.
        extraText.setVisibility(View.GONE);

        selfAvatar.setCircleAvatarImageUrls(ScreenShareController.getInstance().remoteAvatarUrl);
        // A non-viewer sees the remote name inserted into the Yk format; a viewer sees the name
        // followed by Zk.
        if(!isViewer) {
            selfName.setText(String.format(getString(R.string.Yk), ScreenShareController.getInstance().remoteName));
        } else {
            selfName.setText(ScreenShareController.getInstance().remoteName + getString(R.string.Zk));
        }

        // With no rule model, every rule view keeps its layout content and extraText stays hidden.
        SSWallRuleModel rule = SynchChargeManager.getInstance().getRuleModel();

        if (rule != null) {
            // The mode name for the rule type fills both ruleText and priceText.
            String typeText = QualityModeManager.getModeName(getApplicationContext(), rule.getType());
            ruleText.setText(typeText);
            priceText.setText(typeText);
            // Only types 1 and 2, the two that use getTpDuration, show the duration and renewal
            // views.
            if(rule.getType() == 1 || rule.getType() == 2) {
                durationText.setVisibility(View.VISIBLE);
                renewText.setVisibility(View.VISIBLE);
            } else {
                durationText.setVisibility(View.GONE);
                renewText.setVisibility(View.GONE);
            }

            // Any type other than 1, 2 or 3 leaves the description empty.
            String desc = "";
            if(rule.getType() == 1) {
                // Minutes use integer division: a tpDuration of 300 gives 5, and 90 gives 1,
                // dropping the leftover seconds.
                String desc1 = getString(R.string.Hi) + rule.getTpDuration()/60 + getString(R.string.ej);
                durationText.setText(StringUtils.formatClock(rule.getTpDuration()));
                // A renewPrice above 0 is shown followed by Hh; 0 or below shows Ki instead.
                String desc2 = rule.getRenewPrice() > 0?(rule.getRenewPrice() + getString(R.string.Hh)):getString(R.string.Ki);
                desc = desc1 + getString(R.string.Li) + desc2;
            } else if(rule.getType() == 2) {
                durationText.setText(StringUtils.formatClock(rule.getTpDuration()));
                String desc1 = getString(R.string.Hi) + rule.getTpDuration()/60 + getString(R.string.ej);
                // Type 2 appends Gi, startPrice and Hh in place of a renewal part.
                desc = desc1 + getString(R.string.Gi) + rule.getStartPrice() + getString(R.string.Hh);
            } else if(rule.getType() == 3) {
                // Type 3 builds Fi, renewPrice, hk, then Ii; with renewPrice 10 that is Fi + "10"
                // + hk + Ii.
                String num = getString(R.string.Fi) + rule.getRenewPrice() + getString(R.string.hk);
                desc = num + getString(R.string.Ii);
                if(SynchChargeManager.isCallCharged) {
                    extraText.setVisibility(View.VISIBLE);
                }
            }

            descText.setText(desc);

            // 类型4时隐藏描述
            if(rule.getType() == 4) {
                // This runs after the description is set, so type 4 ends with price, description
                // and extra all gone.
                priceText.setVisibility(View.GONE);
                descText.setVisibility(View.GONE);
                extraText.setVisibility(View.GONE);
            }

        }

        tipText = findViewById(R.id.qo);
        subText = findViewById(R.id.eo);
        footText = findViewById(R.id.io);

        // The owner sees only the end button, the other side only accept and decline.
        audioButton.setVisibility(isOwner ? View.INVISIBLE : View.VISIBLE);
        cancelButton.setVisibility(isOwner ? View.INVISIBLE : View.VISIBLE);
        endButton.setVisibility(isOwner ? View.VISIBLE : View.INVISIBLE);
    }
}
