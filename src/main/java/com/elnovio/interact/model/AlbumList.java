package com.elnovio.interact.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.elnovio.data.DataList;

import java.io.Serializable;
import java.util.List;

import app.util.StringUtils;

// Album response wrapper. It keeps the time of the last item in the current
// response as folderLastId for the next page request.
public class AlbumList extends DataList<AlbumModel> implements Serializable{

    /**
     * Paging cursor holding the last item's time in milliseconds. It is 0 after reset and when the
     * response list is empty.
     */
    private long folderLastId = 0;

    @Override
    public void doAfterRequestFinish() {

        if (StringUtils.isCollectionEmpty(dataList)) {
            folderLastId = 0;
            return;
        }

        AlbumModel lastModel = dataList.get(dataList.size() - 1);
        // If the last item has no time, this gives 0, the same as the first-page value.
        folderLastId = lastModel.getLongTime();
    }

    public long getLastId() {
        return folderLastId;
    }

    @Override
    public void reset() {
        folderLastId = 0;
        super.reset();
    }

    /**
     * Maps the JSON key "list" to dataList.
     */
    @JSONField(name = "list")
    @Override
    public void setDataList(List<AlbumModel> dataList) {
        super.setDataList(dataList);
    }
}
