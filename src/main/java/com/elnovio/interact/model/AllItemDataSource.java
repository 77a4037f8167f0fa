/*
 * Builds the paging request for a user's space list. spaceType chooses both the list class that
 * parses the reply and the list whose cursor is sent as last_id.
 */
package com.elnovio.interact.model;

import com.elnovio.data.DataList;
import com.elnovio.data.DataSource;
import com.elnovio.webview.ApiRequest;

import java.util.HashMap;

// DataSource for space list APIs.
//
// It decides request shape from spaceType: video/image/music all call the same
// api/space/get_user_list endpoint, then choose the response class used to
// parse the JSON.
public class AllItemDataSource extends DataSource {

    protected static interface  SpaceItemListener{
        long getLastId();
    }

    private int spaceType;
    private long userId;
    private String fromId;
    private int fromType;

    public AllItemDataSource(int limit, int spaceType, long userId, int fromType, String
                             fromId) {
        super(limit);
        this.spaceType = spaceType;
        this.userId = userId;
        this.fromId = fromId;
        this.fromType = fromType;
    }

    @Override
    protected ApiRequest loadRequest() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", spaceType);

        // The first page, or any request before a list exists, sends last_id 0. spaceType 0 reads
        // VideoList's cursor, 1 reads AlbumList's, and any other value reads MusicList's. Each
        // cast expects the current list to be the class set by setResultClass below.
        long lastId = 0;
        DataList dataList = getDataList();
        if (dataList != null){
            if (spaceType == 0){
                lastId = ((VideoList) dataList).getLastId();
            }else if (spaceType == 1){
                lastId = ((AlbumList) dataList).getLastId();
            }else {
                lastId = ((MusicList) dataList).getLastId();
            }
        }
        params.put("last_id", lastId);
        params.put("limit", limit);
        params.put("user_id", userId);
        // sort is fixed at 0, while from and from_id pass the entry source through unchanged.
        params.put("sort", 0);
        params.put("from", fromType);
        params.put("from_id", fromId);

        ApiRequest request = new ApiRequest("api/space/get_user_list", params);
        // Uses the same mapping as the cursor choice above, so the list parsed now is the type
        // that gets cast on the next page.
        request.setResultClass(spaceType == 0?VideoList.class:(spaceType == 1?AlbumList.class:MusicList.class));

        return request;
    }


}
