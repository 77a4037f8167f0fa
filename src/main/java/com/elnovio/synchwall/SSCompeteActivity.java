/*
 * Runs the screen where users bid coins in a timed auction for a shared-screen slot on a wall,
 * next to a room chat. onCreate reads the wall from the intent extra "model" and closes unless its
 * rule exists with type 1. It then builds the anchor header and a two-page pager (bid panel, then
 * chat), registers with SynchChargeManager and ChatRoomManager, and enters the room. Room
 * callbacks drive the rest: a successful join requests room info and loads bids, room info decides
 * ownership and fetches the balance for non-owners, and incoming messages add bids, refresh coins
 * or start the share request. onServerTime starts the countdown that ends the screen, and
 * onDestroy releases the listeners and timer.
 */
package com.elnovio.synchwall;

import app.messaging.EventNotifier;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import chatroom.CallEventListener;
import app.callback.ChatCallback;
import chatroom.ChatRoomManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.account.model.BalanceModel;
import com.elnovio.account.model.VIPChargeModel;
import com.elnovio.basic.AppConfig;
import com.elnovio.basic.BasicActivity;
import com.elnovio.basic.TabPagerAdapter;
import com.elnovio.customview.ViewPagerTab;
import com.elnovio.customview.WebImageView;
import com.elnovio.customview.gift.svga.models.GiftDataModel;
import com.elnovio.data.SimpleUser;
import com.elnovio.im.chat.chatbodys.MsgVideoCall;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.room.model.ChatRoomModel;
import com.elnovio.room.model.RoomMemberModel;
import com.elnovio.synchshare.ScreenShareController;
import com.elnovio.synchwall.model.SSAnchorInfoModel;
import com.elnovio.synchwall.model.SSCompeteModel;
import com.elnovio.synchwall.model.SSWallModel;
import com.elnovio.synchwall.model.SSWallRuleModel;
import com.elnovio.webview.ApiRequest;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.call2.SynchChargeManager;

import app.util.StringUtils;
import app.util.VideoLog;
import app.util.TextEmojiParser;
import app.util.KeyboardWatcher;
import app.util.AccountStore;
import app.util.ToastUtils;
import util.UiUtils;
import app.chat.ChatFragment;

/**
 * 同屏竞聊进行页面
 */
public class SSCompeteActivity extends BasicActivity implements CallEventListener, SynchChargeManager.RoomMessageListener {

    /**
     * Room type code passed to every ChatRoomManager call here and used as the channel for
     * outgoing chat messages.
     */
    private final int wallType = 14;
    private SSWallModel wallModel;
    private SSWallRuleModel wallRule;
    private long roomId;
    /**
     * Read once when the activity is constructed; compared with the owner id and sent with
     * online-status updates.
     */
    private long selfUserId = SessionManager.getInstance().getUserId();

    private RoomMemberModel owner;
    /**
     * Only set in onRoomInfoGot; it stays false until then, so onDestroy marks the user offline
     * even if room info never arrived.
     */
    private boolean isOwner;
    private WebImageView avatarView;
    private TextView nameText, followButton;
    private TextView descriptionText, fansText, followingsText, likesText, synchsText,ruleText,titleText;
    /**
     * Null until loadAnchorInfo succeeds; the follow button and refreshAnchorInfo do nothing while
     * it is null.
     */
    private SSAnchorInfoModel anchorInfo;

    //倒计时
    private TextView countdownText;
    private Timer countdownTimer;
    private TimerTask countdownTask;
    /**
     * Seconds left before the compete deadline, set by onServerTime and decremented once per
     * countdown tick; going below zero ends the screen.
     */
    private int remainingSeconds;

    private ViewPager viewPager;
    private ViewPagerTab viewPagerTab;
    private TabPagerAdapter pagerAdapter;

    private ChatFragment chatHelper;
    /**
     * Bid page; it receives new bids through addCompeteModel and coin balances through showCoins.
     */
    private CompeteFragment bidPanel;

    private String wallId;
    private String historyId;

    /**
     * Top bid last reported by the bid panel.
     */
    private SSCompeteModel latestBid;

    @Override
    protected boolean needTitleBar() {
        return false;
    }

