/*
 * Shows the screen-share request screen and drives its accept, decline and cancel paths through
 * the ScreenShareController singleton. onCreate reads the host, share and multi-mode flags from
 * the controller, builds the views from them, starts ringing and clears the call-start signal
 * cache. Each onResume registers a receiver for the "com.elnovio.ivideo.ssstate" broadcast and
 * starts a one-second countdown, and each onPause undoes both and releases the ringtone. The
 * screen closes on a finishing broadcast state, on a button press, or when the countdown runs out;
 * on timeout the owner cancels and anyone else rejects.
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
import com.elnovio.interact.model.SocialContact;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.utils.OnNoMultiClickListener;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.util.DialogHelper;
import app.util.IntentLauncher;
import app.util.StringUtils;
import app.util.ToastUtils;
import util.UiUtils;

public class SSStartActivity extends BasicActivity {
    /**
     * Built in registerStateReceiver and set back to null on unregister, so a new receiver object
     * is created on every resume.
     */
    private BroadcastReceiver stateReceiver;

    private ImageView audioButton;
    private ImageView endButton;
    private ImageView cancelButton;

    private WebImageView contactAvatar;
    private WebImageView selfAvatar;
    private TextView contactName;
    private TextView selfName;

    private TextView statusText;
    private TextView hintText;
    private TextView countdownText;
    private TextView labelText;
    private TextView detailText;
    private TextView timeText;

    /**
     * Set only by startCountdown and cleared together by stopCountdown, which checks countdownTask
     * alone to decide whether both need cancelling.
     */
    private Timer countdownTimer;
    private TimerTask countdownTask;

    // 计时器倒计时
    private int remainingSeconds = 30;
    /**
     * Copied from the controller in onCreate and not refreshed later.
     */
    private boolean isOwner;
    private boolean isViewer;
    //是否多组投屏模式
    private boolean isRestricted;

    @Override
    protected boolean needTitleBar() {
        return false;
    }

    @Override
    protected int myLayoutId() {
        return R.layout.o0;
    }

    /**
     * Left empty so the back key cannot dismiss the screen; it closes only through the buttons,
     * the state broadcast or the countdown.
     */
    @Override
    public void onBackPressed() {
        //不能返回
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initViews because every visibility and text choice there depends on these
        // flags.
        isOwner = ScreenShareController.getInstance().isHost;
        isViewer = ScreenShareController.getInstance().isShare;
        isRestricted = ScreenShareController.getInstance().multiMode;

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
        // from the value it had reached.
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
                            // A broadcast without a "state" extra reads as 0 and so finishes the
                            // screen just like state 0.
                            int state = intent.getIntExtra("state", 0);

                            // States 0 and 3 close the screen; state 2 keeps it open, swaps the
                            // hint text and stops the countdown so the timeout never fires; any
                            // other value is ignored.
                            if (state == 0 || state == 3) {
                                SSStartActivity.this.finish();
                            } else if (state == 2) {
                                hintText.setText(R.string.qh);
                                // The fields stay set here, so onPause later calls cancel on them
                                // again; Timer.cancel and TimerTask.cancel both accept repeated
                                // calls.
                                if (countdownTask != null) {
                                    countdownTimer.cancel();
                                    countdownTask.cancel();
                                }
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
        // Only a request still in WAITING gets a timer; otherwise the fields stay null and
        // stopCountdown does nothing.
        if (ScreenShareController.getInstance().shareState != ScreenShareState.WAITING) {
            return;
        }
        countdownTimer = new Timer();
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                // Timer ticks run on the timer's own thread, so the view update and the counter
                // change are posted to the UI thread.
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Trace from 30: the first tick runs at once and shows 30, the next 29,
                        // and so on; the tick showing 0 drops the value to -1, so the timeout runs
                        // on the 31st tick, about 30 seconds after start.
                        countdownText.setText(StringUtils.formatClock(remainingSeconds));
                        remainingSeconds--;

                        if (remainingSeconds < 0) {
                            // 倒计时结束
                            SSStartActivity.this.finish();

                            // On timeout the owner withdraws its own request, while the other side
                            // reports a rejection with 0L and an empty string.
                            if(isOwner) {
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
        audioButton.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                // A user who is not logged in is sent to login and no permission is requested.
                if(!SessionManager.getInstance().isLoggedIn()) {
                    IntentLauncher.startLogin();
                    return;
                }

                // 申请录音权限并开启
                XXPermissions.with(SSStartActivity.this).permission(Permission.RECORD_AUDIO).interceptor(new PermissionRationaleInterceptor(R.string.n4)).request(new OnPermissionCallback() {
                    @Override // com.hjq.permissions.OnPermissionCallback
                    public void onGranted(@NonNull List<String> list, boolean z) {
                        // Accepting keeps this screen open; the button is made unclickable so a
                        // second tap cannot send another acceptance.
                        ScreenShareController.getInstance().respondToRequest(true);
                        // 打开后，点击按钮变成无效
                        audioButton.setClickable(false);
                    }

                    @Override // com.hjq.permissions.OnPermissionCallback
                    public void onDenied(@NonNull List<String> list, boolean z) {
                        // The boolean is the library's never-ask-again flag: when set, the app's
                        // permission settings page opens so the user can grant it there; otherwise
                        // only a toast is shown.
                        if (z) {
                            XXPermissions.startPermissionActivity(SSStartActivity.this, new String[]{Permission.RECORD_AUDIO});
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
                // finish only schedules the close, so the response call after it still runs.
                SSStartActivity.this.finish();
                ScreenShareController.getInstance().respondToRequest(false);
            }
        });
        endButton = findViewById(R.id.ho);
        endButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SSStartActivity.this.finish();
                ScreenShareController.getInstance().cancelRequest();
            }
        });

        contactName = findViewById(R.id.no);
        selfName = findViewById(R.id.oo);
        statusText = findViewById(R.id.vo);
        // The owner gets Hk; otherwise a viewer gets Ik and everyone else Jk.
        statusText.setText(getString(isOwner?R.string.Hk:isViewer?R.string.Ik:R.string.Jk));
        hintText = findViewById(R.id.ro);
        hintText.setText(getString(isViewer?R.string.Kk:R.string.Lk));
        countdownText = findViewById(R.id.wo);
        labelText = findViewById(R.id.qo);
        timeText = findViewById(R.id.eo);
        detailText = findViewById(R.id.io);

        contactAvatar = findViewById(R.id.ko);
        selfAvatar = findViewById(R.id.lo);
        // The self views show the controller's remote avatar and name, while the contact views
        // come from the session contact.
        selfAvatar.setCircleAvatarImageUrls(ScreenShareController.getInstance().remoteAvatarUrl);
        selfName.setText(ScreenShareController.getInstance().remoteName);

        SocialContact contact = SessionManager.getInstance().getContact();

        // With no session contact, the contact avatar and name keep their layout defaults.
        if (contact != null) {
            contactAvatar.setCircleAvatarImageUrls(contact.getHeadIcon());
            contactName.setText(contact.getNickname());
        }

        // The owner sees only the end button, the other side only accept and decline; INVISIBLE
        // keeps the hidden buttons' space in the layout.
        audioButton.setVisibility(isOwner ? View.INVISIBLE : View.VISIBLE);
        cancelButton.setVisibility(isOwner ? View.INVISIBLE : View.VISIBLE);
        endButton.setVisibility(isOwner ? View.VISIBLE : View.INVISIBLE);

        // For a viewer in multi-mode the two-person header is replaced by the single avatar at jo;
        // its name line is shown only when a session contact exists.
        if (isRestricted && isViewer) {
            selfAvatar.setVisibility(View.INVISIBLE);
            selfName.setVisibility(View.INVISIBLE);
            contactAvatar.setVisibility(View.INVISIBLE);
            contactName.setVisibility(View.INVISIBLE);

            WebImageView managerAvatar = findViewById(R.id.jo);
            managerAvatar.setVisibility(View.VISIBLE);
            if(contact != null) {
                managerAvatar.setCircleAvatarImageUrls(contact.getHeadIcon());

                TextView managerName = findViewById(R.id.mo);
                managerName.setVisibility(View.VISIBLE);
                managerName.setText(contact.getNickname() + " " + getString(R.string.Mk));
            }
        }
    }
}
