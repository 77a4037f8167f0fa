/*
 * Builds the request for the next page of games: per_page is the limit, page is one past the last
 * loaded page, and from_type is 1 for private rooms and 2 otherwise.
 */
package com.elnovio.room.model;

import com.elnovio.data.DataSource;
import com.elnovio.webview.ApiRequest;

import java.util.HashMap;

public class GameDataSource extends DataSource{
    private boolean isPrivate;
    /**
     * Constructor de classe
     *
     * @param limit
     */
    public GameDataSource(int limit, boolean isPrivate) {
        super(limit);
        this.isPrivate = isPrivate;
    }

    @Override
    protected ApiRequest loadRequest() {
        HashMap<String, Object> paramsMap = new HashMap<>();

        paramsMap.put("per_page", limit);
        // Before any load dataList is null, so the first request asks for page 1.
        paramsMap.put("page", (dataList == null ? 0 : dataList.getCurrentPage()) + 1);
        paramsMap.put("from_type", isPrivate ? 1 : 2);

        ApiRequest apiRequest = new ApiRequest("api/synch/get_games", paramsMap);

        apiRequest.setResponseClass(GameDataList.class);

        return apiRequest;
    }
}