    @Override
    protected int myLayoutId() {
        return R.layout.i0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Any failure here, such as a missing extra or a wrong type, closes the screen before
            // any view is bound.
            wallModel = (SSWallModel) getIntent().getSerializableExtra("model");
            wallRule = wallModel.getRule();
            roomId = wallModel.getRoomId();
            wallId = wallModel.getId();
            historyId = wallModel.getHistoryId();
        } catch (Exception e) {
            finish();
            return;
        }
        // Only rule type 1 is handled by this screen; any other type, or no rule, finishes at
        // once.
        if (wallRule == null || wallRule.getType() != 1) {
            finish();
            return;
        }
        findViewById(R.id.an).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SSCompeteActivity.this.finish();
            }
        });
        titleText=findViewById(R.id.bn);
        avatarView = findViewById(R.id.jn);
        avatarView.setCircleAvatarImageUrls(wallModel.getAvatar());
        nameText = findViewById(R.id.en);
        nameText.setText(wallModel.getUsername());
        descriptionText = findViewById(R.id.kn);
        fansText = findViewById(R.id.fn);
        followingsText = findViewById(R.id.gn);
        likesText = findViewById(R.id.hn);
        synchsText = findViewById(R.id.in);
        ruleText = findViewById(R.id.cn);
        if (wallRule != null) {
            String renewInfo;
            // A positive renew price is shown as a per-time coin price; zero or below shows the
            // not-renewable text.
            if(wallRule.getRenewPrice()>0){
                renewInfo=wallRule.getRenewPrice()+"金币/次";
            }else{
                renewInfo="不可续费。";
            }

            // The rule's duration is divided by 60 before formatting, so 300 becomes 5; duration,
            // start price and renew text fill R.string.yl in that order.
            ruleText.setText(String.format(getString(R.string.yl),wallRule.getTpDuration()/60,wallRule.getStartPrice(),renewInfo));
        }

        followButton = findViewById(R.id.dn);
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (anchorInfo == null) {
                    return;
                }
                // isFollow 1 means already followed, so each click toggles between follow and
                // unfollow.
                if (anchorInfo.getIsFollow() != 1) {
                    followAnchor(anchorInfo.getUserId());
                } else {
                    unfollowAnchor(anchorInfo.getUserId());
                }
            }
        });

        viewPager = findViewById(R.id.Km);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fades view sm as the pager moves from page 0 to page 1: at position 0 with
                // offset 0.5 alpha is 0.5, and on page 1 with offset 0 it is 1-0-1 = 0.
                findViewById(R.id.sm).setAlpha(1 - positionOffset - position);
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPagerTab = findViewById(R.id.Jm);
        chatHelper = new ChatFragment();
        chatHelper.setChatCallback(new ChatCallback() {
            @Override
            public void onSendMessage(boolean isGag, long toUserId, String content) {
                HashMap<String, Object> args = new HashMap<>();
                args.put("id", toUserId);
                args.put("content", content);
                ChatRoomManager.getInstance().sendMessage(
                        isGag ? 11021 : 11011,
                        wallType,
                        roomId,
                        0,
                        args
                );
            }
        });
        bidPanel = new CompeteFragment();
        bidPanel.setBidListener(new CompeteFragment.BidListener() {
            @Override
            public void onBid(int money) {
                // Forwards the amount with the wall, history and room ids, then hides the soft
                // keyboard.
                SynchChargeManager.getInstance().sendVcoinCost(money,wallId, historyId, roomId);
                UiUtils.hideKeyboard(SSCompeteActivity.this);
            }
            @Override
            public void onTopBidChanged(SSCompeteModel top) {
                latestBid=top;
            }
        });
        // Order matters: index 0 (bid panel) is shown first, and the tab titles from array g
        // follow the same order.
        List fragments = new ArrayList();
        fragments.add(bidPanel);
        fragments.add(chatHelper);
        pagerAdapter = new TabPagerAdapter(fragments, getSupportFragmentManager(), getResources().getStringArray(R.array.g));
        viewPager.setAdapter(pagerAdapter);
        // With only two pages, a limit of 1 keeps both fragments alive while the other is shown.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setCurrentItem(0);
        viewPagerTab.setViewPager(viewPager);

        countdownText=findViewById(R.id.rm);
        initInputHandler();

        // More than two members means several winners; the same test picks the end-of-auction
        // toast in startCountdown.
        if(wallRule.getMaxMember()>2){
            titleText.setText(R.string.s6);
        }

        loadAnchorInfo(wallModel.getUserId());
        // The panel is configured here, before the room is entered; setUserId receives the room
        // id.
        bidPanel.setRuleModel(wallRule);
        bidPanel.setUserId(roomId);
        bidPanel.setWallId(wallId);
        // This activity becomes the charge manager's listener; onDestroy clears it with null.
        SynchChargeManager.getInstance().setListener(this);
        ChatRoomManager.getInstance().addListener(roomId, this);
        // A successful entry comes back through onJoinInOut, which requests room info and loads
        // the bids.
        ChatRoomManager.getInstance().enterRoom(wallType, roomId);
        // Registered under the key "SSCompeteActivity" with an empty handler; onDestroy removes it
        // with the same key.
        EventNotifier.getInstance().addListener("SSCompeteActivity", new EventNotifier.EventListener() {
            @Override
            public void onEvent(int type, String str, String data, String data2, int value,long data3) {
            }
        });
    }

    /**
     * Fetches the coin balance for non-owners and shows it on the bid panel on the UI thread. The
     * model is read with AppConfig.baseTwoKey; when it is null, a fresh VIPChargeModel's defaults
     * are shown and nothing is saved, otherwise the balance is stored in AccountStore first.
     */
    private void getBalance() {
        ApiRequest request = new ApiRequest("api/account/get_balance_code");
        request.setModelClass(VIPChargeModel.class);
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFinished(final ApiRequest request) {
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VIPChargeModel model = (VIPChargeModel) request.getModelWithKey(AppConfig.baseTwoKey);
                        if (model == null) {
                            model = new VIPChargeModel();
                        } else {
                            AccountStore.saveBalance(model);
                        }
                        bidPanel.showCoins(model.getCharge(), model.getFrozen());
                    }
                });
            }

            // A failure leaves the panel's coin display as it was.
            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorMessage) {
                // 余额获取失败（不影响主流程）
            }
        }).send();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only non-owners are marked offline; because isOwner stays false until room info arrives,
        // a user who leaves early is marked offline too.
        if (!isOwner)
        ChatRoomManager.getInstance().setMemberOnline(wallType, selfUserId, roomId, false);
        stopCountdown();
        SynchChargeManager.getInstance().setListener(null);
        // The listener is removed by the string form of the room id.
        ChatRoomManager.getInstance().removeListener(String.valueOf(roomId));
        EventNotifier.getInstance().removeListener("SSCompeteActivity");
    }

    /**
     * Sends a follow request with mode 1; on success it sets the follow flag, reads is_mutual from
     * the response and updates the button label.
     */
    private void followAnchor(long followUid) {
        ApiRequest request = new ApiRequest("api/synch/follow");
        request.addParam("follow_uid", followUid);
        request.setCallback(new ApiRequest.RequestCallback() {

            public void requestFinished(ApiRequest request) {
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        anchorInfo.setIsFollow(1);
                        anchorInfo.setIsMutual(request.getJson().getIntValue("is_mutual"));
                        // Label precedence: mutual (Bc) beats followed (y6), which beats not
                        // followed (b6).
                        followButton.setText(anchorInfo.getIsMutual() == 1 ? R.string.Bc : anchorInfo.getIsFollow() == 1 ? R.string.y6 : R.string.b6);
                    }
                });
            }

            public void requestFailed(ApiRequest request, int errorCode, String errorMessage) {
                UiUtils.showToast(R.string.ad);
            }
        }).sendWithMode(1);
    }

    /**
     * Hides the follow button when the anchor is the current user, then loads the anchor's profile
     * with the region id and the session's reserved value as "os".
     */
    private void loadAnchorInfo(long anchorUid) {

        if (anchorUid == SessionManager.getInstance().getUserId()) {
            followButton.setVisibility(View.GONE);
        }
        HashMap<String, Object> args = new HashMap<>();
        args.put("anchor_uid", anchorUid);
        args.put("area", AppConfig.getRegionId());
        args.put("os", SessionManager.getInstance().getReservedValue());
        ApiRequest request = new ApiRequest("api/synchos/anchor_info", args);
        request.setModelClass(SSAnchorInfoModel.class);
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFinished(ApiRequest request) {
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The result model may be null; refreshAnchorInfo returns early in that
                        // case.
                        anchorInfo = (SSAnchorInfoModel) request.getResultModel();
                        refreshAnchorInfo();
                    }
                });
            }

            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorMessage) {
            }
        }).send();
    }

    /**
     * Fills the follow label and the fan, like, following and synch counters, and parses emoji in
     * the description.
     */
    private void refreshAnchorInfo() {
        if (anchorInfo == null) {
            return;
        }
        followButton.setText(anchorInfo.getIsMutual() == 1 ? R.string.Bc : anchorInfo.getIsFollow() == 1 ? R.string.y6 : R.string.b6);
        fansText.setText("" + anchorInfo.getFans());
        likesText.setText("" + anchorInfo.getLikes());
        followingsText.setText("" + anchorInfo.getFollowings());
        synchsText.setText("" + anchorInfo.getSynchs());
        descriptionText.setText(TextEmojiParser.parse(this, anchorInfo.getDescription()));
    }

    private void startCountdown() {
        // Stopping first means repeated onServerTime calls never leave two timers running.
        stopCountdown();
        countdownTimer = new Timer();
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                // The timer runs on its own thread, so each tick is posted to the UI thread before
                // touching views.
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Trace with 2 seconds left: ticks show 2, 1 and 0; the fourth tick sees
                        // -1, skips the display, and ends the screen one second after 0 was shown.
                        // A deadline already passed ends it on the first tick.
                        if (remainingSeconds >= 0) {
                            countdownText.setText(StringUtils.formatDurationWithTenths(remainingSeconds * 1000, false));
                        }
                        if (remainingSeconds-- < 0) {
                            stopCountdown();
                            if (wallRule.getMaxMember() > 2) {
                                // For example, a max of 4 members announces that the top 3 bidders
                                // win.
                                ToastUtils.showText("竞聊结束，前" + (wallRule.getMaxMember()-1) + "名出价者获得同屏机会");
                            } else {
                                ToastUtils.showText("竞聊结束，出价最高者获得同屏机会");
                            }
                            finish();
                        }
                    }
                });
            }
        };
        // First tick runs at once, then every 1000 ms.
        countdownTimer.schedule(countdownTask, 0, 1000);
    }

    /**
     * Both are cancelled and set to null, so a null timer means no countdown is running and
     * repeated calls do nothing.
     */
    private void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTask.cancel();
            countdownTimer = null;
            countdownTask = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open emoji panel and only leaves the screen when none is open.
        if (chatHelper != null && chatHelper.getEmotionPanelHelper() != null && chatHelper.getEmotionPanelHelper().isPanelOpen()) {
            chatHelper.getEmotionPanelHelper().hidePanel();
        } else {
            super.onBackPressed();
        }
    }

    public ChatFragment getChatHelper() {
        return chatHelper;
    }

    /**
     * Unfollow clears both the follow and mutual flags and shows the not-followed label.
     */
    private void unfollowAnchor(long followUid) {
        ApiRequest request = new ApiRequest("api/synch/unfollow");
        request.addParam("follow_uid", followUid);
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFinished(ApiRequest request) {
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        anchorInfo.setIsFollow(0);
                        anchorInfo.setIsMutual(0);
                        followButton.setText(R.string.b6);
                    }
                });
            }

            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorMessage) {
                UiUtils.showToast(R.string.ad);
            }
        }).sendWithMode(1);
    }

    /**
     * Charge results and status changes have no effect on this screen.
     */
    public void onChargeResult(int result, long gap) {

    }

    public void onStatusChanged(int result, int status) {

    }

    /**
     * Remaining time is the deadline minus server time in ms, cut to whole seconds: 65,500 ms
     * ahead gives 65.
     */
    public void onServerTime(long serverNowMillis) {
        if (wallRule != null) {
            remainingSeconds = (int) ((wallRule.getCompeteDeadline() - serverNowMillis) / 1000);
            startCountdown();
        }
    }

    @Override
    public void onUserEvent(int textType, int user_id, int ext_type, long time) {

    }

    @Override
    public void onMemberUpdated(int r, RoomMemberModel userInfo) {

    }

    @Override
    public void onRoomCreated(int result, int roomId, ChatRoomModel roomModel) {

    }

    @Override
    public void onMemberInOut(int result, RoomMemberModel member, long time, boolean isJoin, boolean isSelf) {
        // Only joins are announced; leaves are ignored.
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isJoin){
                    ToastUtils.showText(member.getUserName()+" 加入");
                }
            }
        });
    }

    @Override
    public void onRoomInfoGot(int result, int roomId, ChatRoomModel roomModel) {
        // Compares the room owner's id with the current user; non-owners load their balance, and
        // the bid panel's extras are hidden for the owner on the UI thread.
        owner = roomModel.getOwner();
        isOwner=owner.getUserId()==selfUserId;
        ChatRoomManager.getInstance().setMemberOnline(roomId, selfUserId, this.roomId, true);
        if(!isOwner){
            getBalance();
        }
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              bidPanel.setExtrasHidden(isOwner);
            }
        });
    }

    @Override
    public void onJoinInOut(int result, int roomId, ChatRoomModel roomModel) {
        // Result 0 is a successful join; only then are room info and the bid list requested.
        if (result == 0) {
            ChatRoomManager.getInstance().requestRoomInfo(roomId, this.roomId);
            //加载队列信息
            bidPanel.loadCompeteData(true);
        }
    }

    /**
     * Logs each message, then handles it on the UI thread: result 0 dispatches on the message
     * type, and the other result codes only show a toast.
     */
    @Override
    public void onMsgReceived(final int result, final int what, final RoomMemberModel audience, final JSONObject data) {
        VideoLog.info("SSC onMsgReceived code:" + result + ",type:" + what);
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (result) {
                    case 0: {
                        switch (what) {
                            case 6003: {
                                // Type 6003 is a bid: total_vcoin becomes the bid amount, and the
                                // sender's icon, name and id fill the model added to the panel.
                                Long clock = (Long) data.get("clock");
                                int totalCoin = (Integer) data.get("total_vcoin");
                                String wallId = (String) data.get("wall_id");
                                SSCompeteModel model = new SSCompeteModel();
                                model.setBid(totalCoin);
                                model.setIcon(audience.getHeadIcon());
                                model.setName(audience.getUserName());
                                model.setUserId(audience.getUserId());
                                bidPanel.addCompeteModel(model);
                                ToastUtils.showText("有人出价:"+totalCoin);
                                break;
                            }
                            case 6002: {
                                // Type 6002 carries the balance as a JSON string in "account"; an
                                // empty value or a failed parse changes nothing.
                                String balanceInfo = data.getString("account");
                                if (StringUtils.isNotEmpty(balanceInfo)) {
                                    final BalanceModel model = JSON.parseObject(balanceInfo, BalanceModel.class);
                                    if (model != null) {
                                        UiUtils.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                bidPanel.showCoins(model.getCharge(), model.getFrozen());
                                            }
                                        });
                                    }
                                }
                                break;
                            }
                            case 6072: {
                                // Type 6072 asks for microphone permission; when granted it starts
                                // the shared-screen request and then closes this screen.
                                XXPermissions.with(SSCompeteActivity.this)
                                        .permission(Manifest.permission.RECORD_AUDIO)
                                        .request(new OnPermissionCallback() {
                                            @Override
                                            public void onGranted(List<String> permissions, boolean all) {
                                                // 请求同屏
                                                requestSS();
                                                UiUtils.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        finish();
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onDenied(List<String> permissions, boolean never) {
                                                // A permanent denial opens the permission settings
                                                // page; otherwise a toast explains the denial.
                                                if (never) {
                                                    XXPermissions.startPermissionActivity(SSCompeteActivity.this, new String[]{Manifest.permission.RECORD_AUDIO});
                                                } else {
                                                    ToastUtils.showRes(R.string.D8);
                                                }
                                            }
                                        });
                                break;
                            }
                            case 5000: {
                                int cmdType = data.getIntValue("s_type");
                                // Type 5000 only acts for sub-type 0x7d0; any other sub-type
                                // returns with no effect.
                                if (cmdType != 0x7d0)
                                {
                                    return;
                                }
                                UiUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showText("Fun主下墙了！");
                                        SSCompeteActivity.this.finish();
                                    }
                                });

                                break;
                            }
                        }
                        break;
                    }
                    // Each non-zero result code maps to a fixed toast; codes not listed are
                    // ignored.
                    case 1001:
                    case 1004:
                        ToastUtils.showRes(R.string.ad);
                        break;
                    case 1112:
                        ToastUtils.showText("找不到数据");
                        break;
                    case 3001:
                        ToastUtils.showText("总价低于最高价，报价失败");
                        break;
                    case 3002:
                        ToastUtils.showText("抢购已结束");
                        break;
                    case 3104:
                        ToastUtils.showText("同屏竞聊按段续费信息查询失败");
                        break;
                    case 3105:
                        ToastUtils.showText("同屏竞聊按段续费重复，该段已付费");
                        break;
                    case 3106:
                        ToastUtils.showText("同屏竞聊按段续费价格与数据库中不一致, 匹配失败");
                        break;
                    case 3015:
                        ToastUtils.showText("余额不足");
                        break;
                    // Code 501 is read by message type: on 6002 the previous bid is still pending,
                    // on 6072 the slot was not won.
                    case 501: {
                        if (what == 6002) {
                            ToastUtils.showText("上一次报价尚未完成");
                        } else if (what == 6072) {
                            ToastUtils.showText("没有抢到本次同屏机会");
                        }
                        break;
                    }
                }
            }
        });
    }

    /**
     * Needs owner, set in onRoomInfoGot. It starts the charge call with the history id and rule,
     * passing true for multi-room when the rule's multi-room id is above 0, then starts the
     * screen-share call toward the owner.
     */
    public void requestSS() {

        SimpleUser user = new SimpleUser();
        user.setUserId(owner.getUserId());
        user.setAvatarUrl(owner.getHeadIcon());
        user.setUserName(owner.getUserName());
        SynchChargeManager.getInstance().startCallWithoutUser(historyId,wallRule, false, wallRule.getMultiRoomId() > 0);
        ScreenShareController.getInstance().startCallInternal(user, true, false, 0, false, true);
    }

    @Override
    public void onMessageStatus(int messageId, int textType, int user_id, long clock) {
        // Passes delivery status to the chat page so it can update the matching message.
        chatHelper.onMessageStatusChanged(messageId, user_id, clock);
    }

    @Override
    public void onVideoCall(int messageId, RoomMemberModel member, MsgVideoCall content) {
    }

    @Override
    public void onError(int result, String errorMessage) {
    }

    @Override
    public void onGiftReceived(int textType, RoomMemberModel member, GiftDataModel model) {

    }

    @Override
    public void onGiftResult(int result, int messageId, RoomMemberModel member, GiftDataModel model) {

    }

    @Override
    public void onRoomEvent(int message) {

    }

    @Override
    public void onMemberEvent(int result, int message, long time, RoomMemberModel member, HashMap extraInfo) {

    }

    @Override
    public void onTextMessage(int messageId, int textType, RoomMemberModel member, String text) {
        // Incoming room text goes straight to the chat page.
        chatHelper.onMessageReceived(messageId, member, text);
    }

    //初始化底部相关控制
    private void initInputHandler() {
        // Watches the root content view and passes keyboard show and hide events, with the
        // keyboard height, to the chat page's emoji panel.
        new KeyboardWatcher(findViewById(android.R.id.content), this).setListener(new KeyboardWatcher.Listener() {
            @Override
            public void onShown(int height) {
                //键盘打开
                chatHelper.getEmotionPanelHelper().onKeyboardShown(height);
            }

            @Override
            public void onHidden() {
                //键盘关闭
                chatHelper.getEmotionPanelHelper().onKeyboardClosed();
            }
        });
    }
}
