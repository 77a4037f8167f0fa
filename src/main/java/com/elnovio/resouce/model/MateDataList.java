/*
 * Parses the material response: fastjson fills the items from the key "list", and nothing extra
 * runs after a request.
 */
package com.elnovio.resouce.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.elnovio.data.DataList;

import java.util.List;

public class MateDataList extends DataList<MateModel> {
    @Override
    public void doAfterRequestFinish() {
    }

    @Override
    @JSONField(name = "list")
    public void setDataList(List<MateModel> dataList) {
        super.setDataList(dataList);
    }
}
