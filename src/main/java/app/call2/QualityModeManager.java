/*
 * Holds the app-wide video quality and full-screen mode choices as static lookup tables built on
 * first use, plus two cached selections. The selections start at -1 and are resolved from stored
 * settings on first read, then kept in memory until a setter persists a new value; only quality
 * changes are broadcast. Lookups by id fall back to a fixed entry for unknown ids, and the list
 * getters return table values sorted by id. Both load methods are synchronized, so each table is
 * built once even under concurrent first use.
 */
package app.call2;

import adconfig.RewardAdManager;

import logging.Logger;

import android.content.Context;
import android.content.Intent;

import com.elnovio.im.chat.ImDbOpera;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;

import app.util.ScreenUtil;

public abstract class QualityModeManager {
    /**
     * Caps the width at 2496 and scales the screen height by the same ratio; e.g. a 2560 x 1600
     * screen gives maxWidth 2496 and scaledHeight 1600 * 2496 / 2560 = 1560, while a 1440-wide
     * screen keeps its own height. Both are fixed when the class loads; if ScreenUtil.screenWidth
     * is still 0 then, the ratio is NaN and scaledHeight becomes 0.
     */
    public static int maxWidth = Math.min(ScreenUtil.screenWidth, 2496);
    public static int scaledHeight = (int) (ScreenUtil.screenHeight * ((float) maxWidth / ScreenUtil.screenWidth));
    public static int defaultIconSize = 28;

    private static Hashtable qualityModes = null;
    private static Hashtable fullScreenModes = null;
    /**
     * -1 marks an unresolved type; both fields are written only inside synchronized methods.
     */
    private static volatile int qualityModeType = -1;
    private static volatile int fullScreenModeType = -1;

    /**
     * Rebuilt only when missing or empty, so the labels come from the Context of the first call
     * and later calls reuse them.
     */
    private static synchronized Hashtable loadFullScreenModes(Context context) {
        if (fullScreenModes == null || fullScreenModes.isEmpty()) {
            fullScreenModes = new Hashtable();

            fullScreenModes.put(0, new VideoSize(
                    0,
                    1,
                    1,
                    context.getString(R.string.Ok),
                    context.getString(R.string.Pk)
            ));

            fullScreenModes.put(1, new VideoSize(
                    1,
                    3,
                    4,
                    context.getString(R.string.Qk),
                    context.getString(R.string.Rk)
            ));

            fullScreenModes.put(2, new VideoSize(
                    2,
                    3,
                    5,
                    context.getString(R.string.Sk),
                    context.getString(R.string.Tk)
            ));

            fullScreenModes.put(3, new VideoSize(
                    3,
                    1,
                    2,
                    context.getString(R.string.Uk),
                    context.getString(R.string.Vk)
            ));
        }
        return fullScreenModes;
    }

    /**
     * Eight profiles keyed 0 to 7, each key repeating the entry's first constructor argument.
     */
    private static synchronized Hashtable loadQualityConfigs() {
        if (qualityModes == null || qualityModes.isEmpty()) {
            qualityModes = new Hashtable();

            qualityModes.put(7, new VideoResolution(7, "HD+(1080P+)", 1080, 1920, 40, 2500, 2380, 100, 16));
            qualityModes.put(6, new VideoResolution(6, "HD+(1080P)", 1080, 1920, 30, 2200, 2080, 100, 16));

            qualityModes.put(5, new VideoResolution(5, "HD+(900P+)", 900, 1600, 36, 1840, 1680, 100, 16));
            qualityModes.put(4, new VideoResolution(4, "HD+(900P)", 900, 1600, 30, 1680, 1560, 100, 16));

            qualityModes.put(3, new VideoResolution(3, "HD(720P)", 720, 1280, 30, 1480, 1360, 100, 14));
            qualityModes.put(2, new VideoResolution(2, "SD(540P)", 540, 960,  28, 1120, 1040, 100, 12));
            qualityModes.put(1, new VideoResolution(1, "SD(480P)", 480, 854,  28, 1000, 920, 100, 12));
            qualityModes.put(0, new VideoResolution(0, "LD(432P)", 432, 768, 26, 900, 840, 100, 12));
        }
        return qualityModes;
    }

    /**
     * The broadcast carries only the action, no extras, so the new value has to be read back from
     * this class.
     */
    private static void sendModeUpdateBroadcast(Context context) {
        Intent intent1 = new Intent();
        intent1.setAction("com.ivideohome.synchfun.UPDATE_MODE_TYPE");
        context.sendBroadcast(intent1);
    }

