/*
 * Takes the result of checking a URL typed into the add-video popup and acts on it on the UI
 * thread. A valid URL goes to the fragment's PlayListener to be played. An invalid one closes the
 * popup and opens the URL in the in-app browser instead. All fragment state is reached through the
 * click listener that created this callback.
 */
package com.elnovio.room.cinema;

import logging.Logger;

import android.view.View;

import com.elnovio.basic.DebugLogger;

import util.UiUtils;
import app.util.VideoUrlChecker;

class AddVideoCheckCallback implements VideoUrlChecker.CheckCallback {
    final String title;
    final String url;
    /**
     * Used only to reach the owning CinemaFragment and its package-private views, listener and
     * currentUrl.
     */
    final AddVideoClickListener clickListener;

    AddVideoCheckCallback(AddVideoClickListener clickListener, String title, String url) {
        this.clickListener = clickListener;
        this.title = title;
        this.url = url;
    }

    @Override
    public void onCheck(boolean isValid, Object object) {
        // The checker may call back on any thread, and both branches change views, so the work is
        // posted to the UI thread.
        UiUtils.runOnUi(new Runnable() {
            @Override
            public void run() {
                Logger.log("sloth  checkVideoUrlValid result: " + isValid + "  object: " + object);
                if (isValid){
                    // With no listener set, a valid URL is dropped and the popup stays open.
                    if (clickListener.fragment.playListener != null) {
                        DebugLogger.logEvent("cinema_network_input_url");

                        clickListener.fragment.playListener.onVideoSelected(title, url);
                    }
                } else {
                    // The toolbar comes back only while the browser is showing, the same rule the
                    // close button and overlay toggle use.
                    if (clickListener.fragment.webView != null && clickListener.fragment.webView.getVisibility() == View.VISIBLE) {
                        clickListener.fragment.backButton.setVisibility(View.VISIBLE);
                        clickListener.fragment.copyBar.setVisibility(View.VISIBLE);
                        clickListener.fragment.favoriteBar.setVisibility(View.VISIBLE);
                    }

                    clickListener.fragment.overlayLayout.setVisibility(View.GONE);

                    // currentUrl must be set first, because loadCurrentUrl reads it and does
                    // nothing when it is empty.
                    clickListener.fragment.currentUrl = url;
                    clickListener.fragment.loadCurrentUrl();
                }
            }
        });
    }
}
