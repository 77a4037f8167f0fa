package com.elnovio.synchwall.adapter;

import android.content.Context;

import com.elnovio.synchshare.home.model.SSFContentModel;

import app.util.StringUtils;

/**
 * The ZhiHu hot list of the toolkit.
 */
public class SSToolZhiHuAdapter extends SSToolHotAdapter {

    public SSToolZhiHuAdapter(Context context) {
        super(context);
    }

    @Override
    String subtitle(SSFContentModel model) {
        return StringUtils.formatWan(model.getViewNumber()) + " heat";
    }
}
