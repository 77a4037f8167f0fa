/*
 * Builds the paged request for a music list, choosing between a hot-music endpoint and a tag
 * search. Both responses are parsed as MusicColumnDataList. The page number is kept in
 * mCurrentPage and moves on from the state of the list already loaded by the DataSource base
 * class. setTagAndType switches the query and resets that counter.
 */
package com.elnovio.musiclist.model;

import com.alibaba.fastjson.JSON;
import com.elnovio.data.DataSource;
import com.elnovio.webview.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import app.util.StringUtils;

public class MusicDataSource extends DataSource {

    /**
     * A one-element tag array holding this value selects the hot-music endpoint instead of the tag
     * search.
     */
    private final int TAG_ALL = 123456;
    private int mCurrentPage;

    private int[] tag;
    private int type;

    public MusicDataSource(int _limit, int[] tag, int type) {
        super(_limit);
        this.tag = tag;
        this.type = type;
    }

    @Override
    protected ApiRequest loadRequest() {
        Map<String, Object> params = new HashMap<String, Object>();
        // Both branches use the same page rule. With no list, a null list or an empty list, the
        // page is 1. With items and hasMore, it advances by one, for example from 2 to 3. With
        // items and no more pages, it stays, so the same page is requested again.
        if (tag.length == 1 && tag[0] == TAG_ALL) {
            if (dataList == null) {
                mCurrentPage = 1;
            } else if (dataList.getDataList() == null) {
                mCurrentPage = 1;
            } else if (dataList.getDataList().size() == 0) {
                mCurrentPage = 1;
            } else if (dataList.isHasMore()) {
                mCurrentPage += 1;
            }
            params.put("page", mCurrentPage);
            params.put("per_page", limit);
            ApiRequest apiRequest = new ApiRequest("api/app/music/get_hot_musics", params);
            apiRequest.setResponseClass(MusicColumnDataList.class);
            return apiRequest;
        } else {
            // The tag array is sent as JSON text, so {3, 5} goes out as "[3,5]"; type is only sent
            // on this branch.
            params.put("tag", StringUtils.stringOrDefault(JSON.toJSONString(tag), ""));
            params.put("type", type);
            if (dataList == null) {
                mCurrentPage = 1;
            } else if (dataList.getDataList() == null) {
                mCurrentPage = 1;
            } else if (dataList.getDataList().size() == 0) {
                mCurrentPage = 1;
            } else if (dataList.isHasMore()) {
                mCurrentPage += 1;
            }
            params.put("page", mCurrentPage);
            params.put("per_page", limit);
            ApiRequest apiRequest = new ApiRequest("api/app/music/search_music_by_tags", params);
            apiRequest.setResponseClass(MusicColumnDataList.class);
            return apiRequest;
        }
    }

    public void setTagAndType(int[] tag, int type) {
        if (tag != null) {
            // This compares references, so a new array holding the same values still resets the
            // page. After the reset to 0, if the old list still has items and hasMore, the next
            // loadRequest sends page 0 + 1 = 1.
            if (this.tag != tag) {
                this.tag = tag;
                // 清空页数
                mCurrentPage = 0;
            }
        }
        this.type = type;
    }
}
