/*
 * Loads pages of a folder's items, where spaceType picks the list class: 0 gives VideoList, 1
 * gives AlbumList and any other value gives MusicList. setFolderId stores the folder and starts a
 * load at once. loadRequest then sends the cursor taken from the last loaded page.
 */
package com.elnovio.interact.model;

import com.elnovio.data.DataList;
import com.elnovio.data.DataSource;
import com.elnovio.webview.ApiRequest;

import java.util.HashMap;
import java.util.Map;

public class SpaceItemDataSource extends DataSource {

	private long userId;
	/**
	 * Null until setFolderId is called; the constructor does not take it.
	 */
	private String folderId;

	private int spaceType;
	private String fromId;
	private int fromType;

	public SpaceItemDataSource(int size, int spaceType, long userId, int from, String fromId) {
		super(size);
		this.spaceType = spaceType;
		this.userId = userId;
		this.fromId = fromId;
		this.fromType = from;
	}

	public String getFolderId() {
		return folderId;
	}

	@Override
	protected ApiRequest loadRequest() {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("type", spaceType);

		long lastId = 0;
		DataList dataList = getDataList();
		if (dataList != null) {
			// The cast must match the response class chosen below from the same spaceType, because
			// the loaded list was parsed as that class.
			if (spaceType == 0) {
				lastId = ((VideoList) dataList).getLastId();
			} else if (spaceType == 1) {
				lastId = ((AlbumList) dataList).getLastId();
			} else {
				lastId = ((MusicList) dataList).getLastId();
			}
		}

		data.put("last_id", lastId); // 上次读的id
		data.put("limit", limit);
		data.put("user_id", userId);
		data.put("folder_id", folderId);
		data.put("from", fromType);
		data.put("from_id", fromId);
		// The sort order is fixed at 0.
		data.put("sort", 0);
		ApiRequest request = new ApiRequest("api/space/get_user_folder_list", data);
		Class clazz;
		if (spaceType == 0) {
			clazz = VideoList.class;
		} else if (spaceType == 1) {
			clazz = AlbumList.class;
		} else {
			clazz = MusicList.class;
		}
		request.setResponseClass(clazz);
		return request;
	}

	public void setFolderId(String folderId) {
		this.folderId = folderId;
		// Starts a load as soon as the folder is set, passing true to the parent's loadData.
		loadData(true);
	}

}
