/*
 * Base activity that builds a shared screen frame and lets subclasses fill it through overridable
 * hooks for the layout, title-bar menus, search hint and click callbacks. In onCreate it picks a
 * title-bar layout, a search-bar layout or none, and adds the subclass content below the title.
 * updateToolbarMenu spreads myTitleBarMenus() across three right-hand icon slots; items beyond
 * showedTitleBarMenuCount() go into a floating action menu and a popup list. Clicks from all of
 * these pass through mClickListener, which matches the view tag against each item's image resource
 * id and reports a list index to onTitleBarMenuClicked. The class also wraps the locale, applies
 * the dark or default theme, shows a progress dialog, registers with SessionManager while resumed,
 * and finishes on a broadcast.
 */
package com.elnovio.basic;

import common.ActivityForegroundChecker;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.SkinAppCompatDelegateImpl;

import app.util.DarkModeHelper;
import app.util.LocaleUtils;
import app.util.StringUtils;
import util.UiUtils;
import app.util.VideoLog;

import com.elnovio.customview.FloatButton.FloatingActionButton;
import com.elnovio.customview.FloatButton.FloatingActionsMenu;
import com.elnovio.customview.RightImageView;
import com.elnovio.im.chat.SlothChat;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.synchshare.ScreenShareController;
import com.elnovio.utils.OnNoMultiClickListener;

import widget.PopupMenuItemView;

import theme.ThemeSettingsManager;

import java.util.ArrayList;
import java.util.List;

public class BasicActivity extends AppCompatActivity {
    private RelativeLayout mBaseTitleLayout;
    private RelativeLayout mBaseLayout;
    /**
     * Icon for the overflow "more" marker in slot 0, and the default add-button icon for the
     * two-argument setFabMenu.
     */
    protected int theMoreMenuResId = R.drawable.ic_more_menu;
    private ImageView mSearchButton;
    private EditText mSearchEditText;
    private Button mRightTextButton;
    /**
     * Three title-bar slots, created only for the non-search title layout and null otherwise; slot
     * 0 anchors the popup.
     */
    private RightImageView[] mRightImageButtons;
    private ImageView mLeftImageButton;
    private FloatingActionsMenu fabMenu;
    /**
     * Cache of FAB wrappers reused across setFabMenu calls; it grows but never shrinks, so buttons
     * removed from the menu stay available for reuse.
     */
    private List<RightImageView> fabList = new ArrayList<>();
    private TextView mTitleTextView;
    private PopupWindow mPopupWindow;
    private ProgressDialog mProgressDialog;

    private BroadcastReceiver mReceiver;

