/*
 * Settings screen with six on/off switches kept in the local IM database, links to other settings
 * screens, and a camera beauty preview. Every switch follows the same flow: onClick flips the
 * field and the switch, and saveBooleanSetting writes 1 or 0 on the IM database thread pool. On
 * failure the callback posts to the UI thread and flips both back. onCreate binds the switches to
 * the field defaults, then loadSettings replaces them with stored values. Turning the chat service
 * on needs a confirmation dialog. Its result goes to ChatServiceCallback, which reaches
 * chatService and chatServiceSwitch through package access.
 */
package com.elnovio.setting;

import beauty.BeautyParams;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;

import com.alibaba.fastjson.JSON;
import com.cyranor.camera.PreviewEngine;
import com.cyranor.camera.camera.CameraParam;
import com.cyranor.camera.model.AspectRatio;
import com.elnovio.basic.BasicActivity;
import com.elnovio.im.chat.ImDbOpera;
import com.elnovio.im.chat.SlothChat;
import com.elnovio.im.chat.SlothChatManager;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

import permission.PermissionRationaleInterceptor;
import app.util.DialogHelper;
import app.util.StringUtils;
import util.UiUtils;

public class GeneralSettingActivity extends BasicActivity implements View.OnClickListener {
    private Switch ringMaskSwitch;
    private Switch earphoneSwitch;
    private Switch recommendSwitch;
    private Switch cinemaVoiceSwitch;
    private Switch cinemaVoiceStateSwitch;
    Switch chatServiceSwitch;

    /**
     * These defaults are what the switches show if loading the stored values fails.
     */
    private boolean ringMask = false;
    private boolean earphoneMode = false;
    boolean chatService = false;
    private boolean recommendMode = false;
    private boolean cinemaVoice = true;
    private boolean cinemaVoiceState = true;

    @Override
    protected int myLayoutId() {
        return R.layout.activity_general_setting;
    }

    /**
     * Runs on the calling thread; onCreate calls it on the UI thread. Any exception skips the
     * remaining reads and calls onFailed, so fields read before the exception keep their new
     * values.
     */
    private void loadSettings(SettingCallback callback) {
        try {
            ringMask = ImDbOpera.getInstance().getBooleaSetting("ring_is_mask") == 1;
            earphoneMode = ImDbOpera.getInstance().getBooleaSetting("earphone_mode") == 1;
            recommendMode = ImDbOpera.getInstance().getBooleaSetting("recommend_mode") == 1;
            // A default of -1 tells "never stored" apart from 0. With nothing stored and an anchor
            // type of 2, the chat service shows as on.
            int checkValue = ImDbOpera.getInstance().getBooleaSetting("chat_service_state", -1);
            if (checkValue == -1) {
                int anchorType = SessionManager.getInstance().getAnchorType();
                chatService = anchorType > 0;
            } else {
                chatService = checkValue == 1;
            }
            // The two cinema-voice settings read as on when nothing is stored, matching their true
            // field defaults.
            cinemaVoice = ImDbOpera.getInstance().getBooleaSetting("cinema_voice", 1) == 1;
            cinemaVoiceState = ImDbOpera.getInstance().getBooleaSetting("cinema_voice_state", 1) == 1;

            callback.onSuccess();
        } catch (Exception e) {
            callback.onFailed();
            e.printStackTrace();
        }
    }

    /**
     * setChecked does not call the OnClickListener, so redrawing a switch here never re-enters
     * onClick.
     */
    final void setSwitch(Switch s, boolean b) {
        s.setChecked(b);
    }

