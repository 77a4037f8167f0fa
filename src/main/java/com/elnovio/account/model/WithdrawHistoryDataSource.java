/*
 * Builds the request for each withdraw history page on top of the inherited DataSource paging, and
 * has replies parsed into WithdrawListDataList.
 */
package com.elnovio.account.model;

import com.elnovio.data.DataSource;
import com.elnovio.webview.ApiRequest;

import java.util.HashMap;

public class WithdrawHistoryDataSource extends DataSource {
	
	private int mCurrentPage;

	public WithdrawHistoryDataSource(int limit) {
		super(limit);
	}

	@Override
	protected ApiRequest loadRequest() {

		HashMap<String, Object> param = new HashMap<String,Object>();
		
    	// The page resets to 1 when nothing is loaded yet, which includes a null or empty list. It
    	// goes up by one when the last reply had more (1 becomes 2), and otherwise the current
    	// page is requested again.
    	if (dataList == null) {
    		mCurrentPage = 1;
    	}
    	else if (dataList.getDataList() == null) {
    		mCurrentPage = 1;
    	}
    	else if (dataList.getDataList().size() == 0) {
    		mCurrentPage = 1;
    	}
    	else if (dataList.isHasMore()) {
    		mCurrentPage++;
    	}
    	
    	param.put("page", mCurrentPage);
    	param.put("per_page", limit);
    	
    	ApiRequest request = new ApiRequest("api/account/get_withdraw_info", param);
    	
    	request.setResponseClass(WithdrawListDataList.class);
    	
    	return request;
	}

}
