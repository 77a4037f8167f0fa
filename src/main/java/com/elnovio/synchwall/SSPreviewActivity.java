/*
 * Shows an anchor's profile and the pricing rule of a synch session before the current user starts
 * or resumes one, then hands off to the screen-share controllers. onCreate picks a source from the
 * intent extras: an unfinished session (passed in or fetched), a wall entry (type 0), or a compete
 * result fetched by history id (type 2). Each source fills the shared rule field and the anchor
 * views and fetches the anchor's profile. The start button checks the rule type and, where needed,
 * the balance and a price confirmation, then reaches the audio-permission request either directly
 * or, for wall entries, through a sendWallStop reply seen by the listener set in listen(). Once
 * permission is granted, requestSS() configures SynchChargeManager, joins a multi-member chat room
 * or starts a direct call, and closes this screen.
 */
package com.elnovio.synchwall;

import permission.PermissionRationaleInterceptor;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import chatroom.ChatRoomListener;
import chatroom.ChatRoomManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.account.AccountActivity;
import com.elnovio.account.model.VIPChargeModel;
import com.elnovio.basic.BasicActivity;
import com.elnovio.basic.AppConfig;
import com.elnovio.customview.WebImageView;
import com.elnovio.data.SimpleUser;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.room.model.ChatRoomModel;
import com.elnovio.room.model.RoomMemberModel;
import com.elnovio.synchshare.ScreenShareController;
import com.elnovio.synchwall.model.SSAnchorInfoModel;
import com.elnovio.synchwall.model.SSCompeteResultModel;
import com.elnovio.synchwall.model.SSUnfinishedModel;
import com.elnovio.synchwall.model.SSWallModel;
import com.elnovio.synchwall.model.SSWallRuleModel;
import com.elnovio.webview.ApiRequest;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.call2.SynchChargeManager;
import app.call2.QualityModeManager;

import app.util.PrefsStore;
import app.util.StringUtils;
import app.util.TextEmojiParser;
import app.util.AccountStore;
import app.util.ToastUtils;
import util.UiUtils;
import app.util.DialogHelper;

/**
 * State below is filled asynchronously from network replies; rule is the field every later step
 * reads, so most handlers return early while it is still null.
 */
public class SSPreviewActivity extends BasicActivity {


    /**
     * Read from the "type" extra: 0 builds the screen from a wall model and 2 from a compete
     * result loaded by historyId; any other value closes the screen unless the unfinished flag is
     * set, in which case type is not checked.
     */
    private int type;
    private boolean unfinished;
    /**
     * Set only for type 0; the start button's sendWallStop calls read its id and history id.
     */
    private SSWallModel wallModel;
    /**
     * Taken from the "historyId" extra; for type 2 it selects the result to load and is later
     * passed to startCallWithoutUser.
     */
    private String historyId;

    private WebImageView anchorAvatar, selfAvatar, anchorBackground;
    private TextView nickname, description;

    /**
     * Filled by loadAnchorInfo and changed in place by follow and unfollow; it stays null until
     * that reply arrives or when the request fails.
     */
    private SSAnchorInfoModel anchorInfo;
    private SSUnfinishedModel unfinishedModel;
    private SSCompeteResultModel competeResult;
    /**
     * The active pricing rule shared by all three sources; updateRuleView, the start button and
     * requestSS all read it, so it must be set before they run.
     */
    private SSWallRuleModel rule;

    private TextView durationText, unitLabel, startPriceText, renewPriceText, renewPriceLabel, statusText, ruleDescription;
    private TextView fansCount, followingsCount, likesCount, synchsCount;

    private TextView startButton;
    private TextView followButton;

    /**
     * -1 means no balance has arrived yet, and hasEnoughBalance refuses to go on in that state;
     * getBalance and the AccountActivity result both overwrite it.
     */
    private int balance = -1;


    @Override
    protected int myLayoutId() {
        return R.layout.m0;
    }

    @Override
    protected boolean needTitleBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initViews must run before the branches below, because each branch writes into the view
        // fields it looks up.
        initViews();

        type = getIntent().getIntExtra("type", -1);
        historyId = getIntent().getStringExtra("historyId");
        unfinished = getIntent().getBooleanExtra("unfinished", false);

