/*
 * Requests recommended movies page by page into MovDataList, with an optional type filter and
 * from_type 1 for a private cinema, 2 otherwise.
 */
package com.elnovio.room.model;

import com.elnovio.data.DataSource;
import com.elnovio.webview.ApiRequest;

import java.util.HashMap;

public class HotMovDataSource extends DataSource
{
	private int mCurrentPage;
	private boolean isPrivateCinema;
	int type = -1;

	/**
	 * Constructor de classe
	 *
	 * @param limit
	 */
	public HotMovDataSource(int limit, boolean isPrivateCinema)
	{
		super(limit);
		this.isPrivateCinema = isPrivateCinema;
	}

	@Override
	protected ApiRequest loadRequest()
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		String method= "api/space/get_recommend_movies";
		// Page resets to 1 when nothing usable is loaded and advances only when the last response
		// reported more. Otherwise it stays, so after page 3 with no more, the next call asks for
		// page 3 again.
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
		// The default -1, like 0, sends no type key.
		if (type > 0)
			map.put("type", type);
		map.put("from_type", isPrivateCinema ? 1 : 2);
		ApiRequest apiRequest = new ApiRequest(method, map);
		apiRequest.setResponseClass(MovDataList.class);
		return apiRequest;
	}

	public void setType(int type) {
		this.type = type;
	}
}
