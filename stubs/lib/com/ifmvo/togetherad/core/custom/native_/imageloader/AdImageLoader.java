// Stand-in for TogetherAd's image loader hook.
package com.ifmvo.togetherad.core.custom.native_.imageloader;

import android.content.Context;
import android.widget.ImageView;

public interface AdImageLoader {
    void loadImage(Context context, ImageView imageView, String url);
}
