/*
 * A page of Music items parsed from the JSON key list. It keeps the time of the last item as the
 * cursor that SpaceItemDataSource sends as last_id.
 */
package com.elnovio.interact.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.elnovio.data.DataList;

import java.io.Serializable;
import java.util.List;

import app.util.StringUtils;

public class MusicList extends DataList<Music> implements Serializable {
	private long folderLastId = 0;
	
	@Override
	public void doAfterRequestFinish() {
		if (StringUtils.isCollectionEmpty(dataList)) {
			folderLastId = 0;
		} else {
			// A last item with no time gives 0, the same as an empty page.
			folderLastId = dataList.get(dataList.size() - 1).getLongTime();
		}
	}
	
	public long getFolderLastId() {
		return folderLastId;
	}
	
	/**
	 * Returns the same cursor as getFolderLastId; SpaceItemDataSource reads this one.
	 */
	public long getLastId() {
		return folderLastId;
	}
	
	@Override
	public void reset() {
		folderLastId = 0;
		super.reset();
	}

	@JSONField(name = "list")
	@Override
	public void setDataList(List<Music> list) {
		super.setDataList(list);
	}
}
