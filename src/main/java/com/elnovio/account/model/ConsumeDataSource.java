/*
 * Builds paged requests for consumption history and chooses the endpoint by list type. Type 3 asks
 * for the reward list, parsed as RewardDataList. Any other type asks for the charge list filtered
 * by charge_type, parsed as ConsumeDataList.
 */
package com.elnovio.account.model;

import com.elnovio.data.DataSource;
import com.elnovio.webview.ApiRequest;

import java.util.HashMap;

public class ConsumeDataSource extends DataSource {

    /**
     * 列表类型
     */
    private int type;

    /**
     * 当前页数
     */
    private int mCurrentPage;

    public ConsumeDataSource(int limit, int type) {
        super(limit);
        setType(type);
    }

    @Override
    protected ApiRequest loadRequest() {
        if (type == 3) {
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
            ApiRequest request = new ApiRequest("api/account/get_reward_list", params);
            request.setDataClass(RewardDataList.class);
            return request;
        } else {
            HashMap<String, Object> params = new HashMap<>();
            params.put("charge_type", type);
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
            ApiRequest request = new ApiRequest("api/account/get_charge_list", params);
            request.setDataClass(ConsumeDataList.class);
            return request;
        }
    }

    /**
     * Only stores the type. The next loadRequest picks its endpoint from it, while the page number
     * still follows whatever dataList already holds.
     */
    public void setType(int type) {
        this.type = type;
    }
}