        // The unfinished path returns before listen(), so no RoomMessageListener is registered here.
        // Its start button goes straight to the permission request instead of waiting for a charge
        // reply.
        if (unfinished) {
            // A model passed in the intent is applied at once; otherwise it is fetched from the
            // server using the "history_id" extra when that extra is present.
            unfinishedModel = (SSUnfinishedModel) getIntent().getSerializableExtra("model");
            if (unfinishedModel == null) {
                String historyId = getIntent().getStringExtra("history_id");
                loadUnfinished(historyId);
            } else {
                applyUnfinishedModel();
            }
            // In this path the balance is consulted only when the rule type is 3, in the start
            // button's renewal check.
            getBalance();
            return;
        }

        // Registered before the wall entry or result is shown so that replies to sendWallStop
        // reach this screen.
        listen();

        switch (type) {
            case 0:
                wallModel = (SSWallModel) getIntent().getSerializableExtra("model");
                if (wallModel == null) {
                    finish();
                    return;
                }

                // The profile counts arrive later; the avatars and name below are filled from the
                // wall model straight away.
                loadAnchorInfo(wallModel.getUserId());
                anchorAvatar.setCircleAvatarImageUrls(wallModel.getAvatar());
                anchorBackground.setCircleAvatarImageUrls(wallModel.getAvatar());
                selfAvatar.setCircleAvatarImageUrls(SessionManager.getInstance().getCurrentUser().getHeadIcon());
                nickname.setText(wallModel.getUsername());

                rule = wallModel.getRule();
                // updateRuleView writes the mode name into ruleDescription, and the next line
                // replaces it with the rule's own description, so this order decides which text is
                // shown.
                updateRuleView();
                ruleDescription.setText(wallModel.getRule().getDescription());
                break;

            case 2:
                if (StringUtils.isEmpty(historyId)) {
                    finish();
                    return;
                }

                // Returning here skips getBalance; the type 2 branch of the start button does not
                // consult the balance.
                loadSynchResult(historyId);
                return;

            default:
                // The break still reaches getBalance below, whose reply only sets a field on the
                // closing screen.
                finish();
                break;
        }

        getBalance();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the reply from the AccountActivity opened by hasEnoughBalance (request code 1) is
        // handled, and only when it comes back with result code 1 and an intent.
        if (requestCode != 1 || resultCode != 1 || data == null) {
            return;
        }

        String dataString = data.getStringExtra("data");
        if (!StringUtils.isNotEmpty(dataString)) {
            return;
        }

