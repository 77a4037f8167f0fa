package com.elnovio.synchwall.adapter;

import android.content.Context;

import com.elnovio.synchshare.home.model.SSFContentModel;

import app.util.StringUtils;

/**
 * The Weibo hot list of the toolkit.
 */
public class SSToolWeiboAdapter extends SSToolHotAdapter {

    public SSToolWeiboAdapter(Context context) {
        super(context);
    }

    @Override
    String subtitle(SSFContentModel model) {
        return StringUtils.formatWan(model.getViewNumber()) + " hot";
    }
}
