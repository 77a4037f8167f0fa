/*
 * Floating overlay panel listing the video quality options for screen sharing, one row per entry
 * from QualityModeManager, with a check on the current mode. A close button asks
 * ScreenShareController to hide it. Tapping a row goes through a gate for non-VIP users: options
 * with a short side of 720 or more are refused with a toast, and profile 2 may first need a
 * rewarded ad when one is due. A selection that differs from the current one is stored in
 * selectedIndex, redrawn in the list, persisted through QualityModeManager and sent to
 * ScreenShareController. The window sits near the screen centre and is recentred on configuration
 * changes.
 */
package com.elnovio.synchshare.floatwindow;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.elnovio.basic.DebugLogger;
import com.elnovio.basic.LoverApplication;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.synchshare.ScreenShareController;

import java.util.ArrayList;

import adconfig.RewardAdManager;

import app.call2.QualityModeManager;
import app.call2.VideoResolution;

import app.util.DialogHelper;
import app.util.ScreenUtil;
import app.util.ToastUtils;
import util.UiUtils;

public class ResolutionPanel extends FrameLayout {
    private static final int overlayType =  WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

    private  WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager = ((WindowManager) LoverApplication.getInstance().getSystemService(Context.WINDOW_SERVICE));
    private View rootView;
    private ListView listView;
    private ImageView closeButton;

    /**
     * The panel width is 88% of the shorter screen side, so it is the same in both orientations,
     * and getWindowLayoutParams centres on that same width. selectedIndex starts from the stored
     * mode type and is compared with profileId, so it holds a profile id rather than a list
     * position.
     */
    public ResolutionPanel(Context context) {
        super(context);
        rootView = inflate(context, R.layout.Y3, null);
        addView(rootView);
        options = QualityModeManager.getQualityConfigs();
        selectedIndex = QualityModeManager.getQualityModeType();
        final int width = Math.min(ScreenUtil.screenWidth, ScreenUtil.screenHeight);
        rootView.getLayoutParams().width = (int)(width * 0.88);
        listView = (ListView) rootView.findViewById(R.id.jj);
        listView.setAdapter(adapter = new OptionAdapter());
        closeButton = (ImageView) rootView.findViewById(R.id.fj);
        closeButton.setOnClickListener(v -> ScreenShareController.getInstance().hideResolutionTool());
    }

    /**
     * Filled from QualityModeManager; getView and the click handlers cast each entry to
     * VideoResolution.
     */
    ArrayList options;

    /**
     * The params are created once and kept, but the position is recomputed on every call from the
     * real display size. Example: a 1080 px wide screen with a 1080 px short side gives a 950 px
     * panel (950.4 truncated) and x = (1080 - 950) / 2 = 65. y centres an assumed 380dp panel
     * height, while the actual size wraps the content.
     */
    public WindowManager.LayoutParams getWindowLayoutParams() {
        if(layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.type = overlayType;
            // Not focusable and not touch-modal, so touches outside the panel reach the windows
            // beneath it.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.format = PixelFormat.TRANSLUCENT;
            layoutParams.gravity = Gravity.START | Gravity.TOP;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        int width = Math.min(ScreenUtil.screenWidth, ScreenUtil.screenHeight);
        layoutParams.x = (displayMetrics.widthPixels - (int)(width * 0.88)) / 2;
        layoutParams.y = (displayMetrics.heightPixels - UiUtils.dp2px(380)) / 2;
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        return layoutParams;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!ViewCompat.isAttachedToWindow(this)) return;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        int width = Math.min(ScreenUtil.screenWidth, ScreenUtil.screenHeight);
        layoutParams.x = (displayMetrics.widthPixels - (int)(width * 0.88)) / 2;
        layoutParams.y = (displayMetrics.heightPixels - UiUtils.dp2px(380)) / 2;
        windowManager.updateViewLayout(this, layoutParams);
    }

    /**
     * Binds options to rows. Each row's click handler reads the option at its position again when
     * tapped.
     */
    class OptionAdapter extends BaseAdapter {

