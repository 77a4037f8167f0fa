package com.elnovio.synchwall.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.elnovio.data.DataList;
import com.elnovio.data.DataSource;
import com.elnovio.webview.ApiRequest;

import java.util.HashMap;
import java.util.List;

/**
 * The bids on one wall entry, highest first, limit a page (api/synch/compete_list with wall_id).
 */
public class SSCompeteDataSource extends DataSource {
    private final String wallId;

    public SSCompeteDataSource(int limit, String wallId) {
        super(limit);
        this.wallId = wallId;
    }

    @Override
    protected ApiRequest loadRequest() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("per_page", limit);
        params.put("page", currentPage);
        params.put("wall_id", wallId);
        ApiRequest request = new ApiRequest("api/synch/compete_list", params);
        request.setResponseClass(Page.class);
        return request;
    }

    /** One page, its items under "list". */
    public static class Page extends DataList<SSCompeteModel> {
        @Override
        @JSONField(name = "list")
        public void setDataList(List<SSCompeteModel> dataList) {
            super.setDataList(dataList);
        }
    }
}
