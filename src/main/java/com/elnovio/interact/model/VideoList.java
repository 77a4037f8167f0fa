/*
 * Paged list of SpaceVideoItem filled from the "list" JSON key. After each request it keeps a
 * paging cursor taken from the last entry, which is zero when the page is empty.
 */
package com.elnovio.interact.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.elnovio.data.DataList;

import java.io.Serializable;
import java.util.List;

import app.util.StringUtils;

public class VideoList extends DataList<SpaceVideoItem> implements Serializable {
	private long folderLastId = 0;

	@Override
	public void doAfterRequestFinish() {
		if (StringUtils.isCollectionEmpty(dataList)) {
			folderLastId = 0;
			return;
		}
		// The cursor is the last entry's time in epoch milliseconds, so every entry needs a
		// non-null time and pages must arrive in time order.
		folderLastId = dataList.get(dataList.size() - 1).getTime().getTime();
	}

	public long getFolderLastId() {
		return folderLastId;
	}

	public long getLastId() {
		return folderLastId;
	}

	@Override
	public void reset() {
		// Clears the cursor before the base list resets, so the next request starts from zero.
		folderLastId = 0;
		super.reset();
	}

	@Override
	@JSONField(name = "list")
	public void setDataList(List<SpaceVideoItem> dataList) {
		super.setDataList(dataList);
	}
}
