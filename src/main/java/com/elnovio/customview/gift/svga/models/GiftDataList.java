/*
 * Gift list page result that fastjson fills from a response: the "list" key goes through
 * setDataList to the base DataList, and "has_more" sets the flag that isHasMore reports.
 */
package com.elnovio.customview.gift.svga.models;

import logging.Logger;

import com.alibaba.fastjson.annotation.JSONField;
import com.elnovio.data.DataList;

import java.util.List;

public class GiftDataList extends DataList<GiftDataModel> {
    @Override
    public void doAfterRequestFinish() { }

    @JSONField(name = "has_more")
    protected boolean hasMore = true;

    @Override
    public boolean isHasMore() { return hasMore; }

    @Override@JSONField(name = "list")
    public void setDataList(List<GiftDataModel> list) {
        super.setDataList(list);
    }

    @Override
    public void setHasMore(boolean hasMore) {
        Logger.log("dev, setHasMore: " + hasMore);
        this.hasMore = hasMore;
    }
}
