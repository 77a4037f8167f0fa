/*
 * Requests the signed-in user's video history page by page, with sort fixed at 1, and parses each
 * page into MovHistoryDataList.
 */
package com.elnovio.room.model;

import com.elnovio.data.DataSource;
import com.elnovio.manager.SessionManager;
import com.elnovio.webview.ApiRequest;

import java.util.HashMap;

public class MovHistoryDataSource extends DataSource
{

	/**
	 * Constructor de classe
	 *
	 * @param limit
	 */
	public MovHistoryDataSource(int limit)
	{
		super(limit);
	}

	@Override
	protected ApiRequest loadRequest()
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		String method= "api/sync/get_video_history";
		map.put("per_page", limit);
		// One past the last loaded page, so the first request asks for page 1.
		map.put("page", (dataList == null ? 0 : dataList.getCurrentPage()) + 1);
		map.put("user_id", SessionManager.getInstance().getUserId());
		map.put("sort", 1);
		ApiRequest apiRequest = new ApiRequest(method, map);
		apiRequest.setResponseClass(MovHistoryDataList.class);
		return apiRequest;
	}
}
