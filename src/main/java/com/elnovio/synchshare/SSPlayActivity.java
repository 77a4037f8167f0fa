/*
 * Shows the remote side of a screen share by handing a SurfaceViewRenderer to the
 * ScreenShareController singleton, sizing it from the controller's ratio, and forwarding toolbar
 * toggles, seek bars and chat text to the controller. Broadcast receivers keep the screen in step
 * with the session: a timer broadcast updates the clock while resumed, an in-app close broadcast
 * finishes the activity, and system-dialog closing brings back the controller's status panel.
 * Gifts go from the picker fragment in flPopup to a sent message and a local queue or SVGA
 * animation, and isAnimatingGift lets only one panel slide run at a time. The renderer, timer
 * receiver and gift callback are attached in onResume, and the timer receiver and gift callback
 * are dropped again in onPause.
 */
package com.elnovio.synchshare;

import logging.Logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnovio.basic.AppConfig;
import com.elnovio.basic.BasicActivity;
import com.elnovio.basic.DebugLogger;
import com.elnovio.customview.EditTextPreIme;
import com.elnovio.customview.WebImageView;
import com.elnovio.customview.emotion.EmotionLayout;
import com.elnovio.customview.gift.queueview.GiftView;
import com.elnovio.customview.gift.svga.GiftSelectFragment;
import com.elnovio.customview.gift.svga.models.GiftDataModel;
import com.elnovio.data.SimpleUser;
import com.elnovio.im.audio.AacPlayer;
import com.elnovio.im.chat.ManagerConversation;
import com.elnovio.im.chat.SlothChatManager;
import com.elnovio.im.chat.SlothMsgFactory;
import com.elnovio.im.service.VideoCallService;
import com.elnovio.im.table.SlothMsg;
import com.elnovio.interact.model.SocialContact;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.room.model.RoomMemberModel;
import com.elnovio.utils.OnNoMultiClickListener;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import app.call2.QualityModeManager;
import app.call2.VideoSize;
import app.dialog.MessageDialog2;
import app.util.EmotionController;
import app.util.KeyboardWatcher;
import app.util.PrefsStore;
import app.util.ScreenUtil;
import app.util.StringUtils;
import app.util.ToastUtils;
import util.UiUtils;
import app.util.VideoLog;

import prompt.PromptDialog;

import manager.AppManager;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.webrtc.SurfaceViewRenderer;

import giftqueue.GiftQueueItem;

public class SSPlayActivity extends BasicActivity {
    /**
     * Video height divided by width, as updateVideoLayout uses it; 0 until updateAspectRatio first
     * runs.
     */
    private float aspectRatio;
    /**
     * True while setFullScreen has hidden the bars; it also drops the 180 dp bottom reserve from
     * the height updateVideoLayout can use.
     */
    private boolean isFullscreen;
    private View topBar;
    private View bottomBar;
    private View sideBar;
    private TextView tvDuration;
    private WebImageView avatar;
    private View commentLayout;
    private View inputLayout;
    private RelativeLayout inputContainer;
    private EditTextPreIme etInput;
    private ImageView ivEmotion;
    private TextView btnSend;
    private EmotionLayout emotionKeyboard;
    private EmotionController emotionController;
    private ImageView ivOrientation;
    private ImageView ivClose;
    private ImageView ivControls;
    private ImageView ivMicrophone;
    private ImageView ivVolume;
    private ImageView ivCamera;
    private ImageView ivEnd;
    private ImageView ivCall;
    private ImageView ivShare;
    private ImageView ivSpeaker;
    private ImageView ivMore;
    private ImageView ivFlip;
    private TextView tvMicrophone;
    private TextView tvVolume;
    private TextView tvCamera;
    private TextView tvEnd;
    private TextView tvCall;
    private View rlControls;
    private SeekBar sbMicrophone;
    private SeekBar sbVolume;
    private ImageView ivSwitchCamera;
    /**
     * Container for the gift picker fragment; it is raised and slid in and out by the gift panel
     * methods.
     */
    private FrameLayout flPopup;
    private SVGAImageView popupSvgaImageView;
    private GiftView queueGiftView;
    /**
     * Timer receiver; built lazily, registered in onResume and set back to null in onPause.
     */
    private BroadcastReceiver receiver;
    private SurfaceViewRenderer floatRenderer;
    /**
     * The three toggle flags start from controller state read in onCreate and are flipped by their
     * buttons, each click passing the new value to the controller.
     */
    private boolean microphoneOn;
    private boolean cameraOn;
    private boolean speakerOn;
    /**
     * True during the 3-second window after the share button is tapped, which stops a second pause
     * from being scheduled.
     */
    private boolean ignoring;
    private BroadcastReceiver receiver_close;
    /**
     * Package-visible so PromptListener can dismiss and replace the prompt it shows.
     */
    PromptDialog dlg;
    private GiftSelectFragment giftDialogFragment;
    /**
     * Set while the gift panel slides in or out; showGiftPicker, showGiftPanel and hideGiftPanel
     * all return early while it is true.
     */
    private boolean isAnimatingGift;

