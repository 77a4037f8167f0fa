package com.elnovio.videoplayer.newexoplayer;

import android.net.Uri;

/**
 * What the player is asked to play: one URL is a VIEW of that uri; several URLs separated by
 * "," are a VIEW_LIST of Uris.
 */
public class ExoVideoConfig {
    public static final String ACTION_VIEW = "com.google.android.exoplayer.demo.action.VIEW";
    public static final String ACTION_VIEW_LIST = "com.google.android.exoplayer.demo.action.VIEW_LIST";

    public String action;
    public Uri uri;
    public String[] Uris;

    public ExoVideoConfig(String url) {
        if (url != null && url.contains(",")) {
            action = ACTION_VIEW_LIST;
            Uris = url.split(",");
        } else {
            action = ACTION_VIEW;
            uri = Uri.parse(url == null ? "" : url);
            Uris = new String[]{url};
        }
    }
}