    private void initView() {
        findViewById(R.id.synch_quality_item).setOnClickListener(this);
        findViewById(R.id.ring_mask_item).setOnClickListener(this);
        findViewById(R.id.synch_full_screen_item).setOnClickListener(this);
        findViewById(R.id.dark_mode_item).setOnClickListener(this);
        findViewById(R.id.notification_item).setOnClickListener(this);
        findViewById(R.id.network_item).setOnClickListener(this);

        findViewById(R.id.earphone_item).setOnClickListener(this);
        findViewById(R.id.recommend_item).setOnClickListener(this);
        findViewById(R.id.cache_file_item).setOnClickListener(this);
        findViewById(R.id.cinema_voice_item).setOnClickListener(this);
        findViewById(R.id.cinema_voice_state_item).setOnClickListener(this);
        findViewById(R.id.chat_service_item).setOnClickListener(this);
        findViewById(R.id.audio_output_item).setOnClickListener(this);
        findViewById(R.id.beauty_preview_item).setOnClickListener(this);

        earphoneSwitch = (Switch) findViewById(R.id.earphone_switch);
        earphoneSwitch.setOnClickListener(this);
        ringMaskSwitch = (Switch) findViewById(R.id.ring_mask_switch);
        ringMaskSwitch.setOnClickListener(GeneralSettingActivity.this);
        chatServiceSwitch = (Switch) findViewById(R.id.chat_service_switch);
        chatServiceSwitch.setOnClickListener(GeneralSettingActivity.this);
        recommendSwitch = (Switch) findViewById(R.id.recommend_switch);
        recommendSwitch.setOnClickListener(GeneralSettingActivity.this);
        cinemaVoiceSwitch = (Switch) findViewById(R.id.cinema_voice_switch);
        cinemaVoiceSwitch.setOnClickListener(GeneralSettingActivity.this);
        cinemaVoiceStateSwitch = (Switch) findViewById(R.id.cinema_voice_state_switch);
        cinemaVoiceStateSwitch.setOnClickListener(GeneralSettingActivity.this);

        // Shows the field defaults until loadSettings replaces them.
        setSwitch(ringMaskSwitch, ringMask);
        setSwitch(earphoneSwitch, earphoneMode);
        setSwitch(recommendSwitch, recommendMode);
        setSwitch(cinemaVoiceSwitch, cinemaVoice);
        setSwitch(chatServiceSwitch, chatService);
        setSwitch(cinemaVoiceStateSwitch, cinemaVoiceState);
    }

