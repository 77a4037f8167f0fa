/*
 * Shows a floating overlay panel that lists users with avatars and offers a text box whose single
 * button either sends the typed message or hides the toolbar. The constructor builds
 * WindowManager.LayoutParams anchored bottom-start, and the caller fetches them through
 * getWindowLayoutParams to add the view to the window manager itself. attachListeners installs a
 * global-layout listener that reads the visible display frame to notice the soft keyboard closing,
 * then drops focus and resets the button icon; removeListeners detaches it again. clearUsers and
 * addUser touch the adapter's list only inside runnables passed to UiUtils.runOnUiThread.
 */
package com.elnovio.synchshare.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnovio.basic.LoverApplication;
import com.elnovio.customview.WebImageView;
import com.elnovio.data.SimpleUser;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.synchshare.ScreenShareController;

import java.util.ArrayList;
import java.util.List;

import app.util.ScreenUtil;
import app.util.StringUtils;
import util.UiUtils;

public class FloatChatView extends FrameLayout {
    private int width;
    private int height;
    private ImageView sendButton;
    protected final WindowManager windowManager;
    protected final WindowManager.LayoutParams windowParams;
    protected final DisplayMetrics displayMetrics;
    private RelativeLayout rootLayout;
    /**
     * Window type written into windowParams.type, shared by every instance.
     */
    private static final int overlayWindowType;
    private EditText inputEditText;
    /**
     * Bottom edge of the visible display frame seen by the previous accepted layout pass; it
     * starts at 0, so the first accepted pass takes the "frame grew" branch.
     */
    private int lastVisibleBottom = 0;
    /**
     * Time in milliseconds of the last accepted layout pass, used to drop passes that arrive
     * within 200 ms of it.
     */
    private long lastUpdateTime = 0;
    private ListView listView;
    private UserAdapter userAdapter;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    static {
        overlayWindowType = 2038;
    }

