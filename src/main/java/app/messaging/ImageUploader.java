/*
 * Uploads the images of one post on a background thread, one at a time, and publishes the post
 * once every image has a URL. Entries that already start with "http" count as successes at once.
 * Each local path is compressed and handed to the upload helper with an ImageUploadCallback, which
 * fills in the URL and reports back. The counters and the lock are shared with those callbacks,
 * and whichever thread adds the last result triggers the single publish or failure report.
 */
package app.messaging;

import com.elnovio.interact.model.BaseInteract;
import com.elnovio.webview.SessionHelper;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.util.MediaFileHelper;

class ImageUploader implements Runnable {
    final int count;
    /**
     * Callbacks overwrite entry i of this list with the uploaded URL.
     */
    final List imageUrls;
    final AtomicInteger successCount;
    final AtomicInteger failCount;
    final BaseInteract interact;
    final List list;
    final SessionHelper.BooleanCallback callback;

    ImageUploader(
        int count,
        List imageUrls,
        AtomicInteger successCount,
        AtomicInteger failCount,
        BaseInteract interact,
        List list,
        SessionHelper.BooleanCallback callback
    ) {
        this.count = count;
        this.imageUrls = imageUrls;
        this.successCount = successCount;
        this.failCount = failCount;
        this.interact = interact;
        this.list = list;
        this.callback = callback;
    }

    @Override
    public void run() {
        // counts uploads in flight so that only one runs at a time
        final AtomicInteger lock = new AtomicInteger();

        int pending;
        int progress;

        for (int i = 0; i < count; i += 1) {
            String imageUrl = (String) imageUrls.get(i);
            if (imageUrl != null && imageUrl.startsWith("http")) {
                // Counts and checks under the counters' monitor, as ImageUploadCallback does, so
                // only the thread that adds the last result sees the final totals.
                synchronized (successCount) {
                    successCount.incrementAndGet();
                    progress = InteractPublisher.compareProgress(
                        successCount,
                        failCount,
                        count
                    );
                }
                if (progress > 0) {
                    InteractPublisher.publishToCircle(interact, list, callback);
                } else if (progress < 0) {
                    InteractPublisher.notifyResult(callback, false);
                }
            } else {
                synchronized (lock) {
                    pending = lock.addAndGet(1);
                    // This loops instead of waiting once, so a notify that arrives before the
                    // wait, or a spurious wakeup, cannot let two uploads overlap. The count drops
                    // back to one when the previous callback decrements it.
                    while (lock.get() > 1) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    File compressed = MediaFileHelper.compressIfNeeded(imageUrl);
                    // A failed compression reports failure and ends the whole batch, so images
                    // after index i are not processed.
                    if (compressed == null) {
                        InteractPublisher.notifyResult(callback, false);
                        return;
                    }

                    File original = new File(imageUrl);
                    ImageUploadCallback uploadCallback = new ImageUploadCallback(this, i, lock);
                    app.util.ImageUploader.uploadFile(compressed, original.getName(), 0, false, uploadCallback);
                }
            }
        }
    }
}