        private OptionAdapter() {}

        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public Object getItem(int position) {
            return options.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are list positions, not profile ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; every widget below is reset for the current position,
            // including the click listener.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.X3, parent, false);
            }

            VideoResolution option = (VideoResolution) options.get(position);
            CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.gj);
            TextView nameView = (TextView) convertView.findViewById(R.id.hj);
            ImageView vipView = (ImageView) convertView.findViewById(R.id.ij);
            // The VIP badge marks the same 720 short-side threshold that the click handler refuses
            // for non-VIP users.
            vipView.setVisibility( option.maxShortSide >= 720 ? VISIBLE : GONE);
            checkBox.setChecked(option.profileId == selectedIndex);
            // The label is the profile name, the bitrate with an fps suffix, a label string and
            // long side x short side. Profile 2 also gets an extra suffix string.
            if (option.profileId == 2) {
                nameView.setText(option.profileName + " "+ option.bitrate + "fps  " + getContext().getString(R.string.li) + "："+option.maxLongSide+"x"+option.maxShortSide + getContext().getString(R.string.pi));
            } else {
                nameView.setText(option.profileName + " "+ option.bitrate + "fps  " + getContext().getString(R.string.li) + "："+option.maxLongSide+"x"+option.maxShortSide);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // index is the profile id of the tapped option, not its row.
                    VideoResolution option = (VideoResolution) options.get(position);
                    int index = option.profileId;
                    // VIP users skip both gates and go straight to the selection step below.
                    if (!SessionManager.getInstance().isVip()) {
                        if (option.maxShortSide >= 720) {
                            ToastUtils.show(R.string.mi);
                            return;
                        } else if (option.profileId == 2  && RewardAdManager.isSynchAdDue()) {
                            if(SessionManager.getInstance().getCurrentActivity() == null) {
                                ToastUtils.show(R.string.ni);
                                return;
                            }
                            ScreenShareController.getInstance().hideResolutionTool();
                            DialogHelper.showTitledDialogWithCancel(
                                    SessionManager.getInstance().getCurrentActivity(),
                                    getContext().getString(R.string.Xi),
                                    String.format(getContext().getString(R.string.Yi), RewardAdManager.synchIntervalHours),

                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            DebugLogger.logEvent("movie_ad_agree");
                                            RewardAdManager.loadSynchAd(SessionManager.getInstance().getCurrentActivity(), new RewardAdManager.SynchResultCallback() {
                                                @Override
                                                public void onResult(boolean rewarded) {
                                                    // The toast, adapter refresh and quality change are
                                                    // posted to the UI thread, where adapter changes
                                                    // must happen.
                                                    UiUtils.runOnUiThread(()->{
                                                        ToastUtils.show(R.string.oi);
                                                        if (index == selectedIndex) {
                                                        } else {
                                                            selectedIndex = index;
                                                            adapter.notifyDataSetChanged();
                                                            QualityModeManager.setQualityModeType(selectedIndex, getContext());
                                                            ScreenShareController.getInstance().setStreamQuality(selectedIndex);
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    },
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Declining only logs the event; the selection stays
                                            // unchanged and the panel stays hidden.
                                            DebugLogger.logEvent("synch_ad_cancel");
                                        }
                                    });
                            return;
                        }
                    }
                    // Re-tapping the current option does nothing. Otherwise the order is: update
                    // selectedIndex, redraw the checks, persist the mode, then hand it to
                    // ScreenShareController.
                    if (index == selectedIndex) {
                    } else {
                        selectedIndex = index;
                        adapter.notifyDataSetChanged();
                        QualityModeManager.setQualityModeType(selectedIndex, getContext());
                        ScreenShareController.getInstance().setStreamQuality(selectedIndex);
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Profile id of the checked option, shared by getView and the click handlers. adapter is kept
     * so the handlers can refresh the rows.
     */
    int selectedIndex;
    OptionAdapter adapter;
}
