/*
 * Paged list of GameModel entries read from the response's "list" key, with nothing run after the
 * request finishes.
 */
package com.elnovio.room.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.elnovio.data.DataList;

import java.util.List;

public class GameDataList extends DataList<GameModel>{
    @Override
    @JSONField(name = "list")
    public void setDataList(List<GameModel> dataList) {
        super.setDataList(dataList);
    }

    @Override
    public void doAfterRequestFinish()
    {

    }
}
