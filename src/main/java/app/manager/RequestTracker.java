/*
 * Starts, pauses, restarts and drops a group of requests together. Tracked requests live in a
 * weakly keyed set, while pendingRequests holds strong references to the ones held back during a
 * pause. The paused flag decides whether addRequest and restartIncompleteRequests begin a request
 * at once or queue it. resumeRequests clears the flag and begins every tracked request that is
 * neither complete nor running.
 */
package app.manager;

import app.common.SnapshotUtils;
import mode.Request2;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class RequestTracker {
    private static final String TAG = "RequestTracker";
    // 键为 Request 实例，Set 基于 WeakHashMap 可自动清理
    private final Set<Request2> requests =
            Collections.newSetFromMap(new WeakHashMap<Request2, Boolean>());
    // 暂停期间等待启动的请求列表
    private final List<Request2> pendingRequests = new ArrayList<>();
    // 是否处于暂停状态
    private boolean paused;

    // 将指定请求从集合中移除、并清理资源；返回是否含有目标请求
    public boolean removeRequest( Request2 request) {
        if (request == null) {
            // A null request counts as already removed, so callers get true.
            return true;
        }
        // The next statement calls pendingRequests.remove before the || test, so the pending list
        // is always purged even when the set already held the request; with the operands swapped,
        // short-circuiting would skip it.
        boolean remove = requests.remove(request);
        // 若请求处于待启动列表中也要移除
        remove = pendingRequests.remove(request) || remove;
        if (remove) {
            request.clear();
        }
        return remove;
    }

    // 清理所有请求并清空等待列表
    public void clearRequests() {
        for ( Request2 request :  SnapshotUtils.snapshot(requests)) {
            removeRequest(request);
        }
        pendingRequests.clear();
    }

    // 暂停所有请求，正在运行或已完成的请求会被清空并放入 pending 列表
    public void pauseAllRequests() {
        paused = true;
        for ( Request2 request :  SnapshotUtils.snapshot(requests)) {
            // Requests that are neither running nor complete are left alone and not queued.
            // Running and finished requests are both cleared and queued.
            if (!request.isRunning() && !request.isComplete() ) {
                continue;
            }
           // 将其清空
            request.clear();
            pendingRequests.add(request);
        }
    }
    // 仅暂停正在执行的请求，已经完成的请求保持不动
    public void pauseRunningRequests() {
        paused = true;
        for ( Request2 request :  SnapshotUtils.snapshot(requests)) {
            // Only running requests are touched here, and they get pause() rather than the clear()
            // used by pauseAllRequests.
            if (request.isRunning()) {
                // 状态转换为等待
                request.pause();
                pendingRequests.add(request);
            }
        }
    }

    // 重新开始所有未完成请求，若处于 paused 状态则放入 pending 列表
    public void restartIncompleteRequests() {
        for ( Request2 request :  SnapshotUtils.snapshot(requests)) {
            // 请求已完成或已清空则跳过
            if (!request.isComplete() && !request.isCleared()) {
                // 尝试清空当前资源并重新开始
                request.clear();
                // While paused, the cleared request is queued instead of begun, so a later resume
                // can start it.
                if (!paused) {
                    request.begin();
                } else {
                    // 暂停状态则加入 pending 列表，稍后由 resume 恢复
                    pendingRequests.add(request);
                }
            }
        }
    }

    // Resume 解除暂停，遍历执行未完成请求并清空 pendingRequests 集合
    public void resumeRequests() {
        paused = false;
        // This walks the tracked set rather than pendingRequests, so any tracked request that is
        // neither complete nor running begins, even if no pause queued it.
        for ( Request2 request :  SnapshotUtils.snapshot(requests)) {
            if (!request.isComplete() && !request.isRunning()) {
                request.begin();
            }
        }
        // 清除所有 pending 状态的请求
        pendingRequests.clear();
    }

    // Add 新请求：
    //    * 加入 requests 集合；
    //    * 如果当前非暂停状态，即刻 begin；
    //    * 若已暂停则清空并放入 pending 列表，等待 resume。
    public void addRequest( Request2 request) {
        // The set ignores a duplicate, but begin() or clear() still runs again for that request.
        requests.add(request);

        if (!paused) {
            request.begin();
        } else {
            // 状态转化为 清空
            request.clear();
            if (Log.isLoggable(TAG, Log.VERBOSE)) {
                Log.v(TAG, "Paused, delaying request");
            }
            pendingRequests.add(request);
        }
    }
    // 返回表示当前请求跟踪器的字符串，包含请求的数量和暂停状态
    @Override
    public String toString() {
        return super.toString() + "{"
                + "numRequests=" + requests.size()
                + ", isPaused=" + paused
                + "}";
    }
}
