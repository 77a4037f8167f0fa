/*
 * Paged list of SynchFileInfo documents read from the response's "list" key, with nothing run
 * after the request finishes.
 */
package com.elnovio.room.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.elnovio.data.DataList;
import com.elnovio.room.workbench.whiteboard.model.SynchFileInfo;

import java.util.List;

public class WorkbenchDocDataList extends DataList<SynchFileInfo>
{
    @Override
    @JSONField(name = "list")
    public void setDataList(List<SynchFileInfo> dataList)
    {
        super.setDataList(dataList);
    }

    @Override
    public void doAfterRequestFinish()
    {

    }
}
