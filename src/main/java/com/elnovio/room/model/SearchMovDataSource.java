/*
 * Runs paged movie searches: doSearch sets the query and rewinds the page, and each loadRequest
 * sends query, page, limit and from_type to search_movies.
 */
package com.elnovio.room.model;

import com.elnovio.data.DataSource;
import com.elnovio.webview.ApiRequest;

import java.util.HashMap;

public class SearchMovDataSource extends DataSource
{
	private boolean isPrivateCinema;
	private int mCurrentPage;
	private String search;

	/**
	 * Leaves isPrivateCinema false, so requests send from_type 2.
	 */
	public SearchMovDataSource(int limit)
	{
		super(limit);
	}

	public SearchMovDataSource(int limit, boolean isPrivateCinema)
	{
		super(limit);
		this.isPrivateCinema = isPrivateCinema;
	}

	public void doSearch(String search)
	{
		// The next loadRequest requests page 1, whatever state the previous list was left in.
		mCurrentPage = 0;
		this.search = search;
	}

	@Override
	protected ApiRequest loadRequest()
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		String method= "api/space/search_movies";
		if (dataList == null)
				mCurrentPage = 1;
		else if (dataList.getDataList() == null)
				mCurrentPage = 1;
		else if (dataList.getDataList().size() == 0)
				mCurrentPage = 1;
		else if (dataList.isHasMore() || mCurrentPage == 0)
			mCurrentPage++;
		map.put("search",search);
		map.put("page", mCurrentPage);

		map.put("per_page", limit);
		map.put("from_type", isPrivateCinema ? 1 : 2);

		ApiRequest apiRequest = new ApiRequest(method, map);
		apiRequest.setResponseClass(MovDataList.class);
		return apiRequest;
	}
}
