// Stand-in for the LAN DLNA renderer library: the media item a controller casts.
package com.elnovio.dlanmediarender.center;

/**
 * A media item a DLNA controller asks the renderer to play.
 */
public class DlnaMediaModel {
    private final String title;
    private final String url;

    public DlnaMediaModel(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
