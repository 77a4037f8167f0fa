package com.elnovio.synchwall.adapter;

import android.content.Context;

import com.elnovio.synchshare.home.model.SSFContentModel;

import app.util.StringUtils;

/**
 * The Toutiao hot list of the toolkit.
 */
public class SSToolToutiaoAdapter extends SSToolHotAdapter {

    public SSToolToutiaoAdapter(Context context) {
        super(context);
    }

    @Override
    String subtitle(SSFContentModel model) {
        return StringUtils.formatWan(model.getViewNumber()) + " reads";
    }
}
