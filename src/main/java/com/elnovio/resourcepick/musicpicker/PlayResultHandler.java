/*
 * Receives the outcome of play for the row that asked. Success marks that row as playing; failure
 * shows a toast and keeps the previous value.
 */
package com.elnovio.resourcepick.musicpicker;

import com.elnovio.lover.R;

import app.util.ToastUtils;

class PlayResultHandler implements MusicSelectActivity.PlayCallback {
    final PlayClickListener clickListener;
    PlayResultHandler(PlayClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onPlayed(boolean result) {
        if (result) {
            clickListener.adapter.playingPosition = clickListener.position;
        } else {
            ToastUtils.show(R.string.Mg);
        }
    }
}
