package app.call2;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 视频分辨率、编码参数封装类
 * <p>
 * 关键方法：
 * - computeResolution(): 根据屏幕尺寸计算实际分辨率
 * <p>
 * 注意事项：
 * - maxShortSide/maxLongSide 是配置的最大分辨率限制
 * - shortSide/longSide 是根据屏幕实际计算后的分辨率
 * - 分辨率会保持屏幕宽高比，并确保宽高为偶数
 */
public class VideoResolution {
    // 编码参数：帧率
    public int frameRate;
    // 编码参数：关键帧间隔
    public int gopSize;
    // 编码参数：视频分辨率等级
    public int level;
    // 编码参数：视频质量等级
    public int quality;

    // 配置的最大短边分辨率（用于设置上限）
    public int maxShortSide;
    // 配置的最大长边分辨率（用于设置上限）
    public int maxLongSide;
    // 视频编码配置ID
    public int profileId;
    // 视频编码配置名称
    public String profileName;
    // 视频码率
    public int bitrate;

    // 计算后的实际短边分辨率（根据设备屏幕计算）
    public int shortSide = 0;
    // 计算后的实际长边分辨率（根据设备屏幕计算）
    public int longSide = 0;

    /**
     * 视频分辨率和编码参数构造函数
     * 
     * @param profileId 视频编码配置ID
     * @param profileName 视频编码配置名称
     * @param maxShortSide 最大短边分辨率
     * @param maxLongSide 最大长边分辨率
     * @param bitrate 视频码率
     * @param frameRate 帧率
     * @param gopSize 关键帧间隔
     * @param resolutionLevel 分辨率等级
     * @param quality 视频质量等级
     */
    public VideoResolution(int profileId, String profileName,
                           int maxShortSide, int maxLongSide, int bitrate, int frameRate, int gopSize, int resolutionLevel, int quality) {
        this.profileId = profileId;
        this.profileName = profileName;
        this.maxShortSide = maxShortSide;
        this.maxLongSide = maxLongSide;
        this.bitrate = bitrate;
        this.frameRate = frameRate;
        this.gopSize = gopSize;
        this.level = resolutionLevel;
        this.quality = quality;
    }

    /**
     * 根据屏幕尺寸计算实际分辨率
     * 
     * <p>计算逻辑：
     * 1. 获取设备屏幕的真实像素尺寸
     * 2. 如果无法获取屏幕尺寸，使用默认值 1280x720
     * 3. 如果屏幕尺寸超过配置的最大分辨率，按屏幕宽高比进行缩放
     * 4. 确保宽高都是偶数
     * 
     * @param context 上下文，用于获取屏幕信息
     */
    public void computeResolution(Context context) {
        // Does nothing unless both limits are positive. shortSide and longSide then keep their
        // previous values.
        if (maxShortSide > 0 && maxLongSide > 0) {
            try {
                // 获取窗口管理器，用于获取屏幕尺寸
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                if (wm != null) {
                    // 使用 getRealMetrics 获取真实屏幕尺寸（包含导航栏等虚拟区域）
                    DisplayMetrics outMetrics = new DisplayMetrics();
                    wm.getDefaultDisplay().getRealMetrics(outMetrics);

                    // 保存原始屏幕尺寸
                    shortSide = Math.min(outMetrics.widthPixels, outMetrics.heightPixels);
                    longSide = Math.max(outMetrics.widthPixels, outMetrics.heightPixels);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 如果无法获取屏幕尺寸，使用默认值 720p
            if (shortSide == 0 || longSide == 0) {
                longSide = 1280;
                shortSide = 720;
            }

            float wh = (float) longSide / shortSide;

            // 如果屏幕尺寸超过最大分辨率限制，按比例缩小
            if (shortSide > maxShortSide || longSide > maxLongSide) {
                // 屏幕比最大分辨率更长，则按长边缩放
                if (wh > (float) maxLongSide / maxShortSide) {
                    longSide = maxLongSide;
                    shortSide = (int)(longSide / wh);
                } else {
                    // 否则按短边缩放
                    shortSide = maxShortSide;
                    longSide = (int)(shortSide * wh);
                }
            }

            // 确保宽高都是偶数
            if (shortSide > 0 && shortSide % 2 == 1) {
                shortSide = shortSide + 1;
            }
            if (longSide > 0 && longSide % 2 == 1) {
                longSide = longSide + 1;
            }
        }
    }
}
