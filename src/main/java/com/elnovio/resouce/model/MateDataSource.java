/*
 * Pages through api/video/get_material_info for one business id and a type filter, with each
 * response parsed as MateDataList; refresh switches the type, clears paging and loads again.
 */
package com.elnovio.resouce.model;

import com.elnovio.data.DataSource;
import com.elnovio.webview.ApiRequest;

import java.util.HashMap;

public class MateDataSource extends DataSource {
    private int businessId;
    /**
     * Stays 0 until refresh sets it, and is sent with every request.
     */
    private long type;

    public MateDataSource(int limit, int businessId) {
        super(limit);
        this.businessId = businessId;
    }

    public long getType() {
        return this.type;
    }

    @Override
    protected ApiRequest loadRequest() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("business_id", this.businessId);
        params.put("type", this.type);
        // Asks for the page after the last one loaded: with no data yet that is page 1, and after
        // page 2 it is page 3.
        int page = this.dataList == null ? 0 : this.dataList.getCurrentPage();
        params.put("page", page + 1);
        params.put("per_page", this.limit);
        ApiRequest request = new ApiRequest("api/video/get_material_info", params);
        request.setResponseType(MateDataList.class);
        return request;
    }

    public void refresh(long type) {
        this.type = type;
        if (this.dataList != null) {
            this.dataList.reset();
        }
        loadData(true);
    }
}
