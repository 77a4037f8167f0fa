/*
 * Page of RewardModel records that ConsumeDataSource uses for type 3. fastjson fills it from the
 * list key, and doAfterRequestFinish does nothing.
 */
package com.elnovio.account.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.elnovio.data.DataList;

import java.util.List;

public class RewardDataList extends DataList<RewardModel> {

    @JSONField(name = "list")
    @Override
    public void setDataList(List<RewardModel> dataList) {
        super.setDataList(dataList);
    }

    @Override
    public void doAfterRequestFinish() {

    }


}
