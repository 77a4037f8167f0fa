/*
 * Shows a paged grid of gifts, plays SVGA previews for animated gifts, shows the receiver and the
 * coin balance, and sends the chosen gift through a reward request. onCreateView inflates the
 * layout and initView wires every view, starts the first gift load, fetches the balance and shows
 * the first receiver. The host passes receivers through setData or showMember and gets user
 * clicks, sends and dismissals through GiftSelectListener. The fields balance, selectedGift,
 * selectedMember and members hold the state that the click handlers, the request callbacks and the
 * data-source callbacks all read and change.
 */
package com.elnovio.customview.gift.svga;

import logging.Logger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import manager.AppManager;

import com.elnovio.account.AccountActivity;
import com.elnovio.account.model.VIPChargeModel;
import com.elnovio.basic.AppConfig;
import com.elnovio.basic.DebugLogger;
import com.elnovio.customview.WebImageView;
import com.elnovio.customview.gift.queueview.GiftView;
import com.elnovio.customview.gift.svga.models.GiftDataModel;
import com.elnovio.customview.gift.svga.models.GiftDataSource;
import com.elnovio.data.DataSource;
import com.elnovio.im.chat.VideoCallManager;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.room.model.RoomMemberModel;
import com.elnovio.utils.OnNoMultiClickListener;
import com.elnovio.webview.ApiRequest;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import app.util.NumberFormatter;
import app.util.AccountStore;
import app.util.StringUtils;
import util.UiUtils;
import app.util.VideoLog;

public class GiftSelectFragment extends Fragment implements View.OnClickListener, DataSource.OnDataSourceFinishListener {
    /**
     * Callbacks to the host: onUserClick fires from the receiver panel only when the member list
     * has at least one entry, onGiftSent fires after a send the server accepts, and onDismiss
     * fires on the close button or a tap on the root layout.
     */
    public interface GiftSelectListener {
        void onUserClick();

        void onGiftSent(GiftDataModel giftDataModel,RoomMemberModel giftMember);
        void onDismiss();
    }
    private LayoutInflater inflater;
    private View contentView;
    private Activity activity;
    private RelativeLayout rootLayout;
    private SVGAImageView animationView;
    private GridView giftGrid;

    private GiftView giftView;
    private RelativeLayout userPanel;
    private WebImageView avatarImage;
    private TextView userNameText;

    private TextView closeButton;
    private TextView chargeButton;
    private TextView sendButton;
    private TextView balanceText;
    private TextView priceText;
    /**
     * Coins shown in balanceText: set by loadBalance, lowered after each accepted send and clamped
     * at zero; the send button compares it with the gift price.
     */
    private int balance;

    /**
     * Default 9 until setData replaces it; sendGift passes it to the server as the "small_type"
     * parameter.
     */
    private int giftLimit = 9;

    private GiftDataModel selectedGift = null;
    private RoomMemberModel selectedMember;
    /**
     * Raw list of RoomMemberModel copied in updateMembers; its first entry becomes the default
     * receiver in showFirstMember.
     */
    private List members;

    private GiftSelectListener listener;
    private GiftAdapter adapter;
    private GiftDataSource dataSource;


    /**
     * Does nothing if no gift or no receiver is chosen; the send button has already checked both,
     * plus the balance, before calling here.
     */
    private void sendGift() {
        if (selectedMember == null || selectedGift == null) {
            return;
        }
        // Final copies let the callback report the pair that was actually sent.
        final GiftDataModel sentGift = selectedGift;
        final RoomMemberModel sentMember = selectedMember;
        ApiRequest request = new ApiRequest("api/account/reward_resource_code");
        request.setResultClass(VIPChargeModel.class);
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest apiRequest, int i, String s) {
                UiUtils.showToast(R.string.gift_send_failed);
            }

