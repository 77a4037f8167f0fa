/*
 * Requests the get_my_offices document list page by page, optionally filtered by type, and parses
 * it into WorkbenchDocDataList.
 */
package com.elnovio.room.model;

import com.elnovio.data.DataSource;
import com.elnovio.webview.ApiRequest;

import java.util.HashMap;

public class WorkbenchDocDataSource extends DataSource
{
    private int mCurrentPage;
    private int type = 0;

    public WorkbenchDocDataSource(int limit)
    {
        super(limit);
    }

    @Override
    protected ApiRequest loadRequest()
    {
        HashMap<String, Object> map = new HashMap<String, Object>();
        String method= "api/space/get_my_offices";
        // Page 1 when nothing is loaded, the next page only when more exist, otherwise the same
        // page again.
        if (dataList == null)
            mCurrentPage = 1;
        else if (dataList.getDataList() == null)
            mCurrentPage = 1;
        else if (dataList.getDataList().size() == 0)
            mCurrentPage = 1;
        else if (dataList.isHasMore())
            mCurrentPage++;

        map.put("page", mCurrentPage);

        map.put("per_page", limit);

        // The default 0, or any negative type, sends no filter.
        if (type > 0) {
            map.put("type", type);
        }

        ApiRequest apiRequest = new ApiRequest(method, map);
        apiRequest.setResponseClass(WorkbenchDocDataList.class);
        return apiRequest;
    }

    public void setType(int type) {
        this.type = type;
    }
}
