package com.elnovio.chatgroup.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.elnovio.data.DataList;
import com.elnovio.data.DataSource;
import com.elnovio.webview.ApiRequest;

import java.util.HashMap;

/**
 * The entries of one folder of a troop's files, a page at a time (api/space/get_troop_files).
 */
public class GrpFileDataSource extends DataSource {
    private long troopId;
    private String folderId = "";

    /** One page of entries. */
    public static class GrpFileList extends DataList<GrpFileModel> {
        @Override
        @JSONField(name = "list")
        public void setDataList(java.util.List<GrpFileModel> dataList) {
            super.setDataList(dataList);
        }
    }

    public GrpFileDataSource(int limit, long troopId) {
        super(limit);
        this.troopId = troopId;
    }

    public void setTroopId(long troopId) {
        this.troopId = troopId;
    }

    /** The folder listed; "" or null is the troop's top folder. */
    public void setFolderID(String folderId) {
        this.folderId = folderId == null ? "" : folderId;
    }

    @Override
    protected ApiRequest loadRequest() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("troop_id", troopId);
        params.put("folder_id", folderId);
        params.put("per_page", limit);
        params.put("page", currentPage);
        ApiRequest request = new ApiRequest("api/space/get_troop_files", params);
        request.setResultClass(GrpFileList.class);
        return request;
    }
}