    /**
     * Shared click handler for the search button, text button, icon slots, popup rows and FAB
     * buttons set by updateToolbarMenu. It checks view identity first, then falls back to the tag,
     * which holds an image resource id.
     */
    private View.OnClickListener mClickListener = new OnNoMultiClickListener(200) {
        @Override
        public void onNoMultiClick(final View v) {
            // Must stay before the tag test, because the search button also carries tag -1 and
            // would otherwise open the popup.
            if (v == mSearchButton) {
                doSearch(0, mSearchEditText.getEditableText().toString());
                return;
            } else if (v == mRightTextButton) {
                // The text button is reported as index 9 rather than as a list position.
                onTitleBarMenuClicked(9);
                return;
            } else if ((v.getTag() != null) && ((int) v.getTag() == -1)) {
                mPopupWindow.showAsDropDown(mRightImageButtons[0], 0, UiUtils.dpToPx(10));
                return;
            }

            // Every other view routed here must carry an Integer tag; a null tag would fail on
            // unboxing.
            int menuTag = (int) v.getTag();
            int myMenuSize = myTitleBarMenus().size();
            // fabIsExpand is true when a FAB menu exists and is currently collapsed, meaning this
            // click should open it.
            boolean fabIsExpand = false;
            if (fabMenu != null && !fabMenu.isExpanded()) {
                fabIsExpand = true;
            }
            // When there is no menu, or it is already open, close the popup and collapse the menu
            // before dispatching.
            if (!fabIsExpand) {
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
                if (fabMenu != null) {
                    fabMenu.collapse();
                }
            }
            // Linear search by image id, so duplicate ids resolve to the lowest index;
            // myTitleBarMenus() must not return null here.
            for (int i = 0; i < myMenuSize; i++) {
                if (myTitleBarMenus().get(i).getImageResId() == menuTag) {
                    // Example: with 3 shown slots and 5 items, indices 2–4 live in the FAB.
                    // Clicking one while the menu is collapsed expands it and reports -1 instead
                    // of the index.
                    if (i > showedTitleBarMenuCount() - 2 && myMenuSize > showedTitleBarMenuCount() && fabIsExpand) {
                        fabMenu.expand();
                        onTitleBarMenuClicked(-1);
                        return;
                    }
                    final int position = i;
                    // The callback is posted 100 ms later, so it runs after the dismiss and
                    // collapse above rather than inside this click.
                    UiUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onTitleBarMenuClicked(position);
                        }
                    }, 100);
                    break;
                }
            }
        }
    };

    public void setFabMenu(List<LabelItem> items, View.OnClickListener listener) {
        setFabMenu(items, listener, theMoreMenuResId);
    }

    @Override
    public void setTitle(CharSequence title) {
        if (mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
    }

    public void showProgress() {
        showProgress(null);
    }

    /**
     * With a null listener, each button gets a default handler that expands the menu or calls
     * onFabMenuClicked.
     */
    public void setFabMenu(List<LabelItem> items, int addButtonResId) {
        setFabMenu(items, null, addButtonResId);
    }

    /**
     * The work is handed to UiUtils.runOnMain. The dialog is created once and reused; a null
     * message falls back to the default string, and repeated calls only update the text.
     */
    public void showProgress(final CharSequence message) {
        UiUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog(BasicActivity.this, R.style.ProgressDialogStyle);
                    mProgressDialog.setCanceledOnTouchOutside(false);
                }

                mProgressDialog.setMessage(message == null ?
                        getString(R.string.progress_message) : message);
                if (!mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
            }
        });
    }

    //有些界面不显示顶部标题，需要显示时调用该接口显示
    protected void showTitle() {
        if (null != mBaseTitleLayout && mBaseTitleLayout.getVisibility() != View.VISIBLE) {
            mBaseTitleLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @param listener     null 的话就用默认的
     */
    public void setFabMenu(List<LabelItem> items, View.OnClickListener listener, int addButtonRId) {
        int fabItemCount = items.size();
        // First call creates the menu and adds it to mBaseLayout aligned right, with margins of 7
        // dp top and 4 dp right.
        if (fabMenu == null) {
            fabMenu = new FloatingActionsMenu(this);
            fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
                @Override
                public void onMenuExpanded() {
                    // Expanding reports -1, the same value the title-bar click path sends when it
                    // opens the menu.
                    onTitleBarMenuClicked(-1);
                }

                @Override
                public void onMenuCollapsed() {
                }
            });
            fabMenu.setFullScreen(true);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.setMargins(0, UiUtils.dpToPx(7), UiUtils.dpToPx(4), 0);

            mBaseLayout.addView(fabMenu, lp);
        } else {
            // Removes surplus buttons from the end. Example: 4 buttons and 2 items removes
            // fabList[3], then fabList[2].
            int fabCount = fabMenu.getFABCount();
            if (fabItemCount < fabCount) {
                for (int i = 0; i < fabCount - fabItemCount; i++) {
                    fabMenu.removeButton(fabList.get(fabCount - 1 - i));
                }
            }
        }

        // Passing 0 keeps the current add-button icon.
        if (addButtonRId != 0) {
            fabMenu.setAddButtonResId(addButtonRId);
        }

        int unreadCount = 0;
        boolean needRefresh = true;
        // Buttons are filled in reverse order: button i shows items[count-1-i], so with 3 items
        // button 0 shows items[2].
        for (int i = 0; i < fabItemCount; i++) {
            FloatingActionButton button;
            RightImageView rightImageView;
            // Reuses a cached wrapper when one exists at index i and resets it; otherwise creates
            // a size-0 button and caches it.
            if (i > fabList.size() - 1) {
                button = new FloatingActionButton(this);
                rightImageView = new RightImageView(getApplicationContext(), true);
                button.setSize(0);
                rightImageView.setImageView(button);
                fabList.add(rightImageView);
            } else {
                rightImageView = fabList.get(i);
                rightImageView.reset();
                button = (FloatingActionButton) rightImageView.getChildAt(0);
            }
            if (listener != null) {
                button.setOnClickListener(listener);
            } else {
                // Reports the position in items, not the button position; with 3 items, button 0
                // reports 2.
                final int clickItemIndex = fabItemCount - i - 1;
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (fabMenu.isExpanded()) {
                            onFabMenuClicked(clickItemIndex);
                            collapseFabMenu(false);
                        } else {
                            fabMenu.expand();
                        }
                    }
                });
            }
            LabelItem item = items.get(fabItemCount - i - 1);
            // The tag lets mClickListener match this button against myTitleBarMenus().
            button.setTag(item.getImageResId());
            button.setIcon(item.getIcon());
            button.setTitle(item.getTitle().toString());
            rightImageView.setUnreadCount(item.getUnreadCount());
            // Sums every item's unread count for the main button's badge, read back from the view
            // after setting it.
            unreadCount += rightImageView.getUnreadCount();

            // Only buttons past the menu's current count are appended. Any append clears
            // needRefresh, so refreshLables runs only when every button was already attached.
            if (i > fabMenu.getFABCount() - 1) {
                fabMenu.addButton(rightImageView);
                needRefresh = false;
            }
        }
        if (needRefresh) {
            fabMenu.refreshLables();
        }
        fabMenu.setMoreUnreadCount(unreadCount);
        // The menu always ends collapsed after a rebuild.
        fabMenu.collapseImmediately();
    }

    protected void onFabMenuClicked(int clickItemIndex) {

    }

    /**
     * Requires fabMenu to exist; onPause checks for null before calling this.
     */
    public void collapseFabMenu(boolean immediate) {
        if (immediate) {
            fabMenu.collapseImmediately();
        } else {
            fabMenu.collapse();
        }
    }

    public void expandFabMenu() {
        fabMenu.expand();
    }

    public EditText getSearchEditText() {
        return mSearchEditText;
    }

    public void hideEditCursor() {
        mSearchEditText.setCursorVisible(false);
    }

    public View getBaseLayout() {
        return mBaseLayout;
    }

    /**
     * Passed to LocaleUtils.wrapContextLocale both when attaching the base context and on
     * configuration changes.
     */
    protected boolean getCreateNewContext() {
        return true;
    }

    protected boolean isSearchType() {
        return false;
    }

    protected boolean needTitleBar() {
        return true;
    }

    //View 有多种
    protected int myLayoutId() {
        return 0;
    }

    protected View myLayoutView() {
        return null;
    }

    protected boolean needBackGround() {
        return true;
    }

    /**
     * -1 leaves the search hint untouched; any other value is used as a string resource.
     */
    protected int editTextHint() {
        return -1;
    }

    protected void doSearch(int type, String key) {
    }

    @Override
    public void setTitle(int titleId) {
        if (mTitleTextView != null) {
            mTitleTextView.setText(titleId);
        }
    }

    @Override
    @NonNull
    public AppCompatDelegate getDelegate() {
        return SkinAppCompatDelegateImpl.get(this, this);
    }

    /**
     * The parameter shadows the field; the given popup is shown 6 dp below slot 0, which exists
     * only in the non-search title layout.
     */
    public void showPopWindowInRightNavi(PopupWindow mPopupWindow) {
        mPopupWindow.showAsDropDown(mRightImageButtons[0], 0, UiUtils.dpToPx(6));
    }

    /**
     * Returning null or an empty list hides the icon slots and falls back to myTitleBarTextMenu().
     */
    protected List<LabelItem> myTitleBarMenus() {
        return null;
    }

    public RightImageView[] getmRightImageButtons() {
        return mRightImageButtons;
    }

    protected int myTitleBarTextMenu() {
        return 0;
    }

    //标题栏显示的menu的数量
    protected int showedTitleBarMenuCount() {
        return 3;
    }

    /**
     * Popup content is a vertical list alternating rows and 1 dp dividers: overflow row k sits at
     * child 2k. Example: 5 items with count 3 gives n = 3 rows for items 2–4, laid out as row,
     * divider, row, divider, row.
     */
    private void fillPopupMenu(List<LabelItem> myMenus, int showedTitleBarMenuCount) {
        if (myMenus.size() > showedTitleBarMenuCount) {
            if (mPopupWindow == null) {
                mPopupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mPopupWindow.setFocusable(true);
                mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            }

            View contentView = mPopupWindow.getContentView();
            int dividerCount;
            LinearLayout contentViewGroup;
            if (contentView != null) {
                contentViewGroup = ((LinearLayout) contentView);
                int dataViewCount = contentViewGroup.getChildCount();
                // Converts the child count back to a row count: 5 children gives (5+1)/2 = 3 rows.
                dividerCount = dataViewCount <= 0 ? 0 : (dataViewCount + 1) / 2;
                // If fewer rows are needed, remove everything from child n*2 onward. Example: 3
                // existing rows and n = 2 gives index 4, removing 1 child.
                if (myMenus.size() - (showedTitleBarMenuCount - 1) < dividerCount) {
                    int index = (myMenus.size() - (showedTitleBarMenuCount - 1)) * 2;
                    contentViewGroup.removeViews(index, dataViewCount - index);
                }
            } else {
                contentViewGroup = new LinearLayout(this);
                contentViewGroup.setOrientation(LinearLayout.VERTICAL);
            }

            int rWidth = UiUtils.dpToPx(200);
            for (int i = 0; i < myMenus.size() - (showedTitleBarMenuCount - 1); i++) {
                PopupMenuItemView rowView;
                int dataViewIndex = i * 2;
                // A reused row that is currently the last child gets a divider appended after it.
                if (dataViewIndex < contentViewGroup.getChildCount()) {
                    rowView = (PopupMenuItemView) contentViewGroup.getChildAt(dataViewIndex);
                    if (dataViewIndex == contentViewGroup.getChildCount() - 1) {
                        View divider = new View(this);
                        divider.setBackgroundColor(getResources().getColor(R.color.divider));
                        contentViewGroup.addView(divider, new LinearLayout.LayoutParams(rWidth, UiUtils.dpToPx(1)));
                    }
                } else {
                    rowView = new PopupMenuItemView(this);
                    contentViewGroup.addView(rowView, new LinearLayout.LayoutParams(rWidth, UiUtils.dpToPx(45)));

                    // A new row gets a following divider only if it is not the last overflow row;
                    // with n = 3, only rows 0 and 1 get one.
                    if (i < myMenus.size() - (showedTitleBarMenuCount) - 0) {
                        View divider = new View(this);
                        divider.setBackgroundColor(getResources().getColor(R.color.divider));
                        contentViewGroup.addView(divider, new LinearLayout.LayoutParams(rWidth, UiUtils.dpToPx(1)));
                    }
                }

                // Overflow data starts at count-1, the position taken by the "more" marker; with
                // count 3, row 0 shows item 2.
                int dataIndex = i + showedTitleBarMenuCount - 1;
                rowView.setMenu(myMenus.get(dataIndex));
                rowView.setTag(myMenus.get(dataIndex).getImageResId());
                rowView.setOnClickListener(mClickListener);
            }
            VideoLog.debug("after add views count = %s ", contentViewGroup.getChildCount());
            mPopupWindow.setContentView(contentViewGroup);
        }
    }

    /**
     * Needs the non-search title layout, since it uses the icon slots and the text button; call it
     * again after the menu list changes.
     */
    protected void updateToolbarMenu() {
        final List<LabelItem> items = myTitleBarMenus();
        if (StringUtils.isCollectionEmpty(items)) {
            for (int i = 0; i < 3; i++) {
                mRightImageButtons[i].setVisibility(View.GONE);
                mRightImageButtons[i].setImageDrawable(null);
                mRightImageButtons[i].setOnClickListener(null);
            }
            if (mPopupWindow != null && mPopupWindow.getContentView() != null) {
                ((LinearLayout) mPopupWindow.getContentView()).removeAllViews();
            }
            int textMenuResId = myTitleBarTextMenu();
            // A positive id shows the text button, 0 hides it, and a negative value leaves it
            // unchanged.
            if (textMenuResId > 0) {
                mRightTextButton.setText(textMenuResId);
                mRightTextButton.setVisibility(View.VISIBLE);
            } else if (textMenuResId == 0) {
                mRightTextButton.setVisibility(View.GONE);
            }
        } else {
            mRightTextButton.setVisibility(View.GONE);
            int menus = showedTitleBarMenuCount();
            // visible is min(count, size); only three slots are looped over.
            int visible = menus < items.size() ? menus : items.size();
            for (int i = 0; i < 3; i++) {
                if (i < visible) {
                    mRightImageButtons[i].setVisibility(View.VISIBLE);
                    int index;
                    // On overflow, slot 0 becomes the "more" marker with tag -1 but is set
                    // INVISIBLE, so it keeps its space while the extra items are reached through
                    // the FAB.
                    if (i == 0 && items.size() > visible) {
                        mRightImageButtons[i].setImageResource(theMoreMenuResId);
                        mRightImageButtons[i].setTag(-1);
                        mRightImageButtons[i].setVisibility(View.INVISIBLE);
                    } else {
                        // Slot i shows items[min(count, size)-1-i]. Example: with count 3 and 2
                        // items, slot 0 shows item 1 and slot 1 shows item 0; with 5 items, slots
                        // 1 and 2 show items 1 and 0.
                        index = items.size() > menus ? menus : items.size();
                        index -= 1;
                        LabelItem mb = items.get(index - i);
                        mRightImageButtons[i].setImageResource(mb.getImageResId());
                        mRightImageButtons[i].setTag(mb.getImageResId());
                    }
                    mRightImageButtons[i].setOnClickListener(mClickListener);
                } else {
                    // Unused slots also lose their tag so the click lookup cannot match them.
                    mRightImageButtons[i].setVisibility(View.GONE);
                    mRightImageButtons[i].setImageDrawable(null);
                    mRightImageButtons[i].setOnClickListener(null);
                    mRightImageButtons[i].setTag(null);
                }
            }
            //多出的menu放到悬浮 FAB
            if (items.size() > menus) {
                List<LabelItem> fabItems = new ArrayList<>();
                // FAB items run from count-1 to the end, e.g. items 2, 3 and 4. Passing
                // mClickListener routes their clicks through the tag lookup.
                for (int i = menus - 1; i < items.size(); i++) {
                    fabItems.add(myTitleBarMenus().get(i));
                }
                setFabMenu(fabItems, mClickListener);
                setFabMenuVisibility(View.VISIBLE);
            } else {
                setFabMenuVisibility(View.GONE);
            }

            // The popup is filled with the same overflow items as the FAB.
            fillPopupMenu(items, menus);
        }
    }

    public void setFabMenuVisibility(int visibility) {
        if (fabMenu != null) {
            fabMenu.setVisibility(visibility);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the theme and locale; the wrapped context returned here is not used.
        updateSystemDarkMode();
        LocaleUtils.wrapContextLocale(this, getCreateNewContext());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleUtils.wrapContextLocale(newBase, getCreateNewContext()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        VideoLog.debug("ac_life onCreate" + getClass());
        // Orientation is requested before super.onCreate.
        setRequestedOrientation(shouldLandscape()
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        // 状态栏深色字体
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        //限制字体不随系统字体缩放 强制以app布局为准
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The same reset is repeated in onRestart.
        metrics.scaledDensity = metrics.density;
        boolean searchType = isSearchType();
        if (needTitleBar()) {
            setContentView(searchType ? R.layout.activity_basic_search : R.layout.activity_basic);
            mBaseLayout = (RelativeLayout) findViewById(R.id.base_layout);
            mBaseTitleLayout = ((RelativeLayout) findViewById(R.id.base_title_layout));

            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Subclass content fills the space below the title bar.
            rlp.addRule(RelativeLayout.BELOW, R.id.base_title_layout);

            int layoutId = myLayoutId();
            if (layoutId > 0) {
                View v = View.inflate(this, layoutId, null);
                mBaseLayout.addView(v, rlp);
            } else {
                // myLayoutView() must return a non-null view on this path, because it is added
                // directly.
                mBaseLayout.addView(myLayoutView(), rlp);
            }

            mLeftImageButton = (ImageView) findViewById(R.id.left_image_button);
            mLeftImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNavigationClick(v);
                }
            });

            if (!searchType) {
                mRightImageButtons = new RightImageView[3];
                for (int i = 0; i < 3; i++) {
                    // Relies on the three slot ids being consecutive integers starting at
                    // R.id.right_image_button.
                    mRightImageButtons[i] = (RightImageView) findViewById(R.id.right_image_button + i);
                    mRightImageButtons[i].setOnClickListener(mClickListener);
                }

                mTitleTextView = (TextView) findViewById(R.id.title_text);
                mTitleTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onNavigationClick(v);
                    }
                });

                mRightTextButton = (Button) findViewById(R.id.right_text_button);
                mRightTextButton.setOnClickListener(mClickListener);
                // Runs inside onCreate, so a subclass's myTitleBarMenus() must work before the
                // subclass's own onCreate code after super.
                updateToolbarMenu();
            } else {
                mSearchButton = (ImageView) findViewById(R.id.search_button);
                mSearchEditText = (EditText) findViewById(R.id.search_edit_text);
                mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Searches only on the IME search action; returning false leaves the
                        // default editor handling in place.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            doSearch(0,
                                    mSearchEditText.getEditableText().toString());
                            UiUtils.hideKeyboard(BasicActivity.this);
                        }
                        return false;
                    }
                });
                mSearchButton.setTag(-1);
                mSearchButton.setOnClickListener(mClickListener);
                if (editTextHint() != -1) {
                    mSearchEditText.setHint(editTextHint());
                }
            }

        } else {
            new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            View v = myLayoutView();
            // If neither a view nor an id is given, no content is set and mBaseLayout stays null,
            // so setFabMenu cannot be used.
            if (v == null && myLayoutId() != 0) {
                v = View.inflate(this, myLayoutId(), null);
            }
            if (v != null) {
                setContentView(v);
            }
        }
        // Each instance finishes itself, on the main thread, when the action from SlothChat's
        // getLoginOnOtherPhone() is broadcast.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                UiUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        };
        IntentFilter intentFilter = new IntentFilter(SlothChat.getInstance().getLoginOnOtherPhone());
        intentFilter.setPriority(1000);
        // Registered with priority 1000 and RECEIVER_NOT_EXPORTED; it is unregistered in
        // onDestroy.
        registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VideoLog.debug("ac_life onDestroy" + getClass());
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    @Override
    protected void onPause() {
        VideoLog.debug("ac_life onPause" + getClass());
        // The activity is registered with SessionManager only between onResume and onPause; the
        // FAB is also collapsed at once on pause.
        SessionManager.getInstance().clearActivity();
        super.onPause();
        if (fabMenu != null) {
            collapseFabMenu(true);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        VideoLog.debug("ac_life  onResume" + getClass());
        SessionManager.getInstance().setActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        VideoLog.debug("ac_life onStart" + getClass());
    }

    @Override
    protected void onStop() {
        super.onStop();
        VideoLog.debug("ac_life onStop" + getClass());
    }

    @Override
    protected void onRestart() {
        VideoLog.debug("ac_life onRestart" + getClass());
        super.onRestart();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        metrics.scaledDensity = metrics.density;
    }

    protected void onTitleBarMenuClicked(int index) {
    }

    /**
     * The default for both the left button and the title text is a back press.
     */
    protected void onNavigationClick(View v) {
        onBackPressed();
    }

    protected void dismissTitle() {
        if (mBaseTitleLayout != null && mBaseTitleLayout.getVisibility() == View.VISIBLE) {
            mBaseTitleLayout.setVisibility(View.GONE);
        }
    }

//横竖屏
    public boolean shouldLandscape() {
        return false;
    }

    public void dismissProgress() {
        UiUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 19, the capture result goes to ScreenShareController. If speakerEnabled
        // is set, the task moves to the background when not in the foreground, and the flag is
        // then cleared.
        if (requestCode == 19) {
            ScreenShareController.getInstance().onScreenCaptureResult(resultCode == RESULT_OK, data);
            VideoLog.info("SSC 获取完录制凭证 是否回到后台 " + ScreenShareController.getInstance().speakerEnabled);
            if (ScreenShareController.getInstance().speakerEnabled) {
                boolean isTop = ActivityForegroundChecker.isForeground(BasicActivity.this);
                if (!isTop) moveTaskToBack(true);
                ScreenShareController.getInstance().speakerEnabled = false;
            }

        }
    }

    /**
     * A mode of 1 loads the night theme and any other value except 2 restores the default. Mode 2
     * follows the system uiMode, leaving the theme unchanged when the night state is undefined.
     * Exceptions are printed and swallowed.
     */
    protected void updateSystemDarkMode() {
        try {
            int predictionDarkMode = DarkModeHelper.getDarkMode();
            if (predictionDarkMode != 2) {
                if (predictionDarkMode == 1) {
                    ThemeSettingsManager.getInstance().loadTheme("night", 1);
                } else {
                    ThemeSettingsManager.getInstance().restoreDefaultTheme();
                }
                return;
            }

            Configuration mConfiguration = this.getApplicationContext().getResources().getConfiguration(); //获取设置的配置信息
            int mUiMode = mConfiguration.uiMode;
            int masks = mUiMode & Configuration.UI_MODE_NIGHT_MASK;
            //白天
            if (masks == Configuration.UI_MODE_NIGHT_NO) {
                ThemeSettingsManager.getInstance().restoreDefaultTheme();
            } else if (masks == Configuration.UI_MODE_NIGHT_YES) {
                ThemeSettingsManager.getInstance().loadTheme("night", 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
