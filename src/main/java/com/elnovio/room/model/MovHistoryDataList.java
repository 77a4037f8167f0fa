/*
 * Paged list of CinemaModel rooms read from the "list" key, so each history entry parses its movie
 * only when getMovie is called.
 */
package com.elnovio.room.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.elnovio.data.DataList;

import java.util.List;

public class MovHistoryDataList extends DataList<CinemaModel>
{
	@Override
	public void doAfterRequestFinish()
	{

	}

	@Override
	@JSONField(name = "list")
	public void setDataList(List<CinemaModel> dataList)
	{
		super.setDataList(dataList);
	}
}
