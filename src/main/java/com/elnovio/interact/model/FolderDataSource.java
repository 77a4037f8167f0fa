/*
 * Builds the paged request for a user's folder list. Each page asks for the folders after the
 * cursor kept in the previously loaded FolderList.
 */
package com.elnovio.interact.model;

import com.elnovio.data.DataSource;
import com.elnovio.webview.ApiRequest;

import java.util.HashMap;
import java.util.Map;

public class FolderDataSource extends DataSource {

	private long userId;
	private int spaceType;
	private String fromId;
	private int fromType;

	public FolderDataSource(int size, int spaceTypeIn, long userId, int from, String fromId) {
		super(size);
		this.spaceType = spaceTypeIn;
		this.userId = userId;
		this.fromId = fromId;
		this.fromType = from;
	}

	@Override
	protected ApiRequest loadRequest() {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("type", spaceType);
		// On the first page there is no list yet, so last_id is 0. Later pages send the time of
		// the last folder received, through FolderList.getFolderLastId.
		long lastId = getDataList() == null ? 0 : ((FolderList) getDataList()).getFolderLastId();
		data.put("last_id", lastId);
		data.put("limit", limit);
		data.put("user_id", userId);
		data.put("from", fromType);
		data.put("from_id", fromId);
		ApiRequest request = new ApiRequest("api/app/space/get_user_folder", data);
		// The response must be a FolderList, because the cast above assumes that type.
		request.setResponseClass(FolderList.class);
		return request;
	}

}
