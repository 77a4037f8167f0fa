/*
 * Paged list of MovieModel entries read from the "list" key; the three movie data sources here
 * parse their responses into it.
 */
package com.elnovio.room.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.elnovio.data.DataList;

import java.util.List;

public class MovDataList extends DataList<MovieModel>
{
	@Override
	public void doAfterRequestFinish()
	{

	}

	@Override
	@JSONField(name = "list")
	public void setDataList(List<MovieModel> dataList)
	{
		super.setDataList(dataList);
	}
}
