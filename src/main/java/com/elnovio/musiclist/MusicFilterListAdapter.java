/*
 * Declares a MusicBasicAdapter subclass that passes null for both superclass arguments.
 */
package com.elnovio.musiclist;

public class MusicFilterListAdapter extends MusicBasicAdapter {
    protected MusicFilterListAdapter() {
        super(null, null);
    }
}
