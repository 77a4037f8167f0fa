/*
 * Page of ChargeModel records filled from a response's list key through the annotated setter.
 * doAfterRequestFinish leaves the parsed page untouched.
 */
package com.elnovio.account.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.elnovio.data.DataList;

import java.util.List;

public class ChargeDataList extends DataList<ChargeModel> {

    @Override
    @JSONField(name = "list")
    public void setDataList(List<ChargeModel> dataList) {
        super.setDataList(dataList);
    }

    @Override
    public void doAfterRequestFinish() {

    }
}
