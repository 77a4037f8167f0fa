package com.elnovio.synchwall.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.elnovio.data.DataList;
import com.elnovio.data.DataSource;
import com.elnovio.webview.ApiRequest;

import java.util.HashMap;
import java.util.List;

/**
 * Hot topics offered when publishing, limit a page (api/synch/hot_topics).
 */
public class HotTopicDataSource extends DataSource {
    public HotTopicDataSource(int limit) {
        super(limit);
    }

    @Override
    protected ApiRequest loadRequest() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("per_page", limit);
        params.put("page", currentPage);
        ApiRequest request = new ApiRequest("api/synch/hot_topics", params);
        request.setResponseClass(Page.class);
        return request;
    }

    /** One page, its items under "list". */
    public static class Page extends DataList<HotTopicModel> {
        @Override
        @JSONField(name = "list")
        public void setDataList(List<HotTopicModel> dataList) {
            super.setDataList(dataList);
        }
    }
}
