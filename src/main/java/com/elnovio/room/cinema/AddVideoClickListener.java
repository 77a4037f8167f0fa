/*
 * Handles the add-video button in the popup. It reads the title and URL fields, falls back to a
 * default title when the title is empty, and starts an asynchronous URL check whose result
 * AddVideoCheckCallback handles.
 */
package com.elnovio.room.cinema;

import android.view.View;

import com.elnovio.lover.R;
import com.elnovio.utils.OnNoMultiClickListener;

import app.util.StringUtils;
import app.util.ToastUtils;
import app.util.VideoUrlChecker;

class AddVideoClickListener extends OnNoMultiClickListener {
    final CinemaFragment fragment;

    AddVideoClickListener(CinemaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNoMultiClick(View v) {
        ToastUtils.showToast(R.string.d3);
        String name = "";
        if (fragment.titleEdit.getText() != null) {
            name = fragment.titleEdit.getText().toString();
        }
        if (StringUtils.isEmpty(name)) {
            name = fragment.getString(R.string.e3);
        }
        String url = "";
        if (fragment.urlEdit.getText() != null) {
            url = fragment.urlEdit.getText().toString();
        }
        if (!StringUtils.isEmpty(url) && url.startsWith("http")) {
            VideoUrlChecker.checkVideoUrl(url, new AddVideoCheckCallback(this, name, url));
            ToastUtils.showToast(R.string.g3);
        } else {
            ToastUtils.showToast(R.string.f3);
        }
    }
}
