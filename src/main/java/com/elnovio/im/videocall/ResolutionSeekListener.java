/*
 * Turns a seek bar position into a target bitrate and picks, from a fixed list of six 30 fps
 * capture formats, the one the comparator ranks highest at that bitrate. The choice is shown in a
 * text view while dragging and handed to CallFragment.ResolutionListener when the drag stops.
 * Position 0 selects zero width, height and fps and shows "muted".
 */
package com.elnovio.im.videocall;

import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.webrtc.CameraEnumerationAndroid;

public class ResolutionSeekListener implements SeekBar.OnSeekBarChangeListener {
    /**
     * Frame rates are in thousandths of a frame per second, so 30000 means 30 fps; estimateFps
     * divides by 1000 to match. The list is a raw type, hence the cast in the loop.
     */
    private final List captureFormats = Arrays.asList(
            new CameraEnumerationAndroid.CaptureFormat(1280, 720, 0, 30000),
            new CameraEnumerationAndroid.CaptureFormat(960, 540, 0, 30000),
            new CameraEnumerationAndroid.CaptureFormat(640, 480, 0, 30000),
            new CameraEnumerationAndroid.CaptureFormat(480, 360, 0, 30000),
            new CameraEnumerationAndroid.CaptureFormat(320, 240, 0, 30000),
            new CameraEnumerationAndroid.CaptureFormat(256, 144, 0, 30000));
    private CallFragment.ResolutionListener callListener;

    // 按估算帧率比较格式：都不低于15fps或帧率相同时比较分辨率，否则比较帧率
    private final Comparator<CameraEnumerationAndroid.CaptureFormat> formatComparator = new Comparator<CameraEnumerationAndroid.CaptureFormat>() {
        @Override
        public int compare(CameraEnumerationAndroid.CaptureFormat a, CameraEnumerationAndroid.CaptureFormat b) {
            // The comparator reads the targetBitrate field, so onProgressChanged must set it
            // before calling Collections.max.
            int aFps = estimateFps(targetBitrate, a);
            int bFps = estimateFps(targetBitrate, b);
            // Example: at a bitrate giving 16 fps for 640x480 and 29 fps for 480x360, both reach
            // 15, so the larger area, 640x480, ranks higher.
            if ((aFps >= 15 && bFps >= 15) || aFps == bFps) {
                // 同帧率或都支持15fps以上时，比较分辨率大小
                return a.width * a.height - b.width * b.height;
            } else {
                // 偏好更高帧率
                return aFps - bFps;
            }
        }
    };
    private double targetBitrate;
    private int selectedWidth;
    private int selectedHeight;
    private int selectedFps;
    private TextView statusText;

    public ResolutionSeekListener(TextView statusText, CallFragment.ResolutionListener callListener) {
        this.statusText = statusText;
        this.callListener = callListener;
    }

    private int estimateFps(double bitrate, CameraEnumerationAndroid.CaptureFormat format) {
        int maxFps = format.framerate.max;
        // Dividing bitrate by pixel count gives frames per second times 1000, capped at the
        // format's maximum and rounded to whole fps. Example: 5.044e9 over 307200 pixels is 16419,
        // which becomes 16 fps.
        int bps = (int) Math.round(bitrate / (format.width * format.height));
        int fps = (int) Math.round(Math.min(maxFps, bps) / 1000.0);
        return fps;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int process, boolean fromUser) {
        if (process == 0) {
            selectedWidth = 0;
            selectedHeight = 0;
            selectedFps = 0;
            statusText.setText("muted");
        } else {
            // The product for 1280x720 at 30000 is 27,648,000,000, beyond int range, so it is kept
            // in a long.
            long bestTot = Long.MIN_VALUE;
            for (CameraEnumerationAndroid.CaptureFormat format : (List<CameraEnumerationAndroid.CaptureFormat>) captureFormats) {
                bestTot = Math.max(bestTot, (long) format.width * format.height * format.framerate.max);
            }
            // The curve scales bestTot by (e^(3p/100) - 1) / (e^3 - 1): 0 at p = 0, 1 at p = 100,
            // and about 0.182 at p = 50, giving roughly 5.04e9.
            targetBitrate = bestTot * ((Math.exp(process / 100.0 * 3.0) - 1) / (Math.exp(3.0) - 1));

            // 选择满足最低帧率的最佳格式
            CameraEnumerationAndroid.CaptureFormat bestFormat = Collections.max(captureFormats, formatComparator);
            selectedWidth = bestFormat.width;
            selectedHeight = bestFormat.height;
            selectedFps = estimateFps(targetBitrate, bestFormat);

            statusText.setText(String.format("%s_%s %sfps", selectedWidth, selectedHeight, selectedFps));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // No-op
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Sends the values last computed by onProgressChanged; if the progress never changed they
        // are still all 0.
        callListener.onResolutionSelected(selectedWidth, selectedHeight, selectedFps);
    }
}
