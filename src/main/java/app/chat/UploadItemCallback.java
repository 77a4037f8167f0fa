/*
 * Records the outcome of one file's upload for its UploadTask. It writes the URL into the task's
 * results at the file's index and updates the task's shared counters. Once every file has
 * reported, it sends the batch result, then releases the lock so the task loop can start the next
 * upload.
 */
package app.chat;

import com.alibaba.fastjson.JSON;

import java.util.concurrent.atomic.AtomicInteger;

import com.elnovio.webview.SessionHelper;

import app.util.VideoLog;

class UploadItemCallback implements SessionHelper.ResultCallback {
    final UploadTask task;
    final int index;
    final AtomicInteger lock;
    UploadItemCallback(UploadTask task,int index,AtomicInteger lock){
        this.task = task;
        this.index = index;
        this.lock = lock;
    }
    @Override
    public void onResult(boolean result, Object data) {
        if(result){
            task.results.set(index,(String)data);
            task.successCount.incrementAndGet();
            VideoLog.info("上传成功 " + task.successCount.toString());
        }else{
            task.failCount.incrementAndGet();
            VideoLog.info("上传失败 " + task.failCount.toString());
        }
        int r = ContentPublisher.compareResults(task.successCount,task.failCount,task.total);
        if(r>0){
            //全部上传成功
            VideoLog.info("全部上传成功 " + task.successCount.toString());
            task.callback.onResult(true,JSON.toJSONString(task.results));
        }else if(r<0){
            task.callback.onResult(false,null);
        }

        // The lock is released only after the batch check, so UploadTask's waiting loop resumes
        // once this result is already recorded and counted.
        synchronized (lock) {
            lock.decrementAndGet();
            lock.notify();
        }
    }
}
