package com.elnovio.synchwall.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.elnovio.data.DataList;
import com.elnovio.data.DataSource;
import com.elnovio.webview.ApiRequest;

import java.util.HashMap;
import java.util.List;

/**
 * This user's published wall content, limit a page (api/synch/my_contents).
 */
public class SSContentDataSource extends DataSource {
    public SSContentDataSource(int limit) {
        super(limit);
    }

    @Override
    protected ApiRequest loadRequest() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("per_page", limit);
        params.put("page", currentPage);
        ApiRequest request = new ApiRequest("api/synch/my_contents", params);
        request.setResponseClass(Page.class);
        return request;
    }

    /** One page, its items under "list". */
    public static class Page extends DataList<SSWallContentModel> {
        @Override
        @JSONField(name = "list")
        public void setDataList(List<SSWallContentModel> dataList) {
            super.setDataList(dataList);
        }
    }
}
