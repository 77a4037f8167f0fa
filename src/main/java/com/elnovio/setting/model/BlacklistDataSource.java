/*
 * Builds the request for one page of the blacklist and parses it as BlacklistDataList. The page
 * number is derived from what the base class already holds in dataList, and the page size comes
 * from its limit.
 */
package com.elnovio.setting.model;

import com.elnovio.data.DataSource;
import com.elnovio.webview.ApiRequest;

import java.util.HashMap;
import java.util.Map;

public class BlacklistDataSource extends DataSource {
    private int mCurrentPage;//当前页

    public BlacklistDataSource(int page) {
        super(page);
    }

    @Override
    protected ApiRequest loadRequest() {
        // When nothing has been loaded yet, or the loaded list is empty, paging restarts at page
        // 1.
        if (dataList == null) {
            mCurrentPage = 1;
        } else if (dataList.getDataList() == null) {
            mCurrentPage = 1;
        } else if (dataList.getDataList().size() == 0) {
            mCurrentPage = 1;
        } else if (dataList.isHasMore()) {
            // The page advances only while the last response reported more. Example: after page 2
            // arrives with has_more true, the next call asks for page 3. Otherwise the page number
            // stays the same.
            mCurrentPage = mCurrentPage + 1;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("page", mCurrentPage);
        params.put("per_page", limit);

    	ApiRequest req = new ApiRequest("api/synch/blacklist", params);
    	req.setResultClass(BlacklistDataList.class);
        return req;
    }

}
