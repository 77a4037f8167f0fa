// Stand-in for the SVGA animation player (renderer: state and callbacks, no frames): loads an animation file and reports it, without decoding frames.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        default void onError() {
        }
    }

    /** Holds the shared parser. */
    public static final class Companion {
        private final SVGAParser shared = new SVGAParser();

        public SVGAParser shareParser() {
            return shared;
        }
    }

    public static final Companion Companion = new Companion();

    private static final int FPS = 20;
    private static final int FRAMES = 20;

    private final Handler main = new Handler(Looper.getMainLooper());
    private Context context;
    private int frameWidth;
    private int frameHeight;

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setFrameSize(int width, int height) {
        this.frameWidth = width;
        this.frameHeight = height;
    }

    /** Reads the file at the address off the main thread; an unreadable file is an error. */
    private void load(final URL url, final ParseCompletion completion) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try {
                    URLConnection conn = url.openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(20000);
                    try (InputStream in = conn.getInputStream()) {
                        ok = in.read(new byte[1024]) >= 0;
                    }
                } catch (Exception e) {
                    ok = false;
                }
                final SVGAVideoEntity entity = ok ? new SVGAVideoEntity(url.toString(), FRAMES, FPS) : null;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (entity == null) {
                            if (completion != null) completion.onError();
                        } else {
                            if (completion != null) completion.onComplete(entity);
                        }
                    }
                });
            }
        }, "svga-load").start();
    }

    public void decodeFromURL(URL url, ParseCompletion completion) {
        load(url, completion);
    }
}