    @Override
    protected boolean needTitleBar() {
        return false;
    }

    @Override
    protected boolean getCreateNewContext() {
        return false;
    }

    @Override
    protected int myLayoutId() {
        return R.layout.l0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps the window's content out of screenshots and screen recordings.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        // The toggle flags are seeded before initViews, which reads them to pick each button's
        // first icon and text color.
        this.cameraOn = ScreenShareController.getInstance().isSendAudioMuted();
        this.microphoneOn = ScreenShareController.getInstance().isSendVideoEnabled();
        this.speakerOn = ScreenShareController.getInstance().isFloatCameraShown();
        initViews();
        // aspectRatio is still 0 here, so this first call sees a change and sizes the renderer
        // that initViews just found.
        updateAspectRatio();

        // The reminder dialog appears until its positive button stores "true" under this key; the
        // negative button only dismisses it, so the dialog comes back on the next launch.
        String flag = PrefsStore.getString("ss_play_remind");
        if(!flag.equals("true")) {
            final MessageDialog2 dlg = new MessageDialog2(this);
            dlg.setTitle(R.string.wh);
            dlg.setMessage(R.string.uh);
            dlg.setCanceledOnTouchOutside(false);
            dlg.setPositiveButton(R.string.vh,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            PrefsStore.putString("ss_play_remind","true");
                            dlg.dismiss();
                        }
                    });