            @Override
            public void requestFinished(ApiRequest apiRequest) {
                final VIPChargeModel model = (VIPChargeModel) apiRequest.getResult(AppConfig.baseTwoKey);
                // A send counts as accepted only if the result exists and its value time is within
                // 600,000 ms (10 minutes) of the device clock in either direction; for example, a
                // value time 11 minutes off shows the failure toast.
                if (model != null && Math.abs(System.currentTimeMillis() - model.getValueTime()) <= 10 * 60 * 1000) {
                    UiUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppManager.getInstance().postEvent(8);
                            // The charge returned by the server is subtracted, not the gift price;
                            // for example, balance 50 and charge 80 gives -30, which is clamped to
                            // 0.
                            balance -= model.getCharge();
                            if (balance < 0) {
                                balance = 0;
                            }
                            refreshBalance();
                            UiUtils.showToast(R.string.gift_send_succeed);

                            if (listener != null) {
                                // The gift and receiver are those captured when the request was
                                // made, even if the user picked something else meanwhile.
                                listener.onGiftSent(sentGift, sentMember);
                            }
                            DebugLogger.logEvent("gift_send_succeed");

                        }
                    });
                } else {
                    UiUtils.showToast(R.string.gift_send_failed);
                    VideoLog.error("urlRequest %s error vipChargeReturnModel == null", apiRequest.getUrl());
                }
            }
        });

        // The receiver's id goes into both income_uid and content_id; the gift id and its price go
        // into synch_video_id and vcoin.
        request.addParam("income_uid", selectedMember.getUserId());
        request.addParam("small_type", giftLimit);
        request.addParam("content_id", selectedMember.getUserId());
        request.addParam("synch_video_id", selectedGift.getId());
        request.addParam("vcoin", selectedGift.getPrice());
        request.execute(1);
    }

    /**
     * A null list keeps the previous members. A non-null list is copied, so removing the current
     * user never changes the caller's list.
     */
    private void updateMembers(List list) {
        if (list != null) {
            this.members = new ArrayList<RoomMemberModel>(list);
        }
        // drop the current user from the receivers
        long curUserId = SessionManager.getInstance().getUserId();
        // Only a logged-in user (id above zero) is removed, and only the first entry with that id.
        if (curUserId > 0L) {
            if (members != null && members.size() > 0) {
                for (Object item : members) {
                    RoomMemberModel user = (RoomMemberModel) item;
                    if (curUserId == user.getUserId()) {
                        members.remove(user);
                        // Leaving the for-each loop right after remove stops it from reading the
                        // changed list again.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Failures are ignored and the shown balance stays as it was; on success the charge is stored
     * in AccountStore and becomes the new balance.
     */
    private void loadBalance() {

        ApiRequest request = new ApiRequest("api/account/get_balance_code");
        request.setResultClass(VIPChargeModel.class);
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest apiRequest, int error, String errorMsg) {
            }

            @Override
            public void requestFinished(ApiRequest apiRequest) {
                final VIPChargeModel model = (VIPChargeModel) apiRequest.getResult(AppConfig.baseTwoKey);
                if (model == null) {
                    return;
                }
                AccountStore.saveCharge(model);
                balance = model.getCharge();
                // refreshBalance posts to the UI thread, so it can be called from this request
                // callback.
                refreshBalance();
            }
        }).execute();
    }

    private void previewGift(GiftDataModel gift) {
        // The condition holds only for type 3 gifts with a non-empty URL, so only those get an
        // SVGA preview.
        if (gift != null && StringUtils.isNotEmpty(gift.getGiftUrl()) && gift.getType() != 1 && gift.getType() != 0
                && gift.getType() != 2 && gift.getType() == 3) {
            playSvgaGift(gift);
        }
    }

    /**
     * Uses the shared SVGA parser with a 100x100 frame size; an invalid URL throws before the
     * request and is caught and printed below, and a failed decode is only logged.
     */
    private void loadAnimationFromNetwork(final String onlineAnimationUrl) {
        try {
            SVGAParser svgaParser = SVGAParser.Companion.shareParser();
            svgaParser.setFrameSize(100, 100);
            Logger.debug("otter, loadAnimationFromNetwork decodeFromURL: " + onlineAnimationUrl);
            svgaParser.decodeFromURL(new URL(onlineAnimationUrl), new SVGAParser.ParseCompletion() {
                @Override
                public void onError() {
                    Logger.debug("otter, loadAnimationFromNetwork onError");
                }

                @Override
                public void onComplete(SVGAVideoEntity sVGAVideoEntity) {
                    Logger.debug("otter, loadAnimationFromNetwork onComplete: " + sVGAVideoEntity);
                    if (animationView != null) {
                        animationView.setVisibility(View.VISIBLE);
                        animationView.setVideoItem(sVGAVideoEntity);
                        // Jumps to frame 0 and starts playing; with setLoops(1) from initView,
                        // playback ends in onFinished, which hides the view.
                        animationView.stepToFrame(0, true);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void playSvgaGift(GiftDataModel gift) {
        // The view is made visible before the download starts, so it is shown while the animation
        // loads.
        if (animationView != null) {
            animationView.setVisibility(View.VISIBLE);
            Logger.debug("otter, playSvgaGift loadAnimationFromNetwork:  " + gift.getGiftUrl());
            loadAnimationFromNetwork(gift.getGiftUrl());
        }
    }

    private void refreshBalance() {
        // Posted to the UI thread because it is called from request callbacks as well as from UI
        // code.
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (balanceText != null) {
                    balanceText.setText(NumberFormatter.formatWithCommas(balance));
                }
            }
        });
    }

    /**
     * Picks members[0] as receiver only if it is non-null with an id above zero; otherwise
     * selectedMember stays as it was, and setData clears it before calling here.
     */
    private void showFirstMember() {
        RoomMemberModel roomMember = null;
        if (members != null && members.size() > 0) {
            roomMember = (RoomMemberModel) members.get(0);
            if (roomMember != null && roomMember.getUserId() > 0L) {
                if(userPanel!=null ){
                    userPanel.setVisibility(View.VISIBLE);
                }
                selectedMember = roomMember;
                if(userNameText!=null){
                    if(StringUtils.isNotEmpty( roomMember.getUserName())){
                        // Names are shortened with StringUtils.ellipsize and a limit of 5; an
                        // empty name clears the label.
                        userNameText.setText(StringUtils.ellipsize(roomMember.getUserName(),5));
                    }else {
                        userNameText.setText("");
                    }
                }
                if(avatarImage!=null ){
                    if (StringUtils.isNotEmpty(roomMember.getHeadIcon())) {
                        avatarImage.setImageUrl(roomMember.getHeadIcon());
                    } else {
                        avatarImage.setDefaultDrawable(R.mipmap.default_avatar);
                    }
                }
            }
        }
        // With no members the panel is made INVISIBLE, so it keeps its space in the layout, and no
        // receiver is selected, which makes the send button show the no-receiver toast.
        if (members == null || members.size() <= 0) {
            selectedMember = null;
            if(userPanel!=null ){
                userPanel.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Finds and sets up the views, attaches listeners, creates the adapter and data source and
     * starts the first gift load, then fetches the balance and shows the first receiver of any
     * members already set through setData.
     */
    private void initView(View view) {

        rootLayout = view.findViewById(R.id.gift_root_layout);
        animationView = view.findViewById(R.id.gift_svga_view);
        giftGrid = view.findViewById(R.id.gift_grid);

        giftView = view.findViewById(R.id.gift_queue_view);
        giftView.setViewCount(1);
        giftView.start();

        userPanel = view.findViewById(R.id.gift_user_panel);
        avatarImage = view.findViewById(R.id.gift_user_avatar);
        avatarImage.setMaxBitmapSize(UiUtils.dp2px(30));
        avatarImage.setDefaultDrawable(R.mipmap.default_avatar);
        avatarImage.setCircleMode(true, 0);
        userNameText = view.findViewById(R.id.gift_user_name);

        closeButton = view.findViewById(R.id.gift_close);
        chargeButton = view.findViewById(R.id.gift_charge);
        sendButton = view.findViewById(R.id.gift_send);
        balanceText = view.findViewById(R.id.gift_balance);
        priceText = view.findViewById(R.id.gift_name);

        closeButton.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View view) {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
        rootLayout.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View view) {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });

        // A single loop makes onFinished fire after one pass, which stops and hides the preview.
        animationView.setLoops(1);

        animationView.setCallback(new SVGACallback() {
            @Override
            public void onStep(int frame, double percentage) {
                Logger.debug("otter, SVGACallback onStep  " + frame);
            }

            @Override
            public void onRepeat() {
                Logger.debug("otter, SVGACallback onRepeat ");
            }

            @Override
            public void onFinished() {
                Logger.debug("otter, SVGACallback onFinished ");
                // stopAnimation(true) stops playback and clears the shown frame, then the view is
                // hidden until the next preview.
                animationView.stopAnimation(true);
                animationView.setVisibility(View.GONE);
            }

            @Override
            public void onPause() {
                Logger.debug("otter, SVGACallback onPause ");
            }
        });
        // Tapping the preview cancels it the same way a finished animation does.
        animationView.setOnClickListener(this::onAnimationViewClick);
        chargeButton.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View view) {
                DebugLogger.logEvent("gift_click_charge");
                if (activity != null) {
                    activity.startActivity(new Intent(activity, AccountActivity.class));
                }
            }
        });

        giftGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // The arguments are first visible item, visible count and total count. A new page
                // is requested when the last item is visible and there are more than 8 items; for
                // example, first 12, visible 8, total 20 gives 12 + 8 == 20.
                if (i2 > 8 && i + i1 == i2) {
                    Logger.debug("otter, onScroll isHasMore: " + dataSource.isHasMore());
                    if (dataSource.isHasMore()) {
                        dataSource.loadData(false);
                    }
                }
            }
        });

        adapter = new GiftAdapter(getContext());
        adapter.setSelectionListener(new GiftAdapter.OnGiftSelectedListener() {
            @Override
            public void onGiftSelected(GiftDataModel gift) {
                // stop the running animation before another svga preview
                if (gift == null || gift.getType() == 3) {
                    if (animationView != null && animationView.getVisibility() == View.VISIBLE) {
                        animationView.stopAnimation(true);
                        animationView.setVisibility(View.GONE);
                    }
                }
                selectedGift = gift;
                if (selectedGift != null) {
                    // priceText shows the gift's name, not its price.
                    priceText.setText(selectedGift.getName());
                    previewGift(selectedGift);
                    DebugLogger.logEvent("gift_click_preview");
                } else {
                    priceText.setText("");
                }
            }
        });
        giftGrid.setAdapter(adapter);

        dataSource = new GiftDataSource(20);
        dataSource.setListener(this);
        // The first load runs with true, and scrolling asks for further pages with false; both
        // finish in the DataSource callbacks below.
        dataSource.loadData(true);

        sendButton.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View view) {
                if (selectedGift == null) {
                    UiUtils.showToast(R.string.gift_not_selected);
                    return;
                }
                // Coins frozen by VideoCallManager for a post-paid call cannot be spent; for
                // example, balance 100, frozen 30 and price 80 gives 70 < 80, so the send is
                // refused. A balance of 0 is refused even for a gift priced 0.
                int postPaidFrozenCoin = VideoCallManager.getPostPaidFrozenCoin();
                if (balance == 0 || balance - postPaidFrozenCoin < selectedGift.getPrice()) {
                    UiUtils.showToast(R.string.gift_balance_not_enough);
                    return;
                }
                // A receiver with an id of zero or less is treated the same as no receiver.
                if (selectedMember == null || selectedMember.getUserId() <= 0L) {
                    UiUtils.showToast(R.string.gift_no_receiver);
                    return;
                }
                sendGift();
            }
        });

        userPanel.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View view) {
                if (members != null) {
                    if (members.size() >= 1) {
                        if (listener != null) {
                            listener.onUserClick();
                        }
                    }
                }
            }
        });

        // The balance loads in the background; showFirstMember runs at once with whatever members
        // setData has already stored.
        loadBalance();
        showFirstMember();
    }


    /**
     * Also registered as the animation view's click handler; it stops and hides the preview just
     * like onFinished.
     */
    private void onAnimationViewClick(View view) {
        Logger.debug("otter, SVGACallback setOnClickListener ");
        if (animationView != null) {
            animationView.stopAnimation(true);
            animationView.setVisibility(View.GONE);
        }
    }

    /**
     * Ignores null or ids of zero or less; otherwise it replaces the receiver even if the member
     * is not in members.
     */
    public void showMember(RoomMemberModel roomMember) {
        if(roomMember==null||roomMember.getUserId()<=0){
            return;
        }
        if( userPanel!=null ){
            userPanel.setVisibility(View.VISIBLE);
        }

        selectedMember = roomMember;
        if(userNameText!=null ){
            if(StringUtils.isNotEmpty( roomMember.getUserName())){
                userNameText.setText(StringUtils.ellipsize(roomMember.getUserName(),5));
            }else {
                userNameText.setText("");
            }
        }
        if(avatarImage!=null ){
            if (StringUtils.isNotEmpty(roomMember.getHeadIcon())) {
                avatarImage.setImageUrl(roomMember.getHeadIcon());
            } else {
                avatarImage.setDefaultDrawable(R.mipmap.default_avatar);
            }
        }
    }

    public void setListener(GiftSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the chosen gift and receiver before loading the new members, so a send needs a new
     * gift choice; priceText keeps its old text. A null list keeps the previous members but still
     * picks their first entry again.
     */
    public void setData(int limit, List list) {
        giftLimit = limit;
        selectedGift = null;
        selectedMember = null;
        updateMembers(list);
        showFirstMember();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The Activity is kept so the charge button can start AccountActivity; if the context is
        // not an Activity, getActivity() is used instead.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        } else {
            this.activity = GiftSelectFragment.this.getActivity();
        }
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_gift_select, container, false);
        // consume clicks so they don't pass through to the views below
        contentView.setClickable(true);
        // initView needs the inflated view, because it looks up every child from it.
        initView(contentView);
        Log.d("otter-->", "onCreateView GiftSelectFragment");
        return contentView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLoadMoreDataFinish(DataSource source, boolean success, int count, String error) {
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dataSource != null && adapter != null) {
                    adapter.setGifts(dataSource.getUsedDataList());
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onReloadDataFinish(DataSource source, boolean success, int count, String error) {
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dataSource != null && adapter != null) {
                    adapter.setGifts(dataSource.getUsedDataList());
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
