/*
 * Typed list reply for withdraw history: the annotated setter maps the JSON "list" array into the
 * inherited data list, and nothing extra runs after a request.
 */
package com.elnovio.account.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.elnovio.data.DataList;

import java.util.List;

public class WithdrawListDataList extends DataList<WithdrawListModel> {

	@Override
	@JSONField(name = "list")
	public void setDataList(List<WithdrawListModel> dataList) {
		super.setDataList(dataList);
	}

	@Override
	public void doAfterRequestFinish() {
	}

}
