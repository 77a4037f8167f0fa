/*
 * Toggles the preview for one row: tapping the row that is playing stops it, and tapping any other
 * row starts it.
 */
package com.elnovio.resourcepick.musicpicker;

import android.view.View;

import com.elnovio.interact.model.Music;

class PlayClickListener implements View.OnClickListener {
    final MusicSelectAdapter adapter;
    final int position;

    PlayClickListener(MusicSelectAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.playingPosition == position) {
            adapter.activity.stop(null);
            adapter.playingPosition = -1;
        } else {
            adapter.activity.play(position, ((Music) adapter.musics.get(position)).getUrl(), new PlayResultHandler(this));
        }
        // play prepares synchronously, so PlayResultHandler has already set playingPosition by the
        // time this redraw runs.
        adapter.notifyDataSetChanged();
    }
}