    /**
     * E.g. a VIP with a saved 5 gets 5; a non-VIP gets 1 when a reward ad is due and 2 otherwise.
     * The result is cached, so a later VIP or ad change has no effect until setQualityModeType
     * runs.
     */
    public static synchronized int getQualityModeType() {
        if (qualityModeType < 0) {
            int savedType = ImDbOpera.getInstance().getIntegerSetting("default_quality_mode_type", 1);
            if (SessionManager.getInstance().isVip()) {
                qualityModeType = savedType;
            } else {
                // Non-VIP users ignore the saved setting
                if (RewardAdManager.isSynchAdDue()) {
                    qualityModeType = 1;
                } else {
                    qualityModeType = 2;
                }
            }
        }
        return qualityModeType;
    }

    /**
     * Reads the stored value once, defaulting to 0, with no range check, so an out-of-range stored
     * value reaches getFullScreenModeConfig and takes its fallback.
     */
    public static synchronized int getFullScreenModeType() {
        if (fullScreenModeType < 0) {
            fullScreenModeType = ImDbOpera.getInstance().getIntegerSetting("default_fullscreen_mode_type", 0);
        }
        return fullScreenModeType;
    }

    /**
     * getQualityConfig returns the instance stored in the table, so computeResolution runs on that
     * shared object and every later caller sees its result.
     */
    public static VideoResolution createQualityConfig(Context context) {
        VideoResolution config = getQualityConfig(getQualityModeType());
        config.computeResolution(context);
        return config;
    }

    /**
     * Only ids 1, 2 and 3 have their own names; 0 and any other id share the default string.
     */
    public static String getModeName(Context context, int id) {
        switch (id) {
            case 1:
                return context.getString(R.string.Bi);
            case 2:
                return context.getString(R.string.Ci);
            case 3:
                return context.getString(R.string.Di);
            default:
                return context.getString(R.string.Ei);
        }
    }

    public static synchronized VideoSize getFullScreenModeConfig(Context context) {
        int qualityModeType = getFullScreenModeType();
        Hashtable table = loadFullScreenModes(context);
        if (table.containsKey(qualityModeType)) {
            VideoSize config = (VideoSize) table.get(qualityModeType);
            return config;
        }

        // Unknown ids get a fresh object built like entry 0, not the cached one.
        VideoSize config = new VideoSize(
                0,
                1,
                1,
                context.getString(R.string.Ok),
                context.getString(R.string.Pk)
        );
        return config;
    }

    public static VideoResolution getQualityConfig(int qualityModeType) {
        Hashtable table = loadQualityConfigs();
        if (table.containsKey(qualityModeType)) {
            VideoResolution config = (VideoResolution) table.get(qualityModeType);
            return config;
        }
        // Unknown profile ids fall back to profile 3; e.g. an id of 9 returns the same object as
        // 3.
        VideoResolution c = (VideoResolution) table.get(3);
        return c;
    }

    public static synchronized ArrayList getFullScreenModeConfigs(Context context) {
        Hashtable table = loadFullScreenModes(context);

        ArrayList<VideoSize> qualityList = new ArrayList<>(table.values());
        Collections.sort(qualityList, new Comparator<VideoSize>() {
            @Override
            public int compare(VideoSize h1, VideoSize h2) {
                return h1.id - h2.id;
            }
        });

        return qualityList;
    }

    public static ArrayList getQualityConfigs() {
        Hashtable table = loadQualityConfigs();

        ArrayList<VideoResolution> qualityList = new ArrayList<>(table.values());
        Collections.sort(qualityList, new Comparator<VideoResolution>() {
            @Override
            public int compare(VideoResolution h1, VideoResolution h2) {
                return h1.profileId - h2.profileId;
            }
        });

        return qualityList;
    }

    /**
     * Values outside 0 to 7 are ignored without error; a valid value is stored, cached and then
     * broadcast, in that order.
     */
    public static synchronized void setQualityModeType(int mode, Context context) {
        if (mode <= 7 && mode >= 0) {
            Logger.log("corvo, updateDefaultQualityModeType: " + mode);
            ImDbOpera.getInstance().updateIntegerSetting("default_quality_mode_type", mode);

            qualityModeType = mode;
            sendModeUpdateBroadcast(context);
        }
    }

    /**
     * Same check for 0 to 3, but no broadcast is sent.
     */
    public static synchronized void setFullScreenModeType(int mode) {
        if (mode <= 3 && mode >= 0) {
            Logger.log("corvo, updateDefaultFullScreenModeType: " + mode);
            ImDbOpera.getInstance().updateIntegerSetting("default_fullscreen_mode_type", mode);

            fullScreenModeType = mode;
        }
    }

}
