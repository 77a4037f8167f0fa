package com.elnovio.data;

import com.elnovio.webview.ApiRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged list loaded from the server: a subclass builds the request of the next page (from
 * currentPage, limit and the last page in dataList); the items of every page loaded since the
 * last reload collect in the used list.
 */
public abstract class DataSource {

    public interface OnDataSourceFinishListener {
        void onReloadDataFinish(DataSource dataSource, boolean success, int code, String message);

        void onLoadMoreDataFinish(DataSource dataSource, boolean success, int code, String message);
    }

    /** The last page loaded. */
    protected DataList dataList;
    /** Items per page. */
    protected int limit;
    /** The page being or last loaded, from 1. */
    protected int currentPage;
    private final List usedDataList = new ArrayList();
    private OnDataSourceFinishListener listener;
    private volatile boolean loading;

    public DataSource(int limit) {
        this.limit = limit;
    }

    /** The request of page currentPage; null when there is nothing to load. */
    protected abstract ApiRequest loadRequest();

    public void setListener(OnDataSourceFinishListener listener) {
        this.listener = listener;
    }

    public DataList getDataList() {
        return dataList;
    }

    public List getUsedDataList() {
        return usedDataList;
    }

    public boolean isLoading() {
        return loading;
    }

    /** More pages to load: none loaded yet, or the last one said so. */
    public boolean isHasMore() {
        return dataList == null || dataList.isHasMore();
    }

    /**
     * Loads page 1 (reload) or the next page (the subclass's request decides which page that
     * is). A call while a load runs is ignored.
     */
    public synchronized void loadData(final boolean reload) {
        if (loading) {
            return;
        }
        final int previousPage = currentPage;
        final DataList previousList = dataList;
        if (reload) {
            currentPage = 1;
            dataList = null;
        } else {
            currentPage = currentPage + 1;
        }
        ApiRequest request = loadRequest();
        if (request == null) {
            currentPage = previousPage;
            dataList = previousList;
            return;
        }
        loading = true;
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFinished(ApiRequest r) {
                Object result;
                try {
                    result = r.getResult();
                } catch (Exception e) {
                    result = null;
                }
                if (!(result instanceof DataList)) {
                    fail(-2, "unreadable answer");
                    return;
                }
                DataList page = (DataList) result;
                if (page.getCurrentPage() <= 0) {
                    page.setCurrentPage(currentPage);
                }
                page.doAfterRequestFinish();
                synchronized (DataSource.this) {
                    if (reload) {
                        usedDataList.clear();
                    }
                    if (page.getDataList() != null) {
                        usedDataList.addAll(page.getDataList());
                    }
                    dataList = page;
                    loading = false;
                }
                notifyListener(reload, true, 0, null);
            }

            @Override
            public void requestFailed(ApiRequest r, int code, String msg) {
                fail(code, msg);
            }

            private void fail(int code, String msg) {
                synchronized (DataSource.this) {
                    currentPage = previousPage;
                    dataList = previousList;
                    loading = false;
                }
                notifyListener(reload, false, code, msg);
            }
        });
        request.send(0);
    }

    private void notifyListener(boolean reload, boolean success, int code, String message) {
        OnDataSourceFinishListener l = listener;
        if (l == null) {
            return;
        }
        if (reload) {
            l.onReloadDataFinish(this, success, code, message);
        } else {
            l.onLoadMoreDataFinish(this, success, code, message);
        }
    }
}