    private void saveBooleanSetting(String key, int value, SettingCallback callback) {
        // The write and both callback methods run on the IM database pool thread, so any callback
        // that touches views must post to the UI thread.
        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    ImDbOpera.getInstance().updateBooleaSetting(key, value);
                    callback.onSuccess();
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed();
                }
            }
        });
    }

    /**
     * Maps a switch state to the 1/0 form used for storage and for the SlothChat setters.
     */
    public int boolToInt(boolean b) {
        return b ? 1 : 0;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.synch_quality_item) {
            startActivity(new Intent(GeneralSettingActivity.this, SynchQualityActivity.class));
        } else if (id == R.id.synch_full_screen_item) {
            startActivity(new Intent(GeneralSettingActivity.this, SynchFullScreenSettingActivity.class));
        } else if (id == R.id.dark_mode_item) {
            startActivity(new Intent(GeneralSettingActivity.this, DarkModeSettingActivity.class));
        } else if (id == R.id.notification_item) {
            try {
                Intent localIntent = new Intent();
                // Opens the system notification settings for this package; if the call throws, the
                // exception is printed and nothing else happens.
                localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                localIntent.putExtra("android.provider.extra.APP_PACKAGE", this.getPackageName());
                startActivity(localIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.network_item) {
            startActivity(new Intent(GeneralSettingActivity.this, NetworkSettingActivity.class));
        } else if (id == R.id.cache_file_item) {
            startActivity(new Intent(GeneralSettingActivity.this, CacheFileManagerActivity.class));
        } else if (id == R.id.ring_mask_switch || id == R.id.ring_mask_item) {
            // The field changes before the save, so the value written is the new state and the
            // switch updates without waiting for the database.
            ringMask = !ringMask;
            setSwitch(ringMaskSwitch, ringMask);
            saveBooleanSetting("ring_is_mask", boolToInt(ringMask), new SettingCallback() {
                @Override
                public void onSuccess() {
                    // Only after a successful write is the new value synced through the chat
                    // manager and applied to SlothChat.
                    SlothChatManager.getInstance().syncServiceItem(1, String.valueOf(boolToInt(ringMask)));
                    SlothChat.getInstance().setIsRingMask(boolToInt(ringMask));
                }

                @Override
                public void onFailed() {
                    UiUtils.runOnUiThread(() -> {
                        // Undoes the earlier flip on both the field and the switch.
                        ringMask = !ringMask;
                        setSwitch(ringMaskSwitch, ringMask);
                    });
                }
            });
        } else if (id == R.id.earphone_switch || id == R.id.earphone_item) {
            earphoneMode = !earphoneMode;
            setSwitch(earphoneSwitch, earphoneMode);
            saveBooleanSetting("earphone_mode", boolToInt(earphoneMode), new SettingCallback() {
                @Override
                public void onSuccess() {
                    SlothChat.getInstance().setIsEarPhone(boolToInt(earphoneMode));
                }

                @Override
                public void onFailed() {
                    UiUtils.runOnUiThread(() -> {
                        earphoneMode = !earphoneMode;
                        setSwitch(earphoneSwitch, earphoneMode);
                    });
                }
            });
        } else if (id == R.id.recommend_switch || id == R.id.recommend_item) {
            recommendMode = !recommendMode;
            setSwitch(recommendSwitch, recommendMode);
            saveBooleanSetting("recommend_mode", boolToInt(recommendMode), new SettingCallback() {
                // Recommend mode and both cinema-voice settings are only stored; success triggers
                // nothing else.
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailed() {
                    UiUtils.runOnUiThread(() -> {
                        recommendMode = !recommendMode;
                        setSwitch(recommendSwitch, recommendMode);
                    });
                }
            });
        } else if (id == R.id.cinema_voice_switch || id == R.id.cinema_voice_item) {
            cinemaVoice = !cinemaVoice;
            setSwitch(cinemaVoiceSwitch, cinemaVoice);
            saveBooleanSetting("cinema_voice", boolToInt(cinemaVoice), new SettingCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailed() {
                    UiUtils.runOnUiThread(() -> {
                        cinemaVoice = !cinemaVoice;
                        setSwitch(cinemaVoiceSwitch, cinemaVoice);
                    });
                }
            });
        } else if (id == R.id.cinema_voice_state_switch || id == R.id.cinema_voice_state_item) {
            cinemaVoiceState = !cinemaVoiceState;
            setSwitch(cinemaVoiceStateSwitch, cinemaVoiceState);
            saveBooleanSetting("cinema_voice_state", boolToInt(cinemaVoiceState), new SettingCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailed() {
                    UiUtils.runOnUiThread(() -> {
                        cinemaVoiceState = !cinemaVoiceState;
                        setSwitch(cinemaVoiceStateSwitch, cinemaVoiceState);
                    });
                }
            });
        } else if (id == R.id.chat_service_switch || id == R.id.chat_service_item) {
            // When the service is off, the click has already toggled the switch, so it is reset to
            // off. The service turns on only if the dialog is confirmed. Turning it off skips the
            // dialog.
            if (!chatService) {
                setSwitch(chatServiceSwitch, chatService);
                DialogHelper.showMessageDialog(this, getString(R.string.chat_service_dialog_title),
                        getString(R.string.chat_service_dialog_message), (dialogInterface, i) -> {
                            toggleChatService();
                        });
            } else {
                toggleChatService();
            }
        } else if (id == R.id.audio_output_item) {
            startActivity(new Intent(GeneralSettingActivity.this, AudioOutputSettingActivity.class));
        } else if (id == R.id.beauty_preview_item) {
            try {
                // Reads the saved filter name and two levels, falling back to "healthy" and 0.5.
                // An empty "u_f_f_all" gives null beauty parameters.
                String filterName = ImDbOpera.getInstance().getStringSetting("u_f_f_name", "healthy");
                float filterB = StringUtils.toFloat(ImDbOpera.getInstance().getStringSetting("u_f_f_b", "0.5"), 0.5F);
                float filterC = StringUtils.toFloat(ImDbOpera.getInstance().getStringSetting("u_f_f_c", "0.5"), 0.5F);
                String beautyJson = ImDbOpera.getInstance().getStringSetting("u_f_f_all", "");
                BeautyParams beautyParams = StringUtils.isNotEmpty(beautyJson)
                        ? JSON.parseObject(beautyJson, BeautyParams.class) : null;
                // Requests audio, camera and image permissions behind a rationale interceptor.
                XXPermissions.with(GeneralSettingActivity.this)
                        .permission("android.permission.RECORD_AUDIO")
                        .permission("android.permission.CAMERA")
                        .permission("android.permission.READ_MEDIA_IMAGES")
                        .interceptor(new PermissionRationaleInterceptor(R.string.camera_permission_rationale))
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                // The preview starts only when all requested permissions are
                                // granted; a partial grant does nothing.
                                if (all) {
                                    PreviewEngine.from(GeneralSettingActivity.this)
                                            .setCameraRatio(AspectRatio.RATIO_16_9)// 设置预览界面长宽比
                                            .showFacePoints(false)// 是否显示人脸关键点
                                            .showFps(false)// 是否显示帧率
                                            .backCamera(true)// 打开后置摄像头
                                            .setIsWebRtcSetParam(true)
                                            .setPreviewCaptureListener((image, width, height) -> {
                                            })
                                            .setOnSetBeautyParams(filterName, filterB, filterC, beautyParams)
                                            .setOnSetBeautyParamListener(new CameraParam.OnSetBeautyParam() {
                                                @Override
                                                public void onSetting(CameraParam cameraParam) {
                                                    if (StringUtils.isNotEmpty(cameraParam.filterFolderName)) {
                                                        ImDbOpera.getInstance().updateStringSetting("u_f_f_name",
                                                                cameraParam.filterFolderName);
                                                    }

                                                    if (cameraParam.getBeauty() != null) {
                                                        ImDbOpera.getInstance().updateStringSetting("u_f_f_b", cameraParam.getBeauty().firstLevel + "");
                                                        ImDbOpera.getInstance().updateStringSetting("u_f_f_c", cameraParam.getBeauty().secondLevel + "");
                                                        ImDbOpera.getInstance().updateStringSetting("u_f_f_all", JSON.toJSONString(cameraParam.getBeauty()));
                                                    }
                                                }
                                            })
                                            .startPreview();// 开始预览
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Flips the state and redraws the switch before saving. ChatServiceCallback then starts or
     * stops the service, or reverts the change if the write fails.
     */
    private void toggleChatService() {
        chatService = !chatService;
        setSwitch(chatServiceSwitch, chatService);
        saveBooleanSetting("chat_service_state", boolToInt(chatService), new ChatServiceCallback(GeneralSettingActivity.this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.setting_title);
        initView();
        // On success the switches are redrawn on the UI thread. On failure nothing is done, so the
        // defaults set in initView stay visible.
        loadSettings(new SettingCallback() {
            @Override
            public void onSuccess() {
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setSwitch(ringMaskSwitch, ringMask);
                        setSwitch(earphoneSwitch, earphoneMode);
                        setSwitch(recommendSwitch, recommendMode);
                        setSwitch(cinemaVoiceSwitch, cinemaVoice);
                        setSwitch(chatServiceSwitch, chatService);
                        setSwitch(cinemaVoiceStateSwitch, cinemaVoiceState);
                    }
                });
            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * Which thread a method runs on depends on the caller: the database pool for saves, and the
     * caller's own thread for loadSettings.
     */
    interface SettingCallback {
        void onSuccess();

        void onFailed();
    }
}
