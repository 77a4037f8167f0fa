/*
 * Builds paged requests for the recharge list, always asking for state_type 2 and parsing replies
 * as ChargeDataList.
 */
package com.elnovio.account.model;

import com.elnovio.data.DataSource;
import com.elnovio.webview.ApiRequest;

import java.util.HashMap;

public class ChargeDataSource extends DataSource {

    /**
     * 当前页数
     */
    private int mCurrentPage;

    public ChargeDataSource(int limit) {
        super(limit);
    }

    @Override
    protected ApiRequest loadRequest() {
        HashMap<String, Object> params = new HashMap<>();
        if (dataList == null) {
            mCurrentPage = 1;
        } else if (dataList.getDataList() == null) {
            mCurrentPage = 1;
        } else if (dataList.getDataList().size() == 0) {
            mCurrentPage = 1;
        } else if (dataList.isHasMore()) {
            mCurrentPage++;
        }
        params.put("page", mCurrentPage);
        params.put("per_page", limit);
        params.put("state_type", 2);
        ApiRequest request = new ApiRequest("api/account/get_rechg_list", params);
        request.setDataClass(ChargeDataList.class);
        return request;
    }
}
