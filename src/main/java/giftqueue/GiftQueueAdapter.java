package giftqueue;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Shows queued gifts in the free slots, each for three seconds, in the order they came.
 */
public class GiftQueueAdapter {

    static final long SHOW_MILLIS = 3000;

    private final List<GiftItemView> views = new ArrayList<>();
    private final LinkedList<GiftQueueItem> waiting = new LinkedList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void addItemView(GiftItemView view) {
        views.add(view);
    }

    public void enqueue(GiftQueueItem item) {
        waiting.add(item);
        showNext();
    }

    public int getWaitingCount() {
        return waiting.size();
    }

    private void showNext() {
        for (final GiftItemView view : views) {
            if (waiting.isEmpty()) {
                return;
            }
            if (view.getVisibility() != View.VISIBLE) {
                view.show(waiting.removeFirst());
                handler.postDelayed(() -> {
                    view.setVisibility(View.INVISIBLE);
                    showNext();
                }, SHOW_MILLIS);
            }
        }
    }
}
