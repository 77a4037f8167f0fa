package com.elnovio.im.chat.recvbodys;

import android.os.RemoteException;

import com.elnovio.im.chat.IGetCallBack;
import com.elnovio.im.chat.MessageGetBody;
import com.elnovio.im.chat.SlothChatManager;
import com.elnovio.im.chat.SlothGet;

import java.util.ArrayList;
import java.util.List;

import util.UiUtils;

/**
 * Paged list loaded through the Get channel: each page is one request; the answers of the pages
 * add up in getDataList(). Listeners hear on the main thread.
 */
public abstract class GetDataSource<T> {

    public interface OnGetDataListener {
        void onLoadMoreFinish(boolean success, int resultCode, String errorMsg);

        void onReloadFinish(boolean success, int resultCode, String errorMsg);
    }

    /** The rows loaded so far. */
    public static class GetDataList<T> {
        private final List<T> realDataList = new ArrayList<>();
        private boolean hasMore = true;

        public List<T> getRealDataList() {
            return realDataList;
        }

        public boolean isHasMore() {
            return hasMore;
        }
    }

    protected final int perPage;
    protected int page;
    private final GetDataList<T> dataList = new GetDataList<>();
    private OnGetDataListener listener;
    private volatile boolean loading;

    protected GetDataSource(int perPage) {
        this.perPage = perPage;
    }

    public void setListener(OnGetDataListener listener) {
        this.listener = listener;
    }

    public GetDataList<T> getDataList() {
        return dataList;
    }

    public void clearGetDataList() {
        dataList.realDataList.clear();
        dataList.hasMore = true;
        page = 0;
    }

    /** The request for one page (1-based). */
    protected abstract MessageGetBody request(int page);

    /** The rows of an answer. */
    protected abstract List<T> rows(MessageGetBody answer);

    public void loadData(final boolean reload) {
        if (loading || (!reload && !dataList.hasMore)) {
            return;
        }
        loading = true;
        final int next = reload ? 1 : page + 1;
        SlothGet get = new SlothGet(request(next));
        boolean sent = SlothChatManager.getInstance().sendSlothGet(get, new IGetCallBack.Stub() {
            @Override
            public void onSyncGetMsgRecv(SlothGet answer) throws RemoteException {
                MessageGetBody body = answer == null ? null : answer.getBody();
                final int error = body == null ? -1 : body.getError();
                if (error == 0) {
                    final List<T> got = rows(body);
                    UiUtils.runOnUiThread(() -> {
                        synchronized (dataList) {
                            if (reload) {
                                dataList.realDataList.clear();
                            }
                            dataList.realDataList.addAll(got);
                            dataList.hasMore = got.size() >= perPage;
                            page = next;
                        }
                        finish(reload, true, error, null);
                    });
                    return;
                }
                finish(reload, error == 0, error, null);
            }

            @Override
            public void onSyncGetMsgSendFailed(int errorCode) throws RemoteException {
                finish(reload, false, errorCode, null);
            }
        });
        if (!sent) {
            loading = false;
        }
    }

    private void finish(final boolean reload, final boolean success, final int code, final String msg) {
        loading = false;
        UiUtils.runOnUiThread(() -> {
            OnGetDataListener l = listener;
            if (l == null) {
                return;
            }
            if (reload) {
                l.onReloadFinish(success, code, msg);
            } else {
                l.onLoadMoreFinish(success, code, msg);
            }
        });
    }
}
