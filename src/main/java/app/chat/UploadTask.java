/*
 * Runnable that uploads a list of file paths one after another on its own thread, compressing each
 * one where needed. Its fields are read and updated by UploadItemCallback, which writes URLs into
 * results in place of the paths. The AtomicInteger lock paces the loop.
 */
package app.chat;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import com.elnovio.webview.SessionHelper;

import app.util.ImageUploader;
import app.util.MediaFileHelper;
import app.util.VideoLog;

class UploadTask implements Runnable {
    final int total;
    final List results;
    final SessionHelper.ResultCallback callback;
    final AtomicInteger successCount;
    final AtomicInteger failCount;

    UploadTask(int total,List results,SessionHelper.ResultCallback callback,AtomicInteger successCount,AtomicInteger failCount){
        this.total = total;
        this.results = results;
        this.callback = callback;
        this.successCount = successCount;
        this.failCount = failCount;
    }
    @Override
    public void run() {
        // Uploads one file at a time; the callback releases the lock for the next one
        AtomicInteger afi = new AtomicInteger();
        for (int i = 0; i < total;i++) {
            String path =  (String)results.get(i);
            synchronized (afi) {
                // On the first pass the counter goes from 0 to 1 and no wait happens. Later passes
                // raise it to 2 and wait until the previous file's callback decrements it back to
                // 1 and notifies. wait() releases the monitor, which lets the callback enter.
                if(afi.addAndGet(1) > 1){
                    try {
                        afi.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // A null result from compressIfNeeded ends the batch: failure is reported and the
                // remaining paths are never uploaded.
                File file = MediaFileHelper.compressIfNeeded(path);
                if(file != null) {
                    VideoLog.info("开始上传 " + i);
                    ImageUploader.uploadFile(file, new File(path).getName(), 0,
                            false, new UploadItemCallback(UploadTask.this,i,afi));
                }else{
                    callback.onResult(false,null);
                    break;
                }
            }
        }
    }
}
