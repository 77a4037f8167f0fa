/*
 * Fragment base with the same sequence as BaseFragment. The subclass builds the view, the view is
 * registered with ViewRegistry, and initViews and onViewReady run synchronously. onDataReady comes
 * later through a handler message, once a worker thread has set the listener. The hook methods are
 * empty, so subclasses override only what they need, and handleClick receives every click routed
 * through onClick.
 */
package app.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.lang.ref.SoftReference;

public abstract class ListBaseFragment extends Fragment implements View.OnClickListener {
    protected View rootView;

    private LoadListener listener;
    /**
     * Built during construction, so it binds to the constructing thread's looper, and it holds the
     * fragment only through a soft reference.
     */
    private MessageHandler handler = new MessageHandler(this);

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected void initViews() {
    }

    @Override
    public void onClick(View view) {
        this.handleClick(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = createContentView(inflater, container, savedInstanceState);
        ViewRegistry.register(this, rootView);
        initViews();
        onViewReady(rootView);
        // Set up the listener off the main thread, then notify it through the handler
        new Thread(new Runnable() {
            @Override
            public void run() {
                setupListener();
                handler.sendEmptyMessage(225809);
            }
        }).start();
        return rootView;
    }

    protected void setupListener() {
        this.listener = new LoadListener() {
            @Override
            public void onSuccess() {
                onDataReady();
            }
        };
    }

    protected void onViewReady(View view) {
    }

    protected void onDataReady() {
    }

    protected void handleClick(View view) {
    }


    private interface LoadListener {
        void onSuccess();
    }

    private static class MessageHandler extends Handler {

        private final SoftReference ref;

        MessageHandler(ListBaseFragment fragment) {
            ref = new SoftReference(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ListBaseFragment fragment = (ListBaseFragment) ref.get();
            // Skips the callback when the soft reference has been cleared or when the message code
            // differs from the one sent in onCreateView.
            if (msg.what == 225809 && fragment != null) {
                fragment.listener.onSuccess();
            }
        }
    }
}
