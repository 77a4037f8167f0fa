/*
 * Pages through the gift list endpoint. The base DataSource calls loadRequest for each page, which
 * builds query parameters from the current page, the page size and app and session settings, and
 * asks for the result to be parsed as GiftDataList.
 */
package com.elnovio.customview.gift.svga.models;

import logging.Logger;

import com.elnovio.basic.AppConfig;
import com.elnovio.data.DataList;
import com.elnovio.data.DataSource;
import com.elnovio.manager.SessionManager;
import com.elnovio.webview.ApiRequest;

import java.util.HashMap;

public class GiftDataSource extends DataSource {

    public GiftDataSource(int itemsPerPage) {
        super(itemsPerPage);
    }

    @Override
    protected ApiRequest loadRequest() {
        final HashMap<String, Object> params = new HashMap<>();

        Logger.log("dev, ");
        params.put("page", currentPage);
        params.put("per_page", limit);

        params.put("lang", AppConfig.languageIndex);
        params.put("area", AppConfig.getRegionId());

        params.put("os", SessionManager.getInstance().getReservedValue());

        ApiRequest apiRequest = new ApiRequest("api/synch/get_gift_list_v2", params);
        apiRequest.setResultClass(GiftDataList.class);

        return apiRequest;
    }

    public void refresh(long deltaTime) {
        // Resets the held list, when there is one, before loadData(true), so the reload starts
        // from a cleared list and cleared paging state.
        DataList dataList = this.dataList;
        if(dataList != null) {
            dataList.reset();
        }

        loadData(true);
    }
}