            dlg.setNegativeButton(R.string.th,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dlg.dismiss();
                        }
                    });

            dlg.show();
        }


        // Finishes the activity when the ss_finish_play broadcast arrives; it stays registered
        // until onDestroy.
        receiver_close = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SSPlayActivity.this.finish();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("ss_finish_play"); //直接使用Action表示
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        // Registered as not exported, so only broadcasts sent from inside the app reach it.
        registerReceiver(receiver_close, filter, Context.RECEIVER_NOT_EXPORTED);
        // The call service started here is stopped in onDestroy unless the share is still
        // CONNECTED at that point.
        VideoCallService.startCall(SSPlayActivity.this);
        AppConfig.notifyBuyVipAlert(1);
    }

    /**
     * Stores the mode before updateVideoLayout runs, because the usable height depends on
     * isFullscreen; then hides or shows all three bars together.
     */
    private void setFullScreen(boolean fullscreen) {
        this.isFullscreen = fullscreen;
        updateVideoLayout();
        if (fullscreen) {
            this.topBar.setVisibility(View.GONE);
            this.bottomBar.setVisibility(View.GONE);
            this.sideBar.setVisibility(View.GONE);
        } else {
            this.topBar.setVisibility(View.VISIBLE);
            this.bottomBar.setVisibility(View.VISIBLE);
            this.sideBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads zoomRatio from the controller and falls back to 1.7777778 (16/9) when it is zero or
     * negative; an unchanged ratio skips the relayout.
     */
    private void updateAspectRatio() {
        float ratio = ScreenShareController.getInstance().zoomRatio;
        if (ratio <= 0.0f) {
            ratio = 1.7777778f;
        }
        if (this.aspectRatio == ratio) {
            return;
        }
        this.aspectRatio = ratio;
        updateVideoLayout();
    }

    /**
     * Fits the renderer to the screen at aspectRatio, taken as height over width. Usable height is
     * the real display height minus the status bar and, outside fullscreen, 180 dp. Example with a
     * 1080x2400 display, an 80 px status bar and dp(180) as 540: the limit is 1780, 1780/1080 is
     * about 1.65, and the ratio 1.78 is taller, so height is 1780 and width is 1780/1.78 = 1001.
     * In fullscreen the limit is 2320, and 2.15 exceeds 1.78, so width stays 1080 and height
     * becomes 1080*1.78 = 1920.
     */
    private void updateVideoLayout() {
        // Returns early without a ratio, a renderer or its layout params, and leaves the current
        // size as it is.
        if (this.aspectRatio <= 0.0f || this.floatRenderer == null) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.floatRenderer.getLayoutParams();
        if (layoutParams == null) {
            return;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getRealMetrics(displayMetrics);
        float screenWidth = (float) displayMetrics.widthPixels;
        float screenHeight = (float) (displayMetrics.heightPixels - ScreenUtil.getStatusBarHeight(this)
                - (this.isFullscreen ? 0 : UiUtils.dp(180)));
        int videoHeight;
        int width = (int) screenWidth;
        float ratio = aspectRatio;
        if (ratio > screenHeight / screenWidth) {
            int height = (int) screenHeight;
            width = (int) (height / ratio);
            videoHeight = height;
        } else {
            videoHeight = (int) ((float) width * ratio);
        }
        layoutParams.width = width;
        layoutParams.height = videoHeight;
        // In fullscreen a positive quality mode scales both sides by numerator/denominator with
        // integer division, then raises odd results by one. Example: 1001x1780 at 3/4 gives 750
        // and 1335, and the height becomes 1336.
        if (this.isFullscreen) {
            VideoSize myModeConfig = QualityModeManager.getFullScreenModeConfig(this);
            if (myModeConfig.mode > 0) {
                int numerator = myModeConfig.numerator;
                int denominator = myModeConfig.denominator;
                int scaledWidth = (width * numerator) / denominator;
                layoutParams.width = scaledWidth;
                layoutParams.height = (videoHeight * numerator) / denominator;
                // 保持宽高为偶数
                if (scaledWidth % 2 == 1) {
                    layoutParams.width = scaledWidth + 1;
                }
                if (layoutParams.height % 2 == 1) {
                    layoutParams.height++;
                }
            }
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
        }
    }

    /**
     * Registers a receiver for the ssTimer broadcast that posts the broadcast's "duration" extra
     * (default 0) to tvDuration as a clock string. Any registration failure is printed and
     * swallowed.
     */
    private void registerTimerReceiver() {
        try {
            if (this.receiver == null) {
                this.receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, final Intent intent) {
                        UiUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                int duration = intent.getIntExtra("duration", 0);
                                SSPlayActivity.this.tvDuration.setText(StringUtils.formatClock(duration));
                            }
                        });
                    }
                };
            }
            IntentFilter intentFilter = new IntentFilter("com.elnovio.ivideo.ssTimer");
            intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            this.registerReceiver(this.receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onPause; nulling the field makes the next onResume build a fresh receiver.
     */
    private void unregisterTimerReceiver() {
        if (this.receiver != null) {
            unregisterReceiver(this.receiver);
            this.receiver = null;
        }
    }

    /**
     * Queues an item with the gift URL, the sender's avatar and name, and the label string; with
     * no queue view or no sender, nothing is shown.
     */
    private void showQueueGift(final GiftDataModel data, final RoomMemberModel roomMemberModel) {
        if (queueGiftView != null) {
            if (roomMemberModel!=null) {
                queueGiftView.setVisibility(View.VISIBLE);
                GiftQueueItem m = new GiftQueueItem(1, data.getGiftUrl(), roomMemberModel.getHeadIcon(), roomMemberModel.getUserName(), SSPlayActivity.this.getResources().getString(R.string.u6));
                queueGiftView.enqueueGift(m);
            }
        }
    }
    /**
     * Plays the full SVGA from the gift URL in the popup view. When a sender is known, it also
     * queues an item with the preview image and the label followed by the gift's name. The popup
     * still plays when roomMemberModel is null.
     */
    private void showSvgaGift(final GiftDataModel data, final RoomMemberModel roomMemberModel) {
        if (popupSvgaImageView != null) {
            popupSvgaImageView.setVisibility(View.VISIBLE);
            loadSvgaFromUrl(data.getGiftUrl());
        }
        if (queueGiftView != null ) {
           if( roomMemberModel !=null) {
               queueGiftView.setVisibility(View.VISIBLE);
               GiftQueueItem m = new GiftQueueItem(1, data.getGiftPreview(), roomMemberModel.getHeadIcon(), roomMemberModel.getUserName(), SSPlayActivity.this.getResources().getString(R.string.u6) + data.getName());
               queueGiftView.enqueueGift(m);
           }
        }
    }
    /**
     * A malformed URL or a parser exception is only logged. In the callback, onError() hides the view,
     * and onComplete() attaches the loaded entity and starts it.
     */
    private void loadSvgaFromUrl(String url) {
        try {
            SVGAParser parser = SVGAParser.Companion.shareParser();
            parser.setFrameSize(100, 100);
            parser.decodeFromURL(new URL(url), new SVGAParser.ParseCompletion() {
                @Override
                public void onError() {
                    if (popupSvgaImageView != null)
                        popupSvgaImageView.setVisibility(View.GONE);
                }

                @Override
                public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                    if (popupSvgaImageView != null) {
                        popupSvgaImageView.setVisibility(View.VISIBLE);
                        popupSvgaImageView.setVideoItem(svgaVideoEntity);
                        // With loops set to 1 in initViews, playing from frame 0 runs the
                        // animation once, and then onFinished hides the view.
                        popupSvgaImageView.stepToFrame(0, true);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The message gets status 0 and is added to the local conversation before it is handed to the
     * chat manager for sending.
     */
    private void sendGiftMessage(long recipientId, String giftId) {
        SlothMsg msg = SlothMsgFactory.createSendLinkMsg(recipientId, getString(R.string.T0), 0, 20, "", giftId, getString(R.string.L0), 0);
        msg.setMsgStatus(0);
        ManagerConversation.getInstance().addSlothMsg(msg);
        SlothChatManager.getInstance().sendSlothMsg(msg);
    }
    /**
     * Listeners that use rlControls and ivSwitchCamera are attached before those fields are assigned
     * below. This works only because the fields are dereferenced on click, after this method has
     * finished.
     */
    private void initViews() {
        this.topBar = this.findViewById(R.id.qk);
        this.bottomBar = this.findViewById(R.id.pk);
        this.sideBar = this.findViewById(R.id.Lk);
        this.tvDuration = this.findViewById(R.id.Kk);
        this.flPopup = this.findViewById(R.id.n7);
        this.popupSvgaImageView = this.findViewById(R.id.J7);
        this.queueGiftView = this.findViewById(R.id.H7);
        // The queue view is configured and started here, before any gift can reach showQueueGift
        // or showSvgaGift.
        queueGiftView.setViewCount(2);
        queueGiftView.start();
        // The animation plays once. onFinished() then clears the player and hides the view, and a tap on
        // the view does the same early.
        popupSvgaImageView.setLoops(1);
        popupSvgaImageView.setCallback(new SVGACallback() {


            @Override
            public void onStep(int frame, double v) {
                Logger.debug("sloth, SVGACallback onStep  " + frame);
            }

            @Override
            public void onRepeat() {
                Logger.debug("sloth, SVGACallback onRepeat ");
            }

            @Override
            public void onFinished() {
                Logger.debug("sloth, SVGACallback onFinished ");
                popupSvgaImageView.stopAnimation(true);
                popupSvgaImageView.setVisibility(View.GONE);
            }

            @Override
            public void onPause() {
                Logger.debug("sloth, SVGACallback onPause ");
            }
        });

        popupSvgaImageView.setOnClickListener(vi -> {
            Logger.debug("sloth, SVGACallback setOnClickListener ");
            if (popupSvgaImageView != null) {
                popupSvgaImageView.stopAnimation(true);
                popupSvgaImageView.setVisibility(View.GONE);
            }
        });
        this.avatar = this.findViewById(R.id.zk);
        this.commentLayout = this.findViewById(R.id.Ek);
        this.inputLayout = this.findViewById(R.id.Q2);
        this.inputContainer = this.findViewById(R.id.S2);
        this.etInput = this.findViewById(R.id.R2);
        this.ivEmotion = this.findViewById(R.id.Z2);
        this.btnSend = this.findViewById(R.id.e3);
        this.emotionKeyboard = this.findViewById(R.id.T2);

        // 初始化表情控制器
        this.emotionController = new EmotionController(
                this.emotionKeyboard, this.ivEmotion, this.etInput, this.inputLayout);
        this.ivEmotion.setVisibility(View.GONE);

        // The avatar is set once from the controller's remoteAvatarUrl and is not refreshed
        // elsewhere in this class.
        this.avatar.setCircleAvatarImageUrls(ScreenShareController.getInstance().remoteAvatarUrl);
        // Opening the input sets panel state 1. Keyboard hide, back press, renderer tap and send
        // each set state 0 again and hide inputLayout.
        this.commentLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                inputLayout.setVisibility(View.VISIBLE);
                etInput.requestFocus();
                UiUtils.showKeyboard(etInput);
                emotionController.setPanelState(1); // 设置键盘状态
            }
        });

// 初始化监听器
        initKeyboardListener();


        this.ivOrientation = this.findViewById(R.id.Ik);
        this.ivOrientation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SSPlayActivity.this.switchOrientation();
            }
        });
        this.ivClose = this.findViewById(R.id.Rk);
        // finish() is requested first, and addScreen follows 400 ms later through
        // UiUtils.postDelayed, apart from whenever onDestroy runs.
        this.ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SSPlayActivity.this.finish();
                UiUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ScreenShareController.getInstance().addScreen();
                    }
                }, 400L);
            }
        });
        this.ivControls = this.findViewById(R.id.Qk);
        // In landscape the bars are only hidden, so isFullscreen and the renderer size stay
        // unchanged; in portrait setFullScreen(true) also regrows the renderer into the 180 dp
        // reserve.
        this.ivControls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SSPlayActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    SSPlayActivity.this.topBar.setVisibility(View.GONE);
                    SSPlayActivity.this.bottomBar.setVisibility(View.GONE);
                    SSPlayActivity.this.sideBar.setVisibility(View.GONE);
                    return;
                }
                SSPlayActivity.this.setFullScreen(true);
            }
        });
        this.tvCamera = this.findViewById(R.id.Bk);
        this.ivCamera = this.findViewById(R.id.Ak);
        this.ivCamera.setImageResource(this.cameraOn ? R.mipmap.Q : R.mipmap.R);
        this.tvCamera.setTextColor(this.getResources().getColor(this.cameraOn ? R.color.L : R.color.N));
        // Each click flips cameraOn, redraws the icon and label color from it, and passes the new
        // value to onMuteChanged before logging it.
        this.ivCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SSPlayActivity.this.cameraOn = !SSPlayActivity.this.cameraOn;
                SSPlayActivity.this.ivCamera.setImageResource(SSPlayActivity.this.cameraOn ? R.mipmap.Q : R.mipmap.R);
                SSPlayActivity.this.tvCamera.setTextColor(SSPlayActivity.this.getResources().getColor(SSPlayActivity.this.cameraOn ? R.color.L : R.color.N));
                ScreenShareController.getInstance().onMuteChanged(SSPlayActivity.this.cameraOn);
                DebugLogger.recordField("ss_controller_mute", "mute", SSPlayActivity.this.cameraOn);
            }
        });
        this.tvVolume = this.findViewById(R.id.Gk);
        this.ivVolume = this.findViewById(R.id.Fk);
        this.ivVolume.setImageResource(this.microphoneOn ? R.mipmap.U : R.mipmap.T);
        this.tvVolume.setTextColor(this.getResources().getColor(this.microphoneOn ? R.color.N : R.color.L));
        // Same pattern for microphoneOn, whose new value goes to onSendVideoChanged; its label
        // uses color N when on and L when off, the reverse of the camera button.
        this.ivVolume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SSPlayActivity.this.microphoneOn = !SSPlayActivity.this.microphoneOn;
                SSPlayActivity.this.ivVolume.setImageResource(SSPlayActivity.this.microphoneOn ? R.mipmap.U : R.mipmap.T);
                SSPlayActivity.this.tvVolume.setTextColor(SSPlayActivity.this.getResources().getColor(SSPlayActivity.this.microphoneOn ? R.color.N : R.color.L));
                ScreenShareController.getInstance().onSendVideoChanged(SSPlayActivity.this.microphoneOn);
                DebugLogger.recordField("ss_controller_speaker", "loud", SSPlayActivity.this.microphoneOn);
            }
        });
        this.tvEnd = this.findViewById(R.id.Dk);
        this.ivEnd = this.findViewById(R.id.Ck);
        this.tvMicrophone = this.findViewById(R.id.tk);
        this.ivMicrophone = this.findViewById(R.id.rk);
        // tvMicrophone gets no color here; it is first colored on the first click.
        this.ivMicrophone.setImageResource(this.speakerOn ? R.mipmap.P : R.mipmap.O);
        // Flips speakerOn and forwards it to setDanmuEnabled. ivSwitchCamera is shown only while
        // speakerOn is true.
        this.ivMicrophone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SSPlayActivity.this.speakerOn = !SSPlayActivity.this.speakerOn;
                SSPlayActivity.this.tvMicrophone.setTextColor(SSPlayActivity.this.getResources().getColor(SSPlayActivity.this.speakerOn ? R.color.N : R.color.L));
                SSPlayActivity.this.ivMicrophone.setImageResource(SSPlayActivity.this.speakerOn ? R.mipmap.P : R.mipmap.O);
                // The new speakerOn value goes to onLocalCameraChanged on the controller.
                ScreenShareController.getInstance().onLocalCameraChanged(SSPlayActivity.this.speakerOn);
                SSPlayActivity.this.ivSwitchCamera.setVisibility(SSPlayActivity.this.speakerOn ? View.VISIBLE : View.INVISIBLE);
            }
        });
        this.tvCall = this.findViewById(R.id.vk);
        this.ivCall = this.findViewById(R.id.uk);
        // Hands the switch to the controller; no view state changes in this activity.
        this.ivCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScreenShareController.getInstance().onSwitchToVoiceCall();
            }
        });
        // Pauses AacPlayer for 3 seconds, then resumes it and shows a second toast. Taps during
        // the pause only show the first toast again.
        this.ivShare = this.findViewById(R.id.Jk);
        this.ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SSPlayActivity.this.ignoring) {
                    ScreenShareController.getInstance().showToast(R.string.s2);
                    return;
                }
                ScreenShareController.getInstance().showToast(R.string.s2);
                SSPlayActivity.this.ignoring = true;
                // Because ignoring is set before the 3000 ms runnable is posted and is cleared
                // only inside it, at most one resume is pending at any time.
                AacPlayer.getInstance().setIgnore(true);
                UiUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AacPlayer.getInstance().setIgnore(false);
                        SSPlayActivity.this.ignoring = false;
                        ScreenShareController.getInstance().showToast(R.string.xc);
                    }
                }, 3000L);
            }
        });
        this.ivSpeaker = this.findViewById(R.id.Mk);
        // Toggles rlControls: VISIBLE becomes GONE, and GONE or INVISIBLE becomes VISIBLE.
        this.ivSpeaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int visibility = View.VISIBLE;
                View controls = SSPlayActivity.this.rlControls;
                if (SSPlayActivity.this.rlControls.getVisibility() == View.VISIBLE)
                    visibility = View.GONE;
                controls.setVisibility(visibility);
            }
        });
        this.ivMore = this.findViewById(R.id.xk);
        // Opens the same gift picker that the prompt dialog's confirm button reaches through
        // PromptClickListener.
        this.ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGiftPicker();
            }
        });
        this.ivFlip = this.findViewById(R.id.wk);
        this.ivFlip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScreenShareController.getInstance().onSourceChangeRequest();
            }
        });
        this.rlControls = this.findViewById(R.id.Nk);
        this.sbMicrophone = this.findViewById(R.id.Ok);
        this.sbVolume = this.findViewById(R.id.Pk);
        // Progress is forwarded on every change, including changes the user did not make, because
        // fromUser is ignored; sbMicrophone sends code 2 and sbVolume sends code 1.
        this.sbMicrophone.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ScreenShareController.getInstance().onStatusChanged(2, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.sbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ScreenShareController.getInstance().onStatusChanged(1, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.floatRenderer = this.findViewById(R.id.Hk);
        // In landscape a tap toggles the three bars and raises each with bringToFront before
        // showing it. In portrait a tap leaves fullscreen only if topBar is hidden. In either
        // orientation, an open input panel is closed.
        this.floatRenderer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SSPlayActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (SSPlayActivity.this.bottomBar.getVisibility() == View.VISIBLE) {
                        SSPlayActivity.this.topBar.setVisibility(View.GONE);
                        SSPlayActivity.this.bottomBar.setVisibility(View.GONE);
                        SSPlayActivity.this.sideBar.setVisibility(View.GONE);
                    } else {
                        SSPlayActivity.this.bottomBar.bringToFront();
                        SSPlayActivity.this.topBar.bringToFront();
                        SSPlayActivity.this.sideBar.bringToFront();
                        SSPlayActivity.this.topBar.setVisibility(View.VISIBLE);
                        SSPlayActivity.this.bottomBar.setVisibility(View.VISIBLE);
                        SSPlayActivity.this.sideBar.setVisibility(View.VISIBLE);
                    }
                } else if (SSPlayActivity.this.topBar.getVisibility() == View.GONE) {
                    SSPlayActivity.this.setFullScreen(false);
                }

                if (SSPlayActivity.this.inputLayout.getVisibility() == View.VISIBLE) {
                    emotionController.setPanelState(0);
                    SSPlayActivity.this.inputLayout.setVisibility(View.GONE);
                }
            }
        });
        this.ivSwitchCamera = this.findViewById(R.id.sk);
        // The switch reaches the controller only while speakerOn is true, which matches the
        // visibility set by the ivMicrophone toggle.
        this.ivSwitchCamera.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View view) {
                if (SSPlayActivity.this.speakerOn)  ScreenShareController.getInstance().switchCamera();
            }
        });
        // In multi mode ivMore (xk), yk, the ivMicrophone controls and the call controls are
        // hidden, and ivEnd hangs up. Otherwise the end button and its label are hidden and get no
        // listener.
        if (ScreenShareController.getInstance().multiMode) {
            this.findViewById(R.id.xk).setVisibility(View.GONE);
            this.findViewById(R.id.yk).setVisibility(View.GONE);
            this.ivMicrophone.setVisibility(View.GONE);
            this.tvMicrophone.setVisibility(View.GONE);
            this.ivCall.setVisibility(View.GONE);
            this.tvCall.setVisibility(View.GONE);
            this.ivEnd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ScreenShareController.getInstance().hangUp();
                }
            });
        } else {
            this.tvEnd.setVisibility(View.GONE);
            this.ivEnd.setVisibility(View.GONE);
        }
    }
    /**
     * Watches the content view for the soft keyboard. A shown keyboard passes its height and the
     * navigation bar height to the emotion controller. A hidden keyboard resets the panel to state
     * 0 and hides the input layout, so dismissing the keyboard also closes the comment input.
     */
    private void initKeyboardListener() {
        KeyboardWatcher keyboardWatcher = new KeyboardWatcher(
                this.findViewById(android.R.id.content), this);
        keyboardWatcher.setKeyboardListener(new KeyboardWatcher.KeyboardListener() {
            @Override
            public void onKeyboardShown(int height) {
                // 键盘显示时，更新表情控制器的键盘高度
                if (emotionController != null) {
                    emotionController.updateKeyboardHeight(height,
                            ScreenUtil.getNavigationBarHeight(SSPlayActivity.this));
                }
            }

            @Override
            public void onKeyboardHidden() {
                // 键盘隐藏时，隐藏表情面板
                if (emotionController != null) {
                    emotionController.setPanelState(0);
                }
                if (inputLayout != null) {
                    inputLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The first back press closes an open input layout; back is handled normally only when the
     * layout is already hidden.
     */
    @Override
    public void onBackPressed() {
        // 首先检查表情面板是否显示，如果显示则先隐藏表情面板

        if (inputLayout.getVisibility() == View.VISIBLE) {
            emotionController.setPanelState(0);
            inputLayout.setVisibility(View.GONE);

        } else {
            super.onBackPressed();
        }

    }
    /**
     * Resets the renderer's tag to 0 and hands the renderer to the controller again, as onResume
     * does without the tag reset.
     */
    public void refreshVideoRenderer() {
        this.floatRenderer.setTag(0);
        ScreenShareController.getInstance().setRemoteRenderer(this.floatRenderer);
    }

    /**
     * Targets the opposite orientation. Going to landscape, setFullScreen(true) lays out first and
     * then width and height are swapped, so a 1080x1920 renderer becomes 1920x1080 before the
     * request. Going to portrait, the swap comes first, and setFullScreen(false) then recomputes
     * both sides from aspectRatio after the request.
     */
    private void switchOrientation() {
        int currentOrientation = getResources().getConfiguration().orientation;
        int orientation = currentOrientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        VideoLog.info("switchOrientation isCurrentLand:".concat(currentOrientation == Configuration.ORIENTATION_LANDSCAPE ? "true" : "false"));
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setFullScreen(true);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.floatRenderer.getLayoutParams();
        int width = layoutParams.width;
        layoutParams.width = layoutParams.height;
        layoutParams.height = width;
        setRequestedOrientation(orientation);
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setFullScreen(false);
        }
    }

    /**
     * Each controller call is wrapped on its own, so a failure in one still lets the next run. The
     * gift callback gets a new PromptListener on every resume and is cleared in onPause, so gift
     * prompts are requested only while this activity is resumed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerTimerReceiver();
        registerHomeReceiver();
        ScreenShareController.getInstance().hideAddScreen();
        try {
            ScreenShareController.getInstance().setRemoteRenderer(this.floatRenderer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ScreenShareController.getInstance().setGiftCallback(new PromptListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterTimerReceiver();
        try {
            ScreenShareController.getInstance().setGiftCallback(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the controller's status panel again and unregisters the close and home receivers; the
     * call service is stopped unless the share state is still CONNECTED.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ScreenShareController.getInstance().showStatusPanel();
        if (receiver_close != null) {
            unregisterReceiver(this.receiver_close);
        }
        if (ScreenShareController.getInstance().shareState != ScreenShareState.CONNECTED) {
            VideoCallService.stopCall(SSPlayActivity.this);
        }
        unRegisterHomeReceiver();

    }
    /**
     * Errors during registration are printed and ignored.
     */
    private void registerHomeReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            this.registerReceiver(homeReceiver, intentFilter, Context.RECEIVER_EXPORTED);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void unRegisterHomeReceiver() {
        unregisterReceiver(homeReceiver);
    }
    /**
     * Any ACTION_CLOSE_SYSTEM_DIALOGS broadcast with a non-empty reason extra, not only the home
     * key value, schedules showStatusPanel and addScreen one second later.
     */
    private BroadcastReceiver homeReceiver = new BroadcastReceiver() {
        private final String SYSTEM_REASON = "reason";
        private final String SYSTEM_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (!TextUtils.isEmpty(reason)) {
                    UiUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ScreenShareController.getInstance().showStatusPanel();
                            ScreenShareController.getInstance().addScreen();
                        }
                    }, 1000);
                }
            }
        }
    };
    /**
     * Handles only btnSend and ignores other views. The text is sent as typed, so whitespace-only
     * input passes the empty check; empty input shows a toast and keeps the panel open.
     */
    public void onClick(View view) {
        // 如果点击的是发送按钮
        if (view == this.btnSend) {
            String trim = this.etInput.getEditableText().toString();
            if (!trim.isEmpty()) {
                // 发送聊天消息
                ScreenShareController.getInstance().sendChatMessage(trim);
                // 清空输入框
                this.etInput.setText("");
                // 隐藏键盘和表情面板
                emotionController.setPanelState(0);
                this.inputLayout.setVisibility(View.GONE);
            } else {

                ToastUtils.show(getString(R.string.h9));
            }
        }
    }

    /**
     * Skips while a panel slide is running. It needs a remote user with a positive id; otherwise
     * it shows a toast and stops. On each call the reused fragment gets a new one-member list and
     * a fresh listener. The fragment is added and the panel slid in only when the fragment is not
     * already added.
     */
    final void showGiftPicker() {
        if (this.isAnimatingGift) {
            return;
        }

        // 创建礼物选择Fragment
        if (this.giftDialogFragment == null) {
            this.giftDialogFragment = new GiftSelectFragment();
        }

        // 构建用户信息数据
        List<RoomMemberModel> userInfoList = new ArrayList<>();
        SimpleUser remoteUser=  ScreenShareController.getInstance().remoteUser;
        if (remoteUser==null||remoteUser.getUserId()<=0L) {
            UiUtils.showToast(R.string.Ak);
            return;
        }
        RoomMemberModel userInfo = new RoomMemberModel();
        userInfo.setUserId(remoteUser.getUserId());
        userInfo.setUserName(remoteUser.getUserName());
        userInfo.setHeadIcon(remoteUser.getAvatarUrl());
        userInfoList.add(userInfo);
        this.giftDialogFragment.setData(11, userInfoList);

        this.giftDialogFragment.setListener(new GiftSelectFragment.GiftSelectListener() {
            @Override
            public void onUserClick() {
            }
            @Override
            public void onGiftSent(GiftDataModel data, RoomMemberModel userInfo) {
                // 处理礼物发送事件
                if (data != null && userInfo != null) {
                    // The send steps are posted to the UI thread: state update, the controller's
                    // message with the gift id, then a chat message to the chosen member. The
                    // local animation uses the current session user as sender and is skipped when
                    // there is none; the panel hide is requested either way.
                    DebugLogger.logEvent("cinema_click_gift");
                    UiUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            AppManager.getInstance().updateState(8);
                            ScreenShareController.getInstance().sendMessage(data.getId());
                            sendGiftMessage(userInfo.getUserId(),data.getId());
                            DebugLogger.logEvent("gift_send_succeed");
                        }
                    });

                    SocialContact socialContact = SessionManager.getInstance().getCurrentUser();
                    if (socialContact != null) {
                        RoomMemberModel roomMemberModel = new RoomMemberModel();
                        roomMemberModel.setHeadIcon(socialContact.getHeadIcon());
                        roomMemberModel.setUserId(socialContact.getUserId());
                        roomMemberModel.setUserName(socialContact.getNickname());
                        showGiftAnimation(data,roomMemberModel);
                    }
                    hideGiftPanel();
                }
            }
            @Override
            public void onDismiss() {
                // 处理关闭事件
                hideGiftPanel();
            }
        });

        // The tag used when adding must match the one removeGiftFragment looks up.
        if (!this.giftDialogFragment.isAdded()) {
            // 确保容器在最上层
            this.flPopup.bringToFront();

            // 添加Fragment到容器中
            if (!this.giftDialogFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.n7, giftDialogFragment, "FRAGMENT_TAG")
                        .commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .show(this.giftDialogFragment)
                        .commitAllowingStateLoss();
            }

            // 执行入场动画
            showGiftPanel();
        }

    }
    /**
     * Marks the panel busy, makes flPopup visible and slides it in; the flag clears when the slide
     * ends, so picker, show and hide calls during the slide do nothing.
     */
    private void showGiftPanel() {
        if (this.isAnimatingGift) return;

        isAnimatingGift = true;
        flPopup.setVisibility(View.VISIBLE);

        Animation slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.b);
        flPopup.startAnimation(slideInAnimation);

        slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimatingGift = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }
    /**
     * Slides flPopup out and removes the fragment when the slide ends. A hide requested while
     * another slide runs, such as a gift sent during the slide-in, is dropped. flPopup keeps its
     * visibility.
     */
    private void hideGiftPanel() {
        if (this.isAnimatingGift) return;

        isAnimatingGift = true;

        Animation slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.a);
        flPopup.startAnimation(slideOutAnimation);

        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // 移除Fragment
                removeGiftFragment();
                isAnimatingGift = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }
    /**
     * Finds the fragment by the tag used when adding it. After removal isAdded is false, so the
     * next showGiftPicker adds the fragment again. commitAllowingStateLoss avoids the exception a
     * plain commit throws once state is saved.
     */
    private void removeGiftFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG");
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss();
        }
    }
    /**
     * Posted to the UI thread. Gifts with no URL are skipped; types 0, 1 and 2 go to the queue
     * view, type 3 goes to the SVGA popup plus the queue, and any other type shows nothing.
     */
    private void showGiftAnimation(final GiftDataModel giftData, final RoomMemberModel userInfo) {
        UiUtils.post(new Runnable() {
            @Override
            public void run() {
                if (giftData == null || StringUtils.isEmpty(giftData.getGiftUrl())) {
                    return;
                }
                if(giftData.getType()==1 ||  giftData.getType()==0 || giftData.getType()==2) {
                    showQueueGift(giftData,userInfo);
                }else if (giftData.getType()==3) {
                    showSvgaGift(giftData,userInfo);
                }
            }
        });
    }
}