        // The "data" extra holds a JSON-serialised VIPChargeModel whose charge replaces the cached
        // balance; nothing resumes on its own, so the user taps start again and the check then
        // sees the new amount.
        VIPChargeModel chargeModel = JSON.parseObject(dataString, VIPChargeModel.class);
        if (chargeModel != null) {
            balance = chargeModel.getCharge();
        }
    }

    /**
     * Fetches the compete result for a history id; a failed request closes the screen, while a
     * null model in a finished request is ignored.
     */
    private void loadSynchResult(String historyId) {
        Map<String, String> params = new HashMap<>();
        params.put("history_id", historyId);
        ApiRequest request = new ApiRequest("api/synch/synch_result", params);
        request.setModelClass(SSCompeteResultModel.class);
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest request, int code, String message) {
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }

            @Override
            public void requestFinished(ApiRequest request) {
                SSCompeteResultModel model = (SSCompeteResultModel) request.getModel();
                if (model == null) {
                    return;
                }

                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        applyCompeteResult(model);
                    }
                });
            }
        });
        request.execute();
    }

    /**
     * Fills the same views as the type 0 path but from the result model; the rule is stored first
     * because updateRuleView reads the field rather than a parameter.
     */
    private void applyCompeteResult(SSCompeteResultModel model) {
        competeResult = model;
        rule = model.getRule();

        updateRuleView();

        loadAnchorInfo(model.getAnchorUserId());
        anchorAvatar.setCircleAvatarImageUrls(model.getAnchorAvatar());
        anchorBackground.setCircleAvatarImageUrls(model.getAnchorAvatar());
        selfAvatar.setCircleAvatarImageUrls(SessionManager.getInstance().getCurrentUser().getHeadIcon());
        nickname.setText(model.getAnchorNickname());

        ruleDescription.setText(model.getRule().getDescription());
    }

    /**
     * Fetches follow state, counts and description for the anchor and shows them through
     * showAnchorInfo; failures are ignored, which leaves anchorInfo null so the follow button does
     * nothing.
     */
    private void loadAnchorInfo(long anchorId) {
        if (anchorId == SessionManager.getInstance().getUserId()) {
            // 查看自己时隐藏关注与开始按钮
            followButton.setVisibility(View.GONE);
            startButton.setVisibility(View.GONE);

            findViewById(R.id.un).setVisibility(View.GONE);
        }

        Map<String, Object> params = new HashMap<>();
        params.put("anchor_uid", anchorId);
        params.put("area", AppConfig.getRegionId());
        params.put("os", SessionManager.getInstance().getReservedValue());

        ApiRequest request = new ApiRequest("api/synchos/anchor_info", params);
        request.setModelClass(SSAnchorInfoModel.class);
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest request, int code, String message) {

            }

            @Override
            public void requestFinished(ApiRequest request) {
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // anchorInfo is assigned on the UI thread, the same thread the follow
                        // button's click handler reads it on.
                        anchorInfo = (SSAnchorInfoModel) request.getModel();
                        showAnchorInfo();
                    }
                });
            }
        });
        request.execute();
    }

    /**
     * The balance model is read from a request extra keyed by AppConfig.baseTwoKey rather than
     * from getModel; a usable reply is saved through AccountStore as well, and a failure leaves
     * balance at -1.
     */
    private void getBalance() {
        ApiRequest balanceRequest = new ApiRequest("api/account/get_balance_code");
        balanceRequest.setModelClass(VIPChargeModel.class);
        balanceRequest.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest request, int code, String message) {

            }

            @Override
            public void requestFinished(ApiRequest request) {
                VIPChargeModel chargeModel = (VIPChargeModel) request.getExtra(AppConfig.baseTwoKey);
                if (chargeModel == null) {
                    return;
                }

                AccountStore.saveVipModel(chargeModel);
                balance = chargeModel.getCharge();
            }
        });
        balanceRequest.execute();
    }

    /**
     * history_id is sent only when non-empty; without it the request goes out with an empty
     * parameter map.
     */
    private void loadUnfinished(String historyId) {
        Map<String, String> params = new HashMap<>();
        if (StringUtils.isNotEmpty(historyId)) {
            params.put("history_id", historyId);
        }

        ApiRequest request = new ApiRequest("api/synch/unfinished_synch", params);
        request.setModelClass(SSUnfinishedModel.class);
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest request, int code, String message) {
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }

            @Override
            public void requestFinished(ApiRequest request) {
                // unfinishedModel is assigned in the callback before the UI-thread hop, and
                // applyUnfinishedModel later reads it from the field.
                unfinishedModel = (SSUnfinishedModel) request.getModel();
                if (unfinishedModel == null) {
                    UiUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                    return;
                }

                // The model is applied only when getIsAnchor() returns 0; for any other value
                // nothing further is done here.
                if (unfinishedModel.getIsAnchor() == 0) {
                    UiUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            applyUnfinishedModel();
                        }
                    });
                }
            }
        });
        request.execute();
    }

    /**
     * Fills avatars, name and anchor profile from the unfinished model first, then closes the
     * screen if the model carries no rule.
     */
    private void applyUnfinishedModel() {
        rule = unfinishedModel.getRule();

        anchorAvatar.setCircleAvatarImageUrls(unfinishedModel.getHeadIcon());
        anchorBackground.setCircleAvatarImageUrls(unfinishedModel.getHeadIcon());
        selfAvatar.setCircleAvatarImageUrls(SessionManager.getInstance().getCurrentUser().getHeadIcon());
        nickname.setText(unfinishedModel.getUserName());

        loadAnchorInfo(unfinishedModel.getUserId());

        if (rule == null) {
            finish();
            return;
        }

        updateRuleView();
        // Only rule types 1 to 4 replace the mode name that updateRuleView wrote; other types keep
        // it.
        switch (unfinishedModel.getRule().getType()) {
            case 1:
                // Remaining time is paid duration minus current duration, e.g. paid 600 and
                // current 240 give 360, formatted into the string.
                ruleDescription.setText(String.format(getString(R.string.Th), unfinishedModel.getPaidDuration() - unfinishedModel.getCurrentDuration()));
                break;

            case 2:
                // Here the rule's tpDuration is used instead of the paid duration, e.g. tpDuration
                // 900 and current 240 give 660.
                ruleDescription.setText(String.format(getString(R.string.Th), unfinishedModel.getRule().getTpDuration() - unfinishedModel.getCurrentDuration()));
                break;

            case 3:
            case 4:
                ruleDescription.setText(R.string.Mi);
                break;

            default:
                break;
        }
    }

    /**
     * Looks up all views and wires the click handlers; it runs before the intent is read, so every
     * handler must cope with rule and the models still being null.
     */
    private void initViews() {
        findViewById(R.id.an).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.bn).setVisibility(View.GONE);

        anchorAvatar = findViewById(R.id.jn);
        anchorBackground = findViewById(R.id.rn);
        selfAvatar = findViewById(R.id.sn);

        nickname = findViewById(R.id.en);
        description = findViewById(R.id.kn);

        fansCount = findViewById(R.id.fn);
        followingsCount = findViewById(R.id.gn);
        likesCount = findViewById(R.id.hn);
        synchsCount = findViewById(R.id.in);

        ruleDescription = findViewById(R.id.cn);
        durationText = findViewById(R.id.Bn);
        unitLabel = findViewById(R.id.Cn);
        startPriceText = findViewById(R.id.xn);
        renewPriceLabel = findViewById(R.id.yn);
        renewPriceText = findViewById(R.id.zn);
        statusText = findViewById(R.id.An);

        followButton = findViewById(R.id.dn);
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 主播信息尚未加载
                if (anchorInfo == null) {
                    return;
                }
                // Any value other than 1 counts as not followed, so the tap follows; only 1
                // unfollows.
                if (anchorInfo.getIsFollow() != 1) {
                    followAnchor(anchorInfo.getUserId());
                } else {
                    unfollowAnchor(anchorInfo.getUserId());
                }
            }
        });

        startButton = findViewById(R.id.vn);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // rule is null until one of the loading paths finishes, so early taps do nothing.
                if (rule == null) {
                    return;
                }

                if (unfinished) {

                    if (unfinishedModel == null) {
                        return;
                    }

                    // For an unfinished session only rule type 3 needs a balance check against the
                    // renew price and a confirmation; every other type goes straight to the
                    // permission request.
                    if (rule.getType() == 3) {
                        boolean enough = hasEnoughBalance(rule.getRenewPrice());
                        if (!enough) {
                            return;
                        }

                        String msg = String.format(getString(R.string.ee), rule.getRenewPrice());
                        DialogHelper.showSimpleDialog(SSPreviewActivity.this, msg, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestWithPermission();
                            }
                        });
                    } else {
                        requestWithPermission();
                    }
                } else {

                    // A compete result needs no payment step here; once the result has loaded the
                    // tap goes to the permission request, and before that it does nothing.
                    if (type == 2) {
                        if (competeResult != null) {
                            requestWithPermission();
                        }
                        return;
                    }

                    // For wall entries, types 2 and 3 check the balance against the start or renew
                    // price and ask for confirmation, while type 4 skips both; all three only call
                    // sendWallStop, and the call starts later when the listener receives code 0
                    // with sub-code 6072. Other rule types do nothing.
                    switch (rule.getType()) {
                        case 2:
                            boolean enough = hasEnoughBalance(rule.getStartPrice());
                            if (enough) {
                                // tpDuration is divided by 60 with integer division before
                                // formatting, e.g. 1800 gives 30 and 90 gives 1.
                                String msg = String.format(getString(R.string.de), rule.getStartPrice(), rule.getTpDuration() / 60);
                                DialogHelper.showSimpleDialog(SSPreviewActivity.this, msg, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        SynchChargeManager.getInstance().sendWallStop(wallModel.getId(), wallModel.getHistoryId());
                                    }
                                });
                            }
                            break;

                        case 3:
                            boolean enoughAnother = hasEnoughBalance(rule.getRenewPrice());
                            if (enoughAnother) {
                                String msg = String.format(getString(R.string.ee), rule.getRenewPrice());
                                DialogHelper.showSimpleDialog(SSPreviewActivity.this, msg, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        SynchChargeManager.getInstance().sendWallStop(wallModel.getId(), wallModel.getHistoryId());
                                    }
                                });
                            }
                            break;

                        case 4:
                            SynchChargeManager.getInstance().sendWallStop(wallModel.getId(), wallModel.getHistoryId());
                            break;
                    }
                }

            }
        });

        // The skip control appears only when the "show_ignore" extra is true; tapping it closes
        // the screen and stores the unfinished model's history id under "last_ignore_history_id".
        TextView ignore = findViewById(R.id.tn);
        boolean showIgnore = getIntent().getBooleanExtra("show_ignore", false);
        if (showIgnore) {
            ignore.setVisibility(View.VISIBLE);
            ignore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    PrefsStore.putString("last_ignore_history_id", unfinishedModel.getHistoryId());
                }
            });
        }
    }

    /**
     * Switches the price panel by rule type: 1 and 6 show duration, unit and a per-use renew
     * price; 2 shows duration and start price; 3 and 7 show the renew price per unit; 4 and 5 show
     * only the wn panel. Views hidden here are not made visible again, apart from wn, which is
     * reset first.
     */
    private void updateRuleView() {
        int type = rule.getType();
        String typeStr = QualityModeManager.getModeName(getApplicationContext(), type);
        ruleDescription.setText(typeStr);

        findViewById(R.id.wn).setVisibility(View.GONE);

        switch (type) {

            case 1:
            case 6:
                // A positive renew price is formatted as coins per use; zero or a negative price
                // shows a fixed string instead.
                String priceString = rule.getRenewPrice() > 0 ? (StringUtils.formatCoins(rule.getRenewPrice()) + "/次") : getString(R.string.Ki);
                durationText.setText(getString(R.string.Oi) + rule.getTpDuration() / 60 + getString(R.string.ej));
                unitLabel.setText(R.string.zl);
                renewPriceText.setText(getString(R.string.Pi) + priceString);
                statusText.setText(R.string.he);
                startPriceText.setVisibility(View.GONE);
                renewPriceLabel.setVisibility(View.GONE);
                break;

            case 2:
                // Same integer division as above, e.g. tpDuration 600 shows 10.
                durationText.setText(getString(R.string.Oi) + rule.getTpDuration() / 60 + getString(R.string.ej));
                unitLabel.setVisibility(View.GONE);
                startPriceText.setText(getString(R.string.Qi) + StringUtils.formatCoins(rule.getStartPrice()) + "/次");
                renewPriceLabel.setText(R.string.Ri);
                renewPriceText.setVisibility(View.GONE);
                statusText.setVisibility(View.GONE);
                break;

            case 3:
            case 7:
                startPriceText.setText(getString(R.string.Qi) + StringUtils.formatCoins(rule.getRenewPrice()) + "/" + getString(R.string.ej));
                renewPriceLabel.setText(R.string.Ri);
                durationText.setVisibility(View.GONE);
                unitLabel.setVisibility(View.GONE);
                renewPriceText.setVisibility(View.GONE);
                statusText.setVisibility(View.GONE);
                break;

            case 4:
            case 5:
                findViewById(R.id.wn).setVisibility(View.VISIBLE);
                durationText.setVisibility(View.GONE);
                unitLabel.setVisibility(View.GONE);
                renewPriceText.setVisibility(View.GONE);
                statusText.setVisibility(View.GONE);
                startPriceText.setVisibility(View.GONE);
                renewPriceLabel.setVisibility(View.GONE);
                // Types outside these cases leave every price view as the layout set it, with wn
                // hidden.
                break;
        }

    }

    private void showAnchorInfo() {
        if (anchorInfo == null) {
            return;
        }

        // Three label states: mutual wins over followed, and anything else shows the follow
        // prompt.
        followButton.setText(anchorInfo.getIsMutual() == 1 ? R.string.Bc : anchorInfo.getIsFollow() == 1 ? R.string.y6 : R.string.b6);
        // Counts are turned into text by concatenation with an empty string.
        fansCount.setText(anchorInfo.getFans() + "");
        likesCount.setText(anchorInfo.getLikes() + "");
        followingsCount.setText(anchorInfo.getFollowings() + "");
        synchsCount.setText(anchorInfo.getSynchs() + "");
        description.setText(TextEmojiParser.parse(this, anchorInfo.getDescription()));
    }

    private void followAnchor(long anchorId) {
        // Sends the follow request with executeWithMethod(1); on success it marks the anchor
        // followed and takes the mutual flag from the reply's is_mutual field, which fastjson's
        // getIntValue reads as 0 when absent.
        ApiRequest request = new ApiRequest("api/synch/follow");
        request.addParam("follow_uid", anchorId);
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest request, int code, String message) {
                // A failure only shows a toast; anchorInfo is left unchanged, so the label stays
                // as it was.
                UiUtils.showErrorToast(R.string.ad);
            }

            @Override
            public void requestFinished(ApiRequest request) {
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        anchorInfo.setIsFollow(1);
                        anchorInfo.setIsMutual(request.getJson().getIntValue("is_mutual"));
                        followButton.setText(anchorInfo.getIsMutual() == 1 ? R.string.Bc : anchorInfo.getIsFollow() == 1 ? R.string.y6 : R.string.b6);
                    }
                });
            }
        });
        request.executeWithMethod(1);
    }

    private void unfollowAnchor(long anchorId) {
        // Unfollowing clears both flags locally without reading the reply body, so the label goes
        // back to the follow prompt.
        ApiRequest request = new ApiRequest("api/synch/unfollow");
        request.addParam("follow_uid", anchorId);
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest request, int code, String message) {
                UiUtils.showErrorToast(R.string.ad);
            }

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
        });
        request.executeWithMethod(1);
    }

    /**
     * Returns false, with a message, when the balance is unknown or too low. E.g. balance 500
     * against requirement 600 shows a dialog whose button opens AccountActivity with request code
     * 1, handled in onActivityResult; balance 600 against 600 passes.
     */
    private boolean hasEnoughBalance(int requirement) {
        if (balance == -1) {
            UiUtils.showErrorToast(R.string.Ni);
            return false;
        }

        boolean enough = balance >= requirement;
        if (!enough) {
            DialogHelper.showTitleOnlyDialog(this, R.string.B0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivityForResult(new Intent(SSPreviewActivity.this, AccountActivity.class), 1);
                }
            });
        }
        return enough;
    }

    /**
     * Checks the unfinished flag first, then type, to pick the source that configures
     * SynchChargeManager; it returns without starting anything when no source matches or the
     * compete result is missing.
     */
    private void requestSS() {
        SimpleUser user = new SimpleUser();

        if (unfinished && unfinishedModel != null) {
            user.setUserId(unfinishedModel.getUserId());
            user.setAvatarUrl(unfinishedModel.getHeadIcon());
            user.setUserName(unfinishedModel.getUserName());
            // resumeWall receives the session's current duration, paid section, history id and
            // rule, and the whole model is then handed to the manager too.
            SynchChargeManager.getInstance().resumeWall(unfinishedModel.getCurrentDuration(), unfinishedModel.getPaidSection(), unfinishedModel.getHistoryId(), unfinishedModel.getRule());
            SynchChargeManager.getInstance().setUnfinishedModel(unfinishedModel);
        } else {
            if (type == 0 && wallModel != null) {
                user.setUserId(wallModel.getUserId());
                user.setAvatarUrl(wallModel.getAvatar());
                user.setUserName(wallModel.getUsername());
                // The last argument is true when the rule has a positive multiRoomId.
                SynchChargeManager.getInstance().startCallWithoutUser(wallModel.getHistoryId(), wallModel.getRule(), false, rule.getMultiRoomId() > 0);
            } else if (type == 2) {
                if (competeResult == null) {
                    return;
                }

                user.setUserId(competeResult.getAnchorUserId());
                user.setAvatarUrl(competeResult.getAnchorAvatar());
                user.setUserName(competeResult.getAnchorNickname());
                SynchChargeManager.getInstance().startCallWithoutUser(historyId, rule, false, rule.getMultiRoomId() > 0);
            } else {
                return;
            }
        }

        // Rules allowing more than two members go through a chat room, and a room id of zero or
        // less then starts nothing, although the screen still closes below; two or fewer members
        // use a direct call.
        if (rule.getMaxMember() > 2) {
            long roomId = rule.getMultiRoomId();

            if (roomId > 0L) {
                // The listener is registered before requestRoomInfo is sent, so the room-info
                // reply is handled by onRoomInfoGot.
                ChatRoomManager.getInstance().joinRoom(roomId, new ChatRoomListener() {
                    @Override
                    public void onRoomCreated(int code, int subCode, ChatRoomModel model) {

                    }

                    @Override
                    public void onRoomInfoGot(int code, int subCode, ChatRoomModel model) {
                        if (code != 0 || model == null) {
                            return;
                        }
                        if (ScreenShareController.getInstance().checkNotBusy()) {
                            // In a room with four or more members only the owner may continue;
                            // anyone else gets a toast. Joining is requested only when
                            // checkNotBusy() is true.
                            if (model.getMemberNumber() >= 4 && model.getOwner().getUserId() != SessionManager.getInstance().getUserId()) {
                                UiUtils.showErrorToast(R.string.Rb);
                                return;
                            }

                            ChatRoomManager.getInstance().sendRoomRequest(15, SessionManager.getInstance().getUserId(), roomId, true);
                        }
                    }

                    @Override
                    public void onJoinInOut(int code, int subCode, ChatRoomModel model) {
                        UiUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Starts the multi-member session with the room's id, owner and
                                // members, then prepares the waiting state for the anchor built
                                // above.
                                ScreenShareController.getInstance().startMultiRoom(true,
                                        false,
                                        true,
                                        model.getId(),
                                        model.getOwner().getUserId(), model.getMembers(), null);
                                ScreenShareController.getInstance().prepareWaiting(true, false, user);
                            }
                        });
                    }
                });

                ChatRoomManager.getInstance().requestRoomInfo(15, roomId);
            }
        } else {
            ScreenShareController.getInstance().startCallInternal(user, true, false, 0L, false, true);
        }

        // The screen closes straight after starting; the chat-room callbacks still run through
        // ChatRoomManager and use only the captured user, room id and controllers.
        finish();
    }

    private void listen() {
        // Listens on the shared SynchChargeManager for replies to sendWallStop and related charge
        // messages; each reply is handled on the UI thread.
        SynchChargeManager.getInstance().setListener(new SynchChargeManager.RoomMessageListener() {
            @Override
            public void onMsgReceived(int code, int subCode, RoomMemberModel target, JSONObject json) {
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (code) {
                            // Code 501 shows a toast only for sub-codes 6002 and 6072; other
                            // sub-codes are silent.
                            case 501:
                                if (subCode == 6002) {
                                    ToastUtils.showToast("上一次报价尚未完成");
                                } else if (subCode == 6072) {
                                    ToastUtils.showToast("没有抢到本次同屏机会");
                                }
                                break;

                            case 0:
                                // Only code 0 with sub-code 6072 carries the start flow on to the
                                // permission request; other sub-codes with code 0 are ignored.
                                if (subCode == 6072) {
                                    requestWithPermission();
                                }
                                break;

                            // The remaining codes each map to one toast; codes not listed are
                            // ignored.
                            case 1001:
                            case 1004:
                                ToastUtils.showToast(R.string.ad);
                                break;

                            case 1112:
                                ToastUtils.showToast(R.string.Pc);
                                break;

                            case 3015:
                                ToastUtils.showToast(R.string.ik);
                                break;

                            case 3104:
                                ToastUtils.showToast("同屏竞聊按段续费信息查询失败");
                                break;

                            case 3105:
                                ToastUtils.showToast("同屏竞聊按段续费重复，该段已付费");
                                break;

                            case 3106:
                                ToastUtils.showToast("同屏竞聊按段续费价格与数据库中不一致, 匹配失败");
                                break;

                            case 3001:
                                ToastUtils.showToast("总价低于最高价，报价失败");
                                break;

                            case 3002:
                                ToastUtils.showToast("抢购已结束");
                                break;
                        }
                    }
                });
            }
        });
    }

    private void requestWithPermission() {
        // Asks for RECORD_AUDIO through XXPermissions with a rationale interceptor; requestSS runs
        // only when it is granted.
        XXPermissions.with(this)
                .permission("android.permission.RECORD_AUDIO")
                .interceptor(new PermissionRationaleInterceptor(R.string.n4))
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        requestSS();
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // After a permanent denial the system dialog no longer appears, so the
                        // permission settings page is opened instead of showing a toast.
                        if (never) {
                            XXPermissions.startPermissionActivity(SSPreviewActivity.this, new String[]{"android.permission.RECORD_AUDIO"});
                        } else {
                            ToastUtils.showToast(R.string.D8);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the listener on the shared SynchChargeManager so replies arriving after this
        // screen is gone no longer run its handler.
        SynchChargeManager.getInstance().setListener(null);
    }

}
