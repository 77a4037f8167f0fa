package com.elnovio.customview;

import android.content.Context;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elnovio.webview.SessionHelper;

import java.io.File;

import download.DownloadProgressListener;
import util.UiUtils;

/**
 * Plays a GIF from a file, or from a URL after downloading it to the cache; shows the default
 * picture until it plays or when it cannot be decoded.
 */
public class GifView extends ImageView {

    private int defaultResId;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultDrawable(int resId) {
        defaultResId = resId;
        if (getDrawable() == null) {
            setImageResource(resId);
        }
    }

    public void setGifFilePath(String path) {
        try {
            Drawable drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(new File(path)));
            setImageDrawable(drawable);
            if (drawable instanceof AnimatedImageDrawable) {
                ((AnimatedImageDrawable) drawable).start();
            }
        } catch (Exception e) {
            if (defaultResId != 0) {
                setImageResource(defaultResId);
            }
        }
    }

    public void setGifUrl(String url) {
        final String path = SessionHelper.getCachePath(url);
        SessionHelper.getNetworkManager().download(path, url, new DownloadProgressListener() {
            @Override
            public void onLoading(long total, long current) {
                // An already downloaded file is reported as complete at once.
                if (total > 0 && current >= total && new File(path).length() >= total) {
                    UiUtils.runOnUiThread(() -> setGifFilePath(path));
                }
            }

            @Override
            public void onSuccess(java.util.Map headers, byte[] body) {
                UiUtils.runOnUiThread(() -> setGifFilePath(path));
            }
        });
    }
}
