/*
 * Application subclass that sets up process-wide state at startup and gives static access to the
 * app context. onCreate stores the singleton, picks a push vendor id from the device maker and
 * applies the saved language. It then branches on the process name: ":remote" and ":pushcore"
 * processes get a reduced setup, while any other process, or one whose name cannot be read, gets
 * locale, modules, cache directory, assets and theming. Every process then creates its
 * notification channels, installs the permission interceptor and settles its WebView data
 * directory. The class also builds ExoPlayer data source factories that share one SimpleCache,
 * holds the decrypted chat key, and, once registerActivityCallbacks has been called, counts
 * started activities to tell foreground from background.
 */
package com.elnovio.basic;

import permission.PermissionRationaleInterceptor;

import logging.Logger;

import adconfig.AdConfig;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import app.messaging.DeviceSecurity;
import app.network.NetworkAccessManager;
import app.util.LocaleUtils;
import app.util.PrefsStore;
import app.util.ProcessNameUtils;
import app.util.ScreenUtil;
import app.util.StringUtils;
import util.UiUtils;
import app.util.VideoTagRepository;

import crypto.AesCrypto;

import com.cyranor.filter.glfilter.resource.FilterHelper;
import com.cyranor.filter.glfilter.resource.ResourceHelper;
import com.elnovio.im.chat.CallStartSignalManager;
import com.elnovio.im.chat.ChatConfig;
import com.elnovio.lover.R;
import com.elnovio.videoplayer.newexoplayer.ExoBandwidthMeter;
import com.elnovio.webview.SessionHelper;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSink;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.util.Locale;

import mediacache.MediaCacheEvictor;

import theme.ThemeSettingsManager;

import themeaddon.AddonThemePlugin;

import themecore.ViewThemePlugin;
import themecore.WidgetThemePlugin;

import themeextension.ExtensionThemePlugin;

import storage.StorageUtils;

public class LoverApplication extends Application {
    //push
    private static int pushManufacturerId = 4;

    public static String baseChannel = "ivideo.flutter.channel/base";
    public static String chatChannel = "ivideo.flutter.channel/chat";
    public static String chatMethodChannel = "ivideo.flutter.method/chat";
    /**
     * Set only in a named process that is neither ":remote" nor ":pushcore". It becomes true when
     * the "style_config" preference holds any text; otherwise it keeps false.
     */
    public static boolean styleConfigured = false;    // 是否配置了风格
    /**
     * Assigned at the start of onCreate; getInstance, getAppContext, setLanguage and initModules
     * all read it.
     */
    private static LoverApplication instance;//单例
    private String encryptedChatKey = "";// 加密的chatKey
    private String chatKeyCache;// 已解密的chatkey
    /**
     * Set in onCreate only on the ordinary-process paths, so in ":remote" and ":pushcore"
     * processes it stays null when createHttpDataSourceFactory passes it on.
     */
    private String cacheDirectory;
    /**
     * Created lazily by the first cached createDataSource call and reused after that.
     */
    private SimpleCache mediaCache;// 视频缓存：一个目录只能打开一个实例，所有播放共用
    /**
     * Counts started activities other than SplashActivity and GuideActivity. It changes only after
     * registerActivityCallbacks has run.
     */
    private int startedActivityCount;

    /**
     * chat and voip get high importance and the rest default importance. chat, notifi and voip
     * keep lights, vibration and sound; the other channels are created with all three off.
     */
    private void createNotificationChannels() {
        createNotificationChannel("chat", getString(R.string.b1), NotificationManager.IMPORTANCE_HIGH, true, true);
        createNotificationChannel("notifi", getString(R.string.Mc), NotificationManager.IMPORTANCE_DEFAULT, true, true);
        createNotificationChannel("update_version", getString(R.string.Tm), NotificationManager.IMPORTANCE_DEFAULT, false, false);
        createNotificationChannel("video_task", getString(R.string.nn), NotificationManager.IMPORTANCE_DEFAULT, false, false);
        createNotificationChannel("synch_remind", getString(R.string.Gk), NotificationManager.IMPORTANCE_DEFAULT, false, false);
        createNotificationChannel("audio_chat", getString(R.string.u), NotificationManager.IMPORTANCE_DEFAULT, false, false);
        createNotificationChannel("silent_notifi", getString(R.string.Xf), NotificationManager.IMPORTANCE_DEFAULT, false, false);
        createNotificationChannel("lover_info", getString(R.string.sb), NotificationManager.IMPORTANCE_DEFAULT, false, false);
        createNotificationChannel("chat_service", getString(R.string.Ie), NotificationManager.IMPORTANCE_DEFAULT, false, false);
        createNotificationChannel("anchor_service", getString(R.string.He), NotificationManager.IMPORTANCE_DEFAULT, false, false);
        createNotificationChannel("call_service", getString(R.string.D7), NotificationManager.IMPORTANCE_DEFAULT, false, false);
        createNotificationChannel("voip", "VOIP", NotificationManager.IMPORTANCE_HIGH, true, true);
    }

