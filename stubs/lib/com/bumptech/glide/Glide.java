// Small replacement for Glide's with(context).load(url).into(imageView), over the app's own image loader.
package com.bumptech.glide;

import android.content.Context;
import android.widget.ImageView;

import app.util.ImageLoader;

public final class Glide {
    private Glide() {
    }

    public static Glide with(Context context) {
        return new Glide();
    }

    public Request load(String url) {
        return new Request(url);
    }

    public static final class Request {
        private final String url;

        Request(String url) {
            this.url = url;
        }

        public void into(final ImageView imageView) {
            int size = Math.max(imageView.getWidth(), imageView.getHeight());
            ImageLoader.loadImageOnMain(url, size > 0 ? size : 512, imageView::setImageBitmap);
        }
    }
}
