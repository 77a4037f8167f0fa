/*
 * Handles the result of one image upload started by ImageUploader. It stores the returned URL or
 * counts a failure, then checks under the shared counter monitor whether this was the last
 * outstanding image. If so, it publishes the post or reports failure, and it always releases the
 * uploader's one-at-a-time slot.
 */
package app.messaging;

import com.elnovio.webview.SessionHelper;

import java.util.concurrent.atomic.AtomicInteger;

class ImageUploadCallback  implements SessionHelper.ResultCallback {
    final ImageUploader owner;
    final int index;
    final AtomicInteger lock;

    ImageUploadCallback(ImageUploader owner, int index, AtomicInteger lock) {
        this.owner = owner;
        this.index = index;
        this.lock = lock;
    }

    @Override
    public void onResult(boolean result, Object data) {
        int progress;
        synchronized (owner.successCount) {
            if (result) {
                owner.imageUrls.set(index, (String) data);
                owner.successCount.incrementAndGet();
            } else {
                owner.failCount.incrementAndGet();
            }

            progress = InteractPublisher.compareProgress(
                owner.successCount,
                owner.failCount,
                owner.count
            );
        }
        if (progress > 0) {
            InteractPublisher.publishToCircle(
                owner.interact,
                owner.list,
                owner.callback
            );
        } else if (progress < 0) {
            InteractPublisher.notifyResult(owner.callback, false);
        }

        // Decrementing and notifying lets the uploader thread, which waits while the count is
        // above one, start its next image.
        synchronized (lock) {
            lock.decrementAndGet();
            lock.notify();
        }
    }
}
