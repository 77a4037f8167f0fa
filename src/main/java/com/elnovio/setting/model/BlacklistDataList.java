/*
 * Maps a paged blacklist response onto DataList: fastjson fills the "list" key through setDataList
 * and "has_more" through setHasMore. The post-request hook does nothing.
 */
package com.elnovio.setting.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.elnovio.data.DataList;

import java.util.List;

public class BlacklistDataList extends DataList<BlackUserModel> {
    @Override
    @JSONField(name = "list")
    public void setDataList(List<BlackUserModel> dataList) {
        super.setDataList(dataList);
    }

    @Override
    @JSONField(name = "has_more")
    public void setHasMore(boolean hasMore) {
        super.setHasMore(hasMore);
    }

    @Override
    public void doAfterRequestFinish() {
    }
}
