package com.elnovio.data;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * One page of a list answer: its items and whether the server has more pages. Subclasses bind
 * the items to their JSON key.
 */
public class DataList<T> {

    protected List<T> dataList;
    protected boolean hasMore;
    protected int currentPage;

    public List<T> getDataList() {
        return dataList;
    }

    public void setDataList(List<T> dataList) {
        this.dataList = dataList;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    @JSONField(name = "has_more")
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /** The number of this page, from 1. */
    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    /** Runs once the page has been parsed, before the items are used. */
    public void doAfterRequestFinish() {
    }

    /** Forgets the page. */
    public void reset() {
        dataList = null;
        hasMore = false;
    }
}