    //通知栏
    private void createNotificationChannel(String channelId,
                                           String channelName,
                                           int importance,
                                           boolean shouldShowLights,
                                           boolean shouldVibrate) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.enableVibration(shouldVibrate);
        channel.enableLights(shouldShowLights);
        channel.setShowBadge(true);
        // Sound is cleared whenever lights are off, so shouldShowLights also decides whether the
        // channel is silent; every caller passes the two flags with equal values.
        if (!shouldShowLights) {
            channel.setSound(null, null);
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }

    /** Whether ExoPlayer's FFmpeg extension is in the app, so its renderers may be preferred. */
    public boolean isSupported() {
        try {
            Class.forName("com.google.android.exoplayer2.ext.ffmpeg.FfmpegLibrary");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static LoverApplication getInstance() {
        return instance;
    }

    /** Analytics stay off: there is no analytics service. */
    public static boolean analyticsEnabled;

    /**
     * Returns null until onCreate has run.
     */
    public static Context getAppContext() {
        return getInstance();
    }

    /** Picks the push vendor for this device (see initPushManufacturer). */
    public static void initPushConfig() {
        // Reads Build.MANUFACTURER again and overwrites the static id, which onCreate has already
        // set once.
        getInstance().initPushManufacturer();
    }

    public static int getPushManufacturerId() {
        return pushManufacturerId;
    }

    private static void initAssetsResources(Context context) {
        // Loads the beauty and filter assets on a new background thread, so initAssets returns
        // before they are ready. Any failure inside the thread is only printed and never reaches
        // the caller.
        new Thread(() -> {
            try {
                //加载美颜素材和滤镜效果
                ResourceHelper.initAssetsResource(context);
                FilterHelper.initAssetsFilter(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    // 初始化资源
    public static void initAssets(Context context) {
        try {
            initAssetsResources(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first, because the locale wrapping, setLanguage and initModules below all read
        // instance.
        instance = this;

        // Debug mode is forced off here, which also turns Logger off and sets
        // ChatConfig.useForceRelay to false.
        AppConfig.debugMode = false;
        AppConfig.maxRetry = 6;
        Logger.setEnabled(AppConfig.debugMode);

        if (!AppConfig.debugMode) {
            ChatConfig.useForceRelay = false;
        }

        // Runs before the process split, so every process has a push id.
        initPushManufacturer();

        try {
            // A language failure is swallowed, so startup goes on with the current resource
            // configuration.
            setDefaultLanguage();
        } catch (Exception e) {
            // ignored
        }

        // 进程名称
        String process = "";
        try {
            // If the name cannot be read, process stays empty and the outer else branch runs the
            // ordinary setup.
            process = ProcessNameUtils.getProcessName(this);
        } catch (Exception e) {
            // ignored
        }

        if (StringUtils.isNotEmpty(process)) {
            // The remote process gets the UI helpers, the session helper and the network strategy,
            // but no modules, theming, cache directory or assets.
            if (process.endsWith(":remote")) {
                try {
                    LocaleUtils.wrapContextLocale(LoverApplication.getInstance(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    UiUtils.init();

                    SessionHelper.init();

                    NetworkAccessManager.initStrategyModel(getInstance());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (process.endsWith(":pushcore")) {
                try {
                    LocaleUtils.wrapContextLocale(LoverApplication.getInstance(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // 其它普通进程
                try {
                    LocaleUtils.wrapContextLocale(LoverApplication.getInstance(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // The result is discarded, so only the call's side effects matter here.
                    AppConfig.isLocalAppLoginEnabled();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // 判断是否配置了风格
                    String style = PrefsStore.getString("style_config", "");
                    if (StringUtils.isNotEmpty(style)) {
                        styleConfigured = !style.equals("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    initModules();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    NetworkAccessManager.initStrategyModel(getInstance());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // If this fails, cacheDirectory stays null and createHttpDataSourceFactory
                    // passes null on.
                    cacheDirectory = StorageUtils.getDirectory(this, "ExoPlayerDemo");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    initAssets(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 换肤
                try {
                    // Plugins are added before build. After that, the night skin is applied only
                    // when the "sp_skin" file holds exactly "night"; any other value, or no value,
                    // selects the default skin.
                    ThemeSettingsManager.from(this)
                            .addPlugin(new ViewThemePlugin())
                            .addPlugin(new AddonThemePlugin())
                            .addPlugin(new ExtensionThemePlugin())
                            .addPlugin(new WidgetThemePlugin())
                            .setLogEnabled(false)
                            .setCacheEnabled(false)
                            .build();
                    SharedPreferences sp = getSharedPreferences("sp_skin", MODE_PRIVATE);
                    String skin = sp.getString("skin", "");
                    if (skin.equals("night")) {
                        ThemeSettingsManager.getManager().setSkin("night", 1);
                    } else {
                        ThemeSettingsManager.getManager().useDefaultSkin();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 获取广告开关配置
                try {
                    String styleConfig = PrefsStore.getString("style_config", "");
                    // Ad switches are set up under the same condition that makes styleConfigured
                    // true: a non-empty "style_config" preference.
                    if (StringUtils.isNotEmpty(styleConfig)) {
                        // 初始化配置
                        if (!styleConfig.equals("")) {
                            AdConfig.initAdSwitch(this);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // 其它普通进程
            try {
                // A process whose name is unknown runs the ordinary setup without the style flag,
                // the network strategy or the ad switches.
                LocaleUtils.wrapContextLocale(LoverApplication.getInstance(), true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                AppConfig.isLocalAppLoginEnabled();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                initModules();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                cacheDirectory = StorageUtils.getDirectory(this, "ExoPlayerDemo");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                initAssets(this);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 换肤
            try {
                ThemeSettingsManager.from(this)
                        .addPlugin(new ViewThemePlugin())
                        .addPlugin(new AddonThemePlugin())
                        .addPlugin(new ExtensionThemePlugin())
                        .addPlugin(new WidgetThemePlugin())
                        .setLogEnabled(false)
                        .setCacheEnabled(false)
                        .build();
                SharedPreferences sp = getSharedPreferences("sp_skin", MODE_PRIVATE);
                String skin = sp.getString("skin", "");
                if (skin.equals("night")) {
                    ThemeSettingsManager.getManager().setSkin("night", 1);
                } else {
                    ThemeSettingsManager.getManager().useDefaultSkin();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // Runs in every process; if it fails, startup goes on without the channels.
            createNotificationChannels();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            XXPermissions.setInterceptor(new PermissionRationaleInterceptor());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Last step, outside the process branches; it must run before this process creates any
        // WebView.
        setWebViewDataDirectorySuffix();
    }

    private void initModules() {
        UiUtils.init();

        // Needs instance to be set, which onCreate does first.
        ScreenUtil.init(instance);

        SessionHelper.init();

        VideoTagRepository.getInstance();
    }

    private void setWebViewDataDirectorySuffix() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // On Android P and later, each process other than the main one (named after the
                // package) gets its own WebView data suffix, because WebView does not let two
                // processes share one data directory.
                String processName = Application.getProcessName();
                if (!getPackageName().equals(processName)) {
                    // webview非默认进程，独立设置数据缓存路径
                    try {
                        WebView.setDataDirectorySuffix(processName);
                    } catch (Exception e) {
                        e.printStackTrace();
                        DebugLogger.logEvent("debug_weibview_set_error");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the language from the argument, then the saved "language" preference, then the system
     * locale. Codes matching AppConfig's English, Chinese, traditional Chinese and Japanese codes
     * set languageIndex to 3, 1, 2 and 4. Example: setDefaultLanguage with nothing saved uses
     * Locale.getDefault().getLanguage(); if that matches none of the four codes, the app gets
     * English with languageIndex 3 and nothing is stored.
     */
    public static void setLanguage(String lang) {
        boolean isSettingLocale = StringUtils.isNotEmpty(lang);
        String lastLanguage = lang;
        if (StringUtils.isEmpty(lastLanguage)) {
            lastLanguage = PrefsStore.getString("language", "");
        }
        if (StringUtils.isEmpty(lastLanguage)) {
            lastLanguage = Locale.getDefault().getLanguage();
            if (StringUtils.isEmpty(lastLanguage)) lastLanguage = "";
        }
        Configuration config;
        // Reads instance, so calling this before onCreate throws NullPointerException.
        Resources resources = instance.getResources();
        config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        if (lastLanguage.equals(AppConfig.englishCode)) {
            config.setLocale(Locale.ENGLISH);
            AppConfig.languageIndex = 3;
        } else if (lastLanguage.equals(AppConfig.chineseCode)) {
            config.setLocale(Locale.CHINESE);
            AppConfig.languageIndex = 1;
        } else if (lastLanguage.equals(AppConfig.traditionalChineseCode)) {
            config.setLocale(Locale.TRADITIONAL_CHINESE);
            AppConfig.languageIndex = 2;
        } else if (lastLanguage.equals(AppConfig.japaneseCode)) {
            config.setLocale(Locale.JAPANESE);
            AppConfig.languageIndex = 4;
        } else {
            config.setLocale(Locale.ENGLISH);
            AppConfig.languageIndex = 3;
        }

        resources.updateConfiguration(config, dm);

        // 保存语言的配置
        if (isSettingLocale) {
            PrefsStore.putString("language", lastLanguage);
        }
    }

    public static void setDefaultLanguage() {
        // An empty argument means: use the saved language, else the system one, and save nothing.
        setLanguage("");
    }

    /**
     * 创建一个默认的媒体数据得工厂类
     *
     * @param cached 控制是否创建带缓存功能的
     * @return 创建相应的工厂类
     */
    public DataSource.Factory createDataSourceFactory(ExoBandwidthMeter bandwidthMeter, boolean cached) {
        //没开启缓存
        if (!cached) {
            // Uncached path: a default factory that wraps the HTTP factory and uses the same
            // bandwidth meter.
            return new DefaultDataSourceFactory(
                    this, bandwidthMeter, createHttpDataSourceFactory(bandwidthMeter));
        }
        else {
            // Each createDataSource builds a CacheDataSource over the shared cache. It reads
            // upstream through a new uncached factory, reads cached files with FileDataSource and
            // writes through a CacheDataSink. The flags make a read wait when another reader holds
            // the cache lock, and fall back to upstream when the cache fails.
            return new DataSource.Factory(){
                @Override
                public DataSource createDataSource() {
                    // The cache is opened on first use and shared by all later data sources. The
                    // evictor limit is 100 * 1024 * 1024 = 104,857,600 bytes, stored in
                    // "media_cache" under getCacheDir.
                    if (mediaCache == null) {
                        // 最大缓存100M
                        MediaCacheEvictor evictor = new MediaCacheEvictor(100 * 1024 * 1024);
                        //设置视频缓存
                        mediaCache = new SimpleCache(
                                new File(instance.getCacheDir(), "media_cache"),
                                evictor);
                    }
                    SimpleCache cache = mediaCache;
                    // The sink's 10 * 1024 * 1024 = 10,485,760 bytes is the largest single cache
                    // file, so longer media is stored in several files.
                    CacheDataSource cacheDataSource = new CacheDataSource(cache, createDataSourceFactory(bandwidthMeter, false).createDataSource(),
                            new FileDataSource(), new CacheDataSink(cache, 10 * 1024 * 1024)
                            , CacheDataSource.FLAG_BLOCK_ON_CACHE | CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR, null);
                    return cacheDataSource;
                }
            };
        }
    }

    /**
     * 创建一个HttpDataSource.Factory
     *
     * @param bandwidthMeter 播放带宽
     * @return 获取HttpDataSource.Factory
     */
    public HttpDataSource.Factory createHttpDataSourceFactory(ExoBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSourceFactory(cacheDirectory, bandwidthMeter);
    }

    /**
     * 根据不同的手机厂商, 设置不同的推送manufactureId
     */
    public void initPushManufacturer() {
        // The lower-cased maker name picks the id: huawei 2, xiaomi 3, vivo 5, oppo 6, anything
        // else 4. Example: "Xiaomi" becomes "xiaomi" and gives 3.
        String manufacturer = Build.MANUFACTURER;

        switch (manufacturer.toLowerCase()) {
            case "huawei":
                pushManufacturerId = 2;
                break;
            case "xiaomi":
                pushManufacturerId = 3;
                break;
            case "oppo":
                pushManufacturerId = 6;
                break;

            case "vivo":
                pushManufacturerId = 5;
                break;
            default:
                pushManufacturerId = 4;
                break;
        }

        Logger.info("devlog, Push Module init Build.MANUFACTURER: %s, currentManuId: %d", manufacturer.toLowerCase(), pushManufacturerId);
    }

    /**
     *
     * @return 已解密的chatkey
     */
    public String getChatKey() {
        // Decrypts encryptedChatKey with ChatConfig.CHAT_AES_KEY only while the cache is null or
        // empty. If decryption fails, the error is printed, the unchanged cache is returned, and
        // the next call tries again.
        if (StringUtils.isEmpty(chatKeyCache)) {
            try {
                chatKeyCache = AesCrypto.decrypt(encryptedChatKey, ChatConfig.CHAT_AES_KEY);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return chatKeyCache;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applies the app locale again after any configuration change, passing false where startup
        // passes true.
        LocaleUtils.wrapContextLocale(LoverApplication.getInstance(), false);
    }

    public boolean isAppInForeground(){
        // Stays false until registerActivityCallbacks has been called and an activity other than
        // the splash or guide screen has started.
        return startedActivityCount>0;
    }

    /**
     * Should be called once: each call adds another callback that updates the same counter.
     */
    public void registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }
            @Override
            public void onActivityStarted(Activity activity) {
                // Matching uses getLocalClassName, so the exclusion depends on these activities'
                // names relative to the package. Only the step from 0 to 1 started activities logs
                // an event.
                if (!activity.getLocalClassName().equals("SplashActivity") &&
                        !activity.getLocalClassName().equals("GuideActivity")) {
                    startedActivityCount++;
                    if (startedActivityCount==1) {
                        //程序回到前台
                        try {
                            DeviceSecurity.getInstance().appendLog(3, 2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // While a pending call signal is valid, resuming any activity other than the call
                // screens jumps to the call activity. If a call screen is the one resuming, the
                // pending jump is cleared instead, so the call screen is not opened twice.
                if (CallStartSignalManager.checkSignalValid()) {
                    try {
                        if (!activity.getLocalClassName().contains("CallActivity") &&
                                !activity.getLocalClassName().contains("VoiceCallActivity") &&
                                !activity.getLocalClassName().contains("SSWallStartActivity") &&
                                !activity.getLocalClassName().contains("SSStartActivity")) {
                            CallStartSignalManager.jumpToCallActivity();
                        } else {
                            // 当前已存在等待跳转的界面, 清空等待的intent
                            Logger.debug("devlog  Application onActivityResumed....   当前已存在待跳转的界面");
                            CallStartSignalManager.clearCache();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (!activity.getLocalClassName().equals("SplashActivity") &&
                        !activity.getLocalClassName().equals("GuideActivity")) {
                    // Decrements only for the same activities counted in onActivityStarted, so
                    // starts and stops stay paired; reaching 0 logs an event.
                    startedActivityCount--;
                    if (startedActivityCount==0) {
                        //程序回到后台
                        try {
                            DeviceSecurity.getInstance().appendLog(4, 2);
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * 设置已解密的chatKey
     * @param chatKey chatKey
     */
    public void setChatKey(String chatKey) {
        // Sets the cache directly, so getChatKey returns this value without decrypting. Passing
        // null or an empty string makes the next getChatKey decrypt again.
        chatKeyCache = chatKey;
    }

    public boolean isEnabled() {
        return true;
    }
}
