/*
 * A page of FolderModel items parsed from the JSON key list, carrying the paging cursor that
 * FolderDataSource reads.
 */
package com.elnovio.interact.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.elnovio.data.DataList;

import java.io.Serializable;
import java.util.List;

import app.util.StringUtils;

public class FolderList extends DataList<FolderModel> implements Serializable {

	private long folderLastId = 0;

	@Override
	public void doAfterRequestFinish() {
		if (StringUtils.isCollectionEmpty(dataList)) {
			folderLastId = 0;
		} else {
			folderLastId = dataList.get(dataList.size() - 1).getTime();
		}
	}

	public long getFolderLastId() {
		return folderLastId;
	}

	@Override
	public void reset() {
		// Cleared before the parent reset, so the next request starts from the first page.
		folderLastId = 0;
		super.reset();
	}

	@JSONField(name = "list")
	@Override
	public void setDataList(List<FolderModel> list) {
		super.setDataList(list);
	}

}
