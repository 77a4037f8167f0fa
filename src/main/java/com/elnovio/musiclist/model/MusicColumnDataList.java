/*
 * Binds the "musics" array of a JSON response to a list of MusicColumnModel items; the hook run
 * after the request finishes does nothing.
 */
package com.elnovio.musiclist.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.elnovio.data.DataList;

import java.util.List;

public class MusicColumnDataList extends DataList<MusicColumnModel> {

    @Override
    public void doAfterRequestFinish() {

    }

    @JSONField(name = "musics")
    @Override
    public void setDataList(List<MusicColumnModel> dataList) {
        super.setDataList(dataList);
    }
}