    public FloatChatView(final Context context) {
        super(context);
        // Multiplying before dividing keeps the fraction from truncating to 0; a 1080 px wide
        // screen gives 1080 * 6 / 10 = 648 px.
        this.width = ScreenUtil.screenWidth * 6 / 10;
        this.height = UiUtils.dpToPx(252);
        // The window manager comes from the application context rather than the view's context.
        this.windowManager = (WindowManager) LoverApplication.getInstance().getApplicationContext().getSystemService("window");
        this.windowParams = new WindowManager.LayoutParams();
        this.displayMetrics = new DisplayMetrics();
        this.windowManager.getDefaultDisplay().getRealMetrics(this.displayMetrics);
        this.windowParams.width = this.width;
        this.windowParams.height = this.height;
        this.windowParams.type = FloatChatView.overlayWindowType;
        this.windowParams.x = 0;
        // With BOTTOM gravity, y is measured up from the bottom edge, so the panel floats 80dp
        // above it.
        this.windowParams.y = UiUtils.dpToPx(80);
        // FLAG_NOT_TOUCH_MODAL sends touches outside the panel to the windows behind it;
        // FLAG_NOT_FOCUSABLE is left out so the EditText can take focus and raise the keyboard.
        this.windowParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        this.windowParams.format = PixelFormat.TRANSLUCENT;
        this.windowParams.gravity = Gravity.START | Gravity.BOTTOM;
        final RelativeLayout rootView = (RelativeLayout) View.inflate(this.getContext(), R.layout.float_chat_view, null);
        this.addView(rootView);
        this.listView = (ListView) rootView.findViewById(R.id.chat_list);
        this.listView.setAdapter(this.userAdapter = new UserAdapter());
        this.inputEditText = (EditText) rootView.findViewById(R.id.chat_input);
        this.sendButton = (ImageView) rootView.findViewById(R.id.chat_send);
        // Tapping the input switches the button to the send icon and asks the input method to show
        // the keyboard for it.
        this.inputEditText.setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            public void onClick(final View v) {
                FloatChatView.this.sendButton.setImageResource(R.drawable.ic_chat_send);
                if (SessionManager.getInstance().getCurrentActivity() == null) {
                    ((InputMethodManager) FloatChatView.this.getContext().getSystemService("input_method")).showSoftInput((View) FloatChatView.this.inputEditText, 0);
                    return;
                }

                ((InputMethodManager) FloatChatView.this.getContext().getSystemService("input_method")).showSoftInput((View) FloatChatView.this.inputEditText, 0);
            }
        });
        // The button has two roles: non-empty text is sent through ScreenShareController, the box
        // is cleared and the icon turns to close; with null or empty text the tap hides the
        // toolbar instead. For example, tapping with "hi" sends it, and a second tap on the now
        // empty box hides the toolbar.
        this.sendButton.setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            public void onClick(final View v) {
                if (FloatChatView.this.inputEditText != null && FloatChatView.this.inputEditText.getText() != null) {
                    final String message = FloatChatView.this.inputEditText.getText().toString();
                    if (StringUtils.isNotEmpty(message)) {
                        ScreenShareController.getInstance().sendChatMessage(message);
                        FloatChatView.this.inputEditText.setText((CharSequence) "");
                        FloatChatView.this.sendButton.setImageResource(R.drawable.ic_chat_close);
                        return;
                    }
                }
                ScreenShareController.getInstance().hideToolbar();
            }
        });
        // Kept so attachListeners and removeListeners work on the same inflated root.
        this.rootLayout = rootView;
    }

    /**
     * True only when the field exists, has an Editable and its text is non-empty.
     */
    private boolean hasInputText() {
        return this.inputEditText != null && this.inputEditText.getText() != null && StringUtils.isNotEmpty(this.inputEditText.getText().toString());
    }

    /**
     * Picks the icon from the current text: send icon when there is text, close icon when there is
     * none.
     */
    private void updateSendIcon() {
        if (this.sendButton != null) {
            if (this.hasInputText()) {
                this.sendButton.setImageResource(R.drawable.ic_chat_send);
            }
            else {
                this.sendButton.setImageResource(R.drawable.ic_chat_close);
            }
        }
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        return this.windowParams;
    }

    /**
     * Each call creates a new listener and stores it in layoutListener, and removeListeners
     * detaches only the stored one, so each call should be matched by one removeListeners.
     */
    public void attachListeners() {
        final View rootView = this.rootLayout;
        this.layoutListener = (ViewTreeObserver.OnGlobalLayoutListener) new ViewTreeObserver.OnGlobalLayoutListener() {
            // Reused on every pass so no Rect is allocated per layout.
            private final Rect visibleFrame = new Rect();

            public void onGlobalLayout() {
                // Passes within 200 ms of the last accepted one are ignored, which damps the burst
                // of layouts while the keyboard animates.
                if (System.currentTimeMillis() - FloatChatView.this.lastUpdateTime > 200L) {
                    FloatChatView.this.lastUpdateTime = System.currentTimeMillis();
                    rootView.getWindowVisibleDisplayFrame(this.visibleFrame);
                    Log.d("sloth", " sloth rect.top:  " + this.visibleFrame.top);
                    Log.d("sloth", " sloth rect.bottom:  " + this.visibleFrame.bottom);
                    // A larger bottom than last time means the visible area grew, as when the
                    // keyboard closes. For example, bottom going from 1200 to 2340 takes this
                    // branch: the icon follows the text, focus is cleared and the keyboard is
                    // hidden. An equal or smaller bottom goes to the else branch and shows the
                    // send icon.
                    if (this.visibleFrame.bottom > FloatChatView.this.lastVisibleBottom) {
                        FloatChatView.this.updateSendIcon();
                        Log.d("sloth", " sloth 移除光标 BOTTOM_VALUE:  " + FloatChatView.this.lastVisibleBottom);
                        FloatChatView.this.inputEditText.clearFocus();
                        ((InputMethodManager) FloatChatView.this.getContext().getSystemService("input_method")).hideSoftInputFromWindow(FloatChatView.this.inputEditText.getWindowToken(), 0);
                    }
                    else {
                        FloatChatView.this.sendButton.setImageResource(R.drawable.ic_chat_send);
                    }
                    // Recorded after both branches so the next pass compares against this frame.
                    FloatChatView.this.lastVisibleBottom = this.visibleFrame.bottom;
                }
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
        this.inputEditText.addTextChangedListener((TextWatcher) new TextWatcher() {
            public void afterTextChanged(final Editable s) {
            }

            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }
        });
    }

    /**
     * Empties the list and refreshes the adapter on the UI thread.
     */
    public void clearUsers() {
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FloatChatView.this.userAdapter.users.clear();
                FloatChatView.this.userAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Appends a user built from the given name and avatar URL, refreshes the adapter and scrolls
     * to the new last row; after the add the size is at least 1, so the index is never negative.
     */
    public void addUser(final String userName, final String avatarUrl) {
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final SimpleUser user = new SimpleUser();
                user.setUserName(userName);
                user.setAvatarUrl(avatarUrl);
                FloatChatView.this.userAdapter.users.add(user);
                FloatChatView.this.userAdapter.notifyDataSetChanged();
                FloatChatView.this.listView.setSelection(FloatChatView.this.userAdapter.users.size() - 1);
            }
        });
    }

    /**
     * Any exception while detaching is caught and printed so teardown continues.
     */
    public void removeListeners() {
        try {
            if (this.layoutListener != null && this.rootLayout != null) {
                this.rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    class UserViewHolder
    {
        WebImageView avatarView;
        TextView nameView;
    }

    /**
     * Backs the list from a plain ArrayList that FloatChatView mutates directly, always followed
     * by notifyDataSetChanged.
     */
    class UserAdapter extends BaseAdapter
    {
        List<SimpleUser> users;

        UserAdapter() {
            this.users = new ArrayList<SimpleUser>();
        }

        public SimpleUser getItem(final int position) {
            return this.users.get(position);
        }

        public int getCount() {
            return this.users.size();
        }

        public long getItemId(final int position) {
            return position;
        }

        /**
         * Inflates a row and attaches a holder only when no recycled view is given; otherwise it
         * reuses the holder stored in the view's tag, then binds avatar and name.
         */
        public View getView(final int position, View convertView, final ViewGroup parent) {
            UserViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.item_float_chat_user, (ViewGroup) null);
                holder = new UserViewHolder();
                holder.avatarView = (WebImageView) convertView.findViewById(R.id.chat_user_avatar);
                holder.nameView = (TextView) convertView.findViewById(R.id.chat_user_name);
                convertView.setTag((Object) holder);
            }
            else {
                holder = (UserViewHolder) convertView.getTag();
            }
            final SimpleUser item = this.getItem(position);
            holder.avatarView.setCircleAvatarImageUrls(item.getAvatarUrl());
            holder.nameView.setText((CharSequence) item.getUserName());
            return convertView;
        }
    }
}
