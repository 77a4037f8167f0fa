/*
 * Requests the get_my_movies list page by page into MovDataList, sending no user id, type or
 * from_type.
 */
package com.elnovio.room.model;

import com.elnovio.data.DataSource;
import com.elnovio.webview.ApiRequest;

import java.util.HashMap;

public class MyMovieDataSource extends DataSource
{
	private int mCurrentPage;

	/**
	 * Constructor de classe
	 *
	 * @param limit
	 */
	public MyMovieDataSource(int limit)
	{
		super(limit);
	}

	@Override
	protected ApiRequest loadRequest()
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		String method= "api/space/get_my_movies";
		// Page is 1 when nothing is loaded and advances only when more exist. Otherwise the same
		// page is requested again.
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
		ApiRequest apiRequest = new ApiRequest(method, map);
		apiRequest.setResponseClass(MovDataList.class);
		return apiRequest;
	}
}
