/*
 * Binds a list of chat offers (ChatRuleModel items) for one anchor, whose SSAnchorInfoModel
 * supplies the profile part of every row while each item supplies the price and action. Pressing a
 * row's action button sends a server request chosen by the item type. Types 8, 9 and 10 go through
 * requestChatByTime and, on success, into one of the three call starters. Type 0 goes through
 * requestChatBid, and any other type opens a duration picker whose confirmation goes through
 * payChatOrder. The starters and callbacks reach the screen only through the weak activity
 * reference, and results are reported back through ChatActionListener.
 */
package app.chat.anchor;

import crypto.AesCrypto;

import common.ActivityForegroundChecker;
import logging.Logger;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.call2.SynchChargeManager;
import app.dialog.MultiTabDialog;
import app.util.ChatOrderCache;
import app.util.ChatTypeLabels;
import app.util.DialogHelper;
import app.util.IntentLauncher;
import app.util.StringUtils;
import app.util.ToastUtils;
import util.UiUtils;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.basic.AppConfig;
import com.elnovio.basic.DebugLogger;
import com.elnovio.customview.WebImageView;
import com.elnovio.data.SimpleUser;
import com.elnovio.im.chat.VideoCallManager;
import com.elnovio.im.chat.VoicePlayer;
import com.elnovio.im.videocall.CallActivity;
import com.elnovio.im.videocall.VoiceCallActivity;
import com.elnovio.lover.R;
import com.elnovio.synchshare.ScreenShareController;
import com.elnovio.synchwall.model.ChatOrderModel;
import com.elnovio.synchwall.model.ChatRuleModel;
import com.elnovio.synchwall.model.SSAnchorInfoModel;
import com.elnovio.synchwall.model.SSWallRuleModel;
import com.elnovio.utils.OnNoMultiClickListener;
import com.elnovio.webview.ApiRequest;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import permission.PermissionRationaleInterceptor;

import layout.ViewInflater;

import ui.adapter.BaseListAdapter;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.List;

/**
 * Every row shares the same anchorInfo, activity reference, conversation id and listener, so
 * rebinding a row only changes what its ChatRuleModel contributes.
 */
public class AnchorChatAdapter extends BaseListAdapter {

    /**
     * The one anchor shown in every row; bindChatItem draws nothing when it is null, and the
     * request callbacks skip call setup when it is null.
     */
    SSAnchorInfoModel anchorInfo;
    /**
     * Holds the activity weakly so pending requests and dialogs do not keep it alive; every use
     * calls get() again at that moment.
     */
    WeakReference activityRef;
    /**
     * A single flag for the whole adapter, shared by the voice buttons of all rows; it is flipped
     * on each click and cleared when playback ends.
     */
    private boolean voicePlaying = false;
    /**
     * May be null; each use checks it first.
     */
    private ChatActionListener listener;
    /**
     * Must be positive; each call starter shows a toast and returns when it is zero or less.
     */
    private long conversationId;
    /**
     * Computed once when the class loads; used as horizontal padding for the location and tag text
     * views, while largePaddingPx below pads the tag container.
     */
    private static int smallPaddingPx = UiUtils.dpToPx(6);
    private static int largePaddingPx = UiUtils.dpToPx(7);

    /**
     * Fallback descriptions for an anchor with an empty description; bindChatItem picks one by the
     * current time modulo the array length of 3.
     */
    public static int[] defaultDescriptions = {R.string.J0, R.string.U0, R.string.X0};

    /**
     * Only a weak reference to the activity is kept; the list is handed to the base adapter.
     */
    public AnchorChatAdapter(Activity activity, long conversationId, List list, SSAnchorInfoModel anchorInfo, ChatActionListener listener)  {
        super(list);
        this.listener = listener;
        this.anchorInfo = anchorInfo;
        this.conversationId = conversationId;
        this.activityRef = new WeakReference(activity);
    }

    /**
     * Posts anchor uid, type and price as plain parameters. On success it needs a non-empty
     * history_id, a parsable synch_rule and a non-null anchorInfo, then stores the charged call
     * info in VideoCallManager and picks a call starter on the UI thread. Example: type 9 at price
     * 20 stores the info and then calls startVideoCall.
     */
    private void requestChatByTime(long anchorUid, final int type, int price) {
        ApiRequest request = new ApiRequest("api/synch/chat_by_time2");
        request.addParam("anchor_uid", anchorUid);
        request.addParam("type", type);
        request.addParam("price", price);
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest request, final int code, final String error) {
                // Failure code 8304 gets a message dialog, posted to the UI thread and shown only
                // while the activity exists and is not finishing; any other code shows the
                // server's error text as a toast.
                if (code == 8304) {
                    UiUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Activity activity = (Activity) activityRef.get();
                            if (activity != null && !activity.isFinishing()) {
                                DialogHelper.showMessageDialog(activity, activity.getString(R.string.A0));
                            }
                        }
                    });
                } else {
                    UiUtils.showToast(error);
                }
            }

            @Override
            public void requestFinished(ApiRequest request) {
                // A missing body, history id or rule ends the flow silently, with no call and no
                // message.
                if (request.getJsonData() != null) {
                    String historyId = request.getJsonData().getString("history_id");
                    SSWallRuleModel ruleModel = request.getJsonData().getObject("synch_rule", SSWallRuleModel.class);
                    if (StringUtils.isNotEmpty(historyId) && ruleModel != null && anchorInfo != null) {
                        SimpleUser user = new SimpleUser();
                        user.setUserId(anchorInfo.getUserId());
                        user.setAvatarUrl(anchorInfo.getPortrait());
                        user.setUserName(anchorInfo.getUserName());
                        // The call info is stored before the UI-thread runnable starts a call, so
                        // it is already set when the call screen is launched.
                        VideoCallManager.setChargeCallInfo(true, type, historyId, user, ruleModel);
                        UiUtils.runOnUiThread(() -> {
                            // These values are the same ones the row buttons pass in; any other
                            // type stores the call info but starts nothing.
                            if (type == 8) {
                                startVoiceCallActivity();
                            } else if (type == 9) {
                                startVideoCall();
                            } else if (type == 10) {
                                startVoiceCall();
                            }
                        });
                    }
                }
            }
        }).execute(1);
    }

    /**
     * Sends the same three values as requestChatByTime, but packed into one JSON object under the
     * key synch_type, encrypted with AesCrypto, URL-encoded and posted as the single "param"
     * value. Type 0 rows call it with type 3 when the price is above zero and 4 otherwise.
     */
    private void requestChatBid(long anchorUid, final int type, int price){
        ApiRequest request = new ApiRequest("api/synch/chat_bid2");
        JSONObject jsObject = new JSONObject();
        jsObject.put("anchor_uid", anchorUid);
        jsObject.put("synch_type", type);
        jsObject.put("price", price);
        try {
            request.addParam("param", URLEncoder.encode(AesCrypto.encrypt(jsObject, AppConfig.baseOneKey)));
        }catch (Exception e){
            e.printStackTrace();
        }
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest request, final int code, final String error) {
                // Same failure handling as requestChatByTime: a dialog for 8304, a toast of the
                // error text for any other code.
                if (code == 8304) {
                    UiUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Activity activity = (Activity) activityRef.get();
                            if (activity != null && !activity.isFinishing()) {
                                DialogHelper.showMessageDialog(activity, activity.getString(R.string.A0));
                            }
                        }
                    });
                } else {
                    UiUtils.showToast(error);
                }
            }

            @Override
            public void requestFinished(ApiRequest request) {
                if (request.getJsonData() != null) {
                    String historyId = request.getJsonData().getString("history_id");
                    SSWallRuleModel ruleModel = request.getJsonData().getObject("synch_rule", SSWallRuleModel.class);
                    if (StringUtils.isNotEmpty(historyId) && ruleModel != null && anchorInfo != null) {
                        // Starts the charged session before the screen-share call, using the
                        // server's history id and rule; the anchor is then passed to
                        // ScreenShareController as the other user.
                        SynchChargeManager.getInstance().startCallWithoutUser(historyId, ruleModel, false, false);
                        SimpleUser user = new SimpleUser();
                        user.setUserId(anchorInfo.getUserId());
                        user.setAvatarUrl(anchorInfo.getPortrait());
                        user.setUserName(anchorInfo.getUserName());
                        ScreenShareController.getInstance().startCall(user, true, false, 0L);
                    }
                }
            }
        }).execute(1);
    }

    /**
     * Reached only from requestChatByTime for type 10. It checks the activity and conversation,
     * checks that the app is in the foreground, asks for the microphone and then hands off to
     * IntentLauncher.startCinemaInitiator.
     */
    final void startVoiceCall() {
        if ((activityRef.get() == null) || conversationId <= 0) {
            ToastUtils.show(R.string.oj);
            return;
        }
        // A call flow is started only while the app is in the foreground; otherwise a tip dialog
        // is shown and nothing is requested.
        if (!ActivityForegroundChecker.isForeground((Context) activityRef.get())) {
            DialogHelper.showTipDialog((Context) activityRef.get(), R.string.Fc);
            return;
        }

        // 权限检测
        XXPermissions.with((Context) activityRef.get()).permission("android.permission.RECORD_AUDIO").interceptor(new PermissionRationaleInterceptor(R.string.b4)).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List list, boolean allGranted) {
                // allGranted is not checked here because only the one permission is requested; a
                // busy VideoCallManager blocks the launch with a toast.
                if (!VideoCallManager.isBusy()) {
                    IntentLauncher.startCinemaInitiator((Activity) activityRef.get(), conversationId);
                } else {
                    ToastUtils.show(R.string.k8);
                }
                // Logged after the busy check, so the event is recorded even when no call starts.
                DebugLogger.logEvent("im_chat_voice_call");
            }
            @Override
            public void onDenied(List list, boolean quickDenied) {
                // When the flag is set, the permission settings page opens for the denied
                // permissions; otherwise only a toast is shown.
                if (quickDenied) {
                    XXPermissions.startPermissionActivity((Activity) activityRef.get(), list);
                } else {
                    ToastUtils.show(R.string.Kc);
                }
            }
        });
    }

    /**
     * Reached from requestChatByTime for type 9. It runs the same guards as startVoiceCall, then
     * asks for microphone and camera together before opening CallActivity as a charged video call.
     */
    final void startVideoCall() {
        if ((activityRef.get() == null) || conversationId <= 0){
            ToastUtils.show(R.string.oj);
            return;
        }
        if (!ActivityForegroundChecker.isForeground((Context) activityRef.get())) {
            DialogHelper.showTipDialog((Context) activityRef.get(), R.string.Fc);
            return;
        }

        XXPermissions.with((Context) activityRef.get()).permission("android.permission.RECORD_AUDIO").permission("android.permission.CAMERA").interceptor(new PermissionRationaleInterceptor(R.string.q4)).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List list, boolean allGranted) {
                // With two permissions a partial grant is possible; in that case nothing launches
                // and nothing is logged, and only the W3 toast appears.
                if (allGranted) {
                    // The extras mark this side as initiator with charging on, the CHARGERULE and
                    // CHARGE_OVERSEA flags off, and VIDEO_CALL set to true.
                    if (!VideoCallManager.isBusy()) {
                        ((Activity) activityRef.get()).startActivity(new Intent((Context) activityRef.get(), CallActivity.class).putExtra("com.elnovio.im.CONVID", conversationId).putExtra("com.elnovio.im.INITIATOR", true).putExtra("com.elnovio.im.CHARGE", true).putExtra("com.elnovio.im.CHARGERULE", false).putExtra("com.elnovio.im.CHARGE_OVERSEA", false).putExtra("com.elnovio.im.VIDEO_CALL", true));
                    } else {
                        ToastUtils.show(R.string.k8);
                    }
                    DebugLogger.logEvent("im_chat_video_call");
                } else {
                    ToastUtils.show(R.string.W3);
                }
            }
            @Override
            public void onDenied(List list, boolean quickDenied) {
                if (quickDenied) {
                    // Same denial handling as startVoiceCall: the settings page when the flag is
                    // set, a toast otherwise.
                    XXPermissions.startPermissionActivity((Activity) activityRef.get(), list);
                }else {
                    ToastUtils.show(R.string.Kc);
                }
            }
        });
    }

    /**
     * Reached from requestChatByTime for type 8. It applies the same guards and microphone request
     * as startVoiceCall, but opens VoiceCallActivity directly with the charge extras and no
     * VIDEO_CALL extra.
     */
    final void startVoiceCallActivity() {
        if ((activityRef.get() == null) || conversationId <= 0) {
            ToastUtils.show(R.string.oj);
            return;
        }

        if (!ActivityForegroundChecker.isForeground((Context) activityRef.get())) {
            DialogHelper.showTipDialog((Context) activityRef.get(), R.string.Fc);
            return;
        }

        // 权限检测
        XXPermissions.with((Context) activityRef.get()).permission("android.permission.RECORD_AUDIO").interceptor(new PermissionRationaleInterceptor(R.string.r4)).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List list, boolean allGranted) {
                if (!VideoCallManager.isBusy()) {
                    ((Activity) activityRef.get()).startActivity(new Intent((Context) activityRef.get(), VoiceCallActivity.class).putExtra("com.elnovio.im.CONVID", conversationId).putExtra("com.elnovio.im.CHARGE", true).putExtra("com.elnovio.im.CHARGERULE", false).putExtra("com.elnovio.im.CHARGE_OVERSEA", false).putExtra("com.elnovio.im.INITIATOR", true));
                } else {
                    ToastUtils.show(R.string.k8);
                }
                // Uses the same event name as startVoiceCall, and like it logs even when the busy
                // check blocked the launch.
                DebugLogger.logEvent("im_chat_voice_call");
            }

            @Override
            public void onDenied(List list, boolean quickDenied) {
                if (quickDenied) {
                    XXPermissions.startPermissionActivity((Activity) activityRef.get(), list);
                } else {
                    ToastUtils.show(R.string.Kc);
                }
            }
        });
    }

    @Override
    public void bindItem(Object holder, Object listItem, int position, int totalItemCount) {
        // The casts assume this adapter's list holds only ChatRuleModel items and that holders
        // come from createItemViewHolder.
        bindChatItem((ChatViewHolder)holder, (ChatRuleModel)listItem, position, totalItemCount);
    }

    /**
     * Posts the order and has ApiRequest parse the result as a ChatOrderModel. The callback, if
     * there is one, is called exactly once per request: (true, model) only when a result was
     * parsed, and (false, null) on a failure or an empty result.
     */
    public void payChatOrder(long anchorUid, long anchorId, int type, int duration , int price, ChatOrderCallback callback) {

        ApiRequest request = new ApiRequest("api/account/pay_chat_order");
        request.addParam("anchor_uid", anchorUid);
        request.addParam("anchor_id", anchorId);
        request.addParam("type", type);
        request.addParam("duration", duration);
        request.addParam("price", price);
        request.setResultClass(ChatOrderModel.class);
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest request, final int code, final String error) {
                // The 8304 dialog and the error toast come before the callback, so the user sees
                // the reason while the caller gets false.
                if (code == 8304) {
                    UiUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Activity activity = (Activity) activityRef.get();
                            if (activity != null && !activity.isFinishing()) {
                                DialogHelper.showMessageDialog(activity, activity.getString(R.string.A0));
                            }
                        }
                    });
                } else {
                    UiUtils.showToast(error);
                }
                if (callback != null) {
                    callback.onOrderResult(false, null);
                }
            }

            @Override
            public void requestFinished(ApiRequest request) {
                if (request.getResult() != null) {
                    ChatOrderModel model = (ChatOrderModel) request.getResult();
                    if (callback != null) {
                        callback.onOrderResult(true, model);
                    }
                } else if (callback != null) {
                    callback.onOrderResult(false, null);
                }
            }
        }).execute(1);
    }

    /**
     * Fills the anchor profile part of the row, then the item's action part by type, then the
     * voice button and the content click. When anchorInfo or the item is null it returns before
     * touching any view, so a recycled holder keeps whatever it showed before.
     */
    public void bindChatItem(ChatViewHolder viewHolder, ChatRuleModel item, int position, int totalItemCount) {

        if (anchorInfo == null || item == null) {
            return;
        }

        // Circle mode is set only when the activity is still alive, because the border color is
        // read from its resources.
        if (activityRef != null && activityRef.get() != null) {
            viewHolder.avatarImage.setCircleMode(true, ((Activity) activityRef.get()).getResources().getColor(R.color.A));
        }

        viewHolder.avatarImage.setImageUrl(anchorInfo.getPortrait());
        // Opens the anchor's page with type 1, but only while the activity still exists.
        viewHolder.avatarImage.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View view) {
                if ((activityRef != null) && activityRef.get() != null) {
                    IntentLauncher.startHostFlutterWithType((Activity) activityRef.get(), anchorInfo.getUserId(), anchorInfo.getUserName(), anchorInfo.getPortrait(), 1);
                }
            }
        });

        // Gender 1 and every other value use the same two drawables in swapped roles. Padding is
        // set again after each setBackgroundResource because setting a background drawable can
        // replace the view's padding.
        if (anchorInfo.getGender() == 1) {
            viewHolder.tagContainer.setBackgroundResource(R.drawable.g2);
            viewHolder.tagContainer.setPadding(largePaddingPx, 0, largePaddingPx, 0);
            viewHolder.genderIcon.setImageResource(R.drawable.p0);
            viewHolder.locationText.setBackgroundResource(R.drawable.l2);
            viewHolder.locationText.setPadding(smallPaddingPx, 0, smallPaddingPx, 0);
            viewHolder.tagText.setBackgroundResource(R.drawable.g2);
            viewHolder.tagText.setPadding(smallPaddingPx, 0, smallPaddingPx, 0);
        } else {
            viewHolder.tagContainer.setBackgroundResource(R.drawable.l2);
            viewHolder.tagContainer.setPadding(largePaddingPx, 0, largePaddingPx, 0);
            viewHolder.genderIcon.setImageResource(R.drawable.n0);
            viewHolder.locationText.setBackgroundResource(R.drawable.g2);
            viewHolder.locationText.setPadding(smallPaddingPx, 0, smallPaddingPx, 0);
            viewHolder.tagText.setBackgroundResource(R.drawable.l2);
            viewHolder.tagText.setPadding(smallPaddingPx, 0, smallPaddingPx, 0);
        }

        // An age of zero or less hides the age view instead of showing "0".
        if (anchorInfo.getAge() <= 0) {
            viewHolder.ageText.setVisibility(View.GONE);
        } else {
            viewHolder.ageText.setText("" + anchorInfo.getAge());
        }

        viewHolder.nameText.setText(anchorInfo.getUserName());

        if (StringUtils.isNotEmpty(anchorInfo.getDescription())) {
            viewHolder.descriptionText.setText(anchorInfo.getDescription());
        } else {
            // The index is the current time in milliseconds modulo 3. For example, 1000 ms gives
            // 1000 % 3 = 1, which picks R.string.U0, so the text can change each time the row is
            // rebound.
            viewHolder.descriptionText.setText(defaultDescriptions[(int)(System.currentTimeMillis() % defaultDescriptions.length)]);
        }

        // A location longer than 6 characters takes the space of the tag, which is then hidden;
        // with no location, locationLength stays 0.
        boolean shouldTagShow = true;
        int locationLength = 0;
        if (StringUtils.isNotEmpty(anchorInfo.getLocation())) {
            viewHolder.locationText.setText(anchorInfo.getLocation() + "");
            locationLength = anchorInfo.getLocation().length();
            if (locationLength > 6) {
                shouldTagShow = false;
            }
        } else {
            viewHolder.locationText.setVisibility(View.GONE);
        }

        // The tag appears only when tag1 is non-empty, so tag2 and tag3 are considered only as
        // replacements for a tag1 that does not fit.
        if (!StringUtils.isNotEmpty(anchorInfo.getTag1()) || !shouldTagShow) {
            viewHolder.tagText.setVisibility(View.GONE);
        }else{
            int tag1Len = 0, tag2Len = 0, tag3Len = 0;
            if (StringUtils.isNotEmpty(anchorInfo.getTag1())) {
                tag1Len = anchorInfo.getTag1().length();
            }
            if (StringUtils.isNotEmpty(anchorInfo.getTag2())) {
                tag2Len = anchorInfo.getTag2().length();
            }
            if (StringUtils.isNotEmpty(anchorInfo.getTag3())) {
                tag3Len = anchorInfo.getTag3().length();
            }

            // The first tag of 1 to 4 characters whose length plus the location length is at most
            // 7 wins; failing that, tag1 is cut to 4 characters if the location is 3 or shorter.
            // Example: location of 4, tag1 of 5 and tag2 of 3 skips tag1 (over 4) and shows tag2
            // (3 + 4 = 7).
            if (tag1Len > 0 && tag1Len <= 4 && (tag1Len + locationLength) <= 7) {
                viewHolder.tagText.setText(anchorInfo.getTag1());
            } else if (tag2Len > 0 && tag2Len <= 4 && (tag2Len + locationLength) <= 7) {
                viewHolder.tagText.setText(anchorInfo.getTag2());
            } else if (tag3Len > 0 && tag3Len <= 4 && (tag3Len + locationLength) <= 7) {
                viewHolder.tagText.setText(anchorInfo.getTag3());
            }else if (tag1Len > 4 && (4 + locationLength) <= 7) {
                // Example: location of 3 and a tag1 of 6 characters with no fitting tag2 or tag3
                // shows the first 4 characters of tag1, since 4 + 3 = 7.
                viewHolder.tagText.setText(anchorInfo.getTag1().substring(0, 4));
            } else {
                viewHolder.tagText.setVisibility(View.GONE);
            }
        }

        // Type 0 shows the price followed by the hk suffix when it is above zero, or the Wj text
        // when it is not, and sends the bid without a confirmation dialog.
        if (item.getType() == 0) {
            // 设置按钮
            String priceString = ((Activity) activityRef.get()).getString(R.string.Wj);
            if (item.getPrice() > 0) {
                priceString = item.getPrice() + ((Activity) activityRef.get()).getString(R.string.hk);
            }
            viewHolder.actionTypeText.setText(R.string.ok);
            viewHolder.actionButton.setText(R.string.xj);
            viewHolder.priceText.setText(priceString);
            viewHolder.actionButton.setOnClickListener(new OnNoMultiClickListener() {
                @Override
                public void onNoMultiClick(View view) {
                    // An anchor user id of 0 makes the button do nothing, here and in the 8, 9 and
                    // 10 branches.
                    if ((anchorInfo == null) || (anchorInfo.getUserId() == 0)) {
                        return;
                    }
                    DebugLogger.logEvent("im_chat_anchor_synch");
                    requestChatBid(anchorInfo.getUserId(), item.getPrice() > 0 ? 3 : 4, item.getPrice());
                }
            });
        } else if (item.getType() == 8) {
            // 设置按钮

            viewHolder.actionButton.setText(R.string.vk);

            // Types 8, 9 and 10 share one pattern: the price followed by the hk suffix, or the gi
            // text when the price is zero or less; then a confirmation dialog whose OK sends
            // requestChatByTime with the same type.
            String priceString = ((Activity) activityRef.get()).getString(R.string.gi);
            if (item.getPrice() > 0) {
                priceString = item.getPrice() + ((Activity) activityRef.get()).getString(R.string.hk);
            }

            viewHolder.actionTypeText.setText(R.string.qi);
            viewHolder.priceText.setText(priceString);

            viewHolder.actionButton.setOnClickListener(new OnNoMultiClickListener() {
                @Override
                public void onNoMultiClick(View view) {
                    if ((anchorInfo == null) || (anchorInfo.getUserId() == 0)) {
                        return;
                    }

                    // The integer price is formatted into the Xn resource string, which therefore
                    // needs one integer placeholder; the same holds for mn and I3 below.
                    String message = String.format(((Activity) activityRef.get()).getString(R.string.Xn), item.getPrice());
                    DialogHelper.showConfirmDialog((Context) activityRef.get(), message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DebugLogger.logEvent("im_chat_anchor_voice");
                            requestChatByTime(anchorInfo.getUserId(), 8, item.getPrice());
                        }
                    });
                }
            });
        } else if (item.getType() == 9) {
            // 设置按钮
            viewHolder.actionButton.setText(R.string.zi);

            String priceString = ((Activity) activityRef.get()).getString(R.string.gi);
            if (item.getPrice() > 0) {
                priceString = item.getPrice() + ((Activity) activityRef.get()).getString(R.string.hk);
            }

            viewHolder.actionTypeText.setText(R.string.Ji);
            viewHolder.priceText.setText(priceString);

            viewHolder.actionButton.setOnClickListener(new OnNoMultiClickListener() {
                @Override
                public void onNoMultiClick(View view) {
                    if ((anchorInfo == null) || (anchorInfo.getUserId() == 0)) {
                        return;
                    }

                    String message = String.format(((Activity) activityRef.get()).getString(R.string.mn), item.getPrice());
                    DialogHelper.showConfirmDialog((Context) activityRef.get(), message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DebugLogger.logEvent("im_chat_anchor_video");
                            requestChatByTime(anchorInfo.getUserId(), 9, item.getPrice());
                        }
                    });
                }
            });

        } else if (item.getType() == 10) {
            // 设置按钮
            viewHolder.actionButton.setText(R.string.Si);

            String priceString = ((Activity) activityRef.get()).getString(R.string.gi);
            if (item.getPrice() > 0) {
                priceString = item.getPrice() + ((Activity) activityRef.get()).getString(R.string.hk);
            }

            viewHolder.actionTypeText.setText(R.string.bj);
            viewHolder.priceText.setText(priceString);

            viewHolder.actionButton.setOnClickListener(new OnNoMultiClickListener() {
                @Override
                public void onNoMultiClick(View view) {
                    if ((anchorInfo == null) || (anchorInfo.getUserId() == 0)) {
                        return;
                    }

                    String message = String.format(((Activity) activityRef.get()).getString(R.string.I3), item.getPrice());
                    DialogHelper.showConfirmDialog((Context) activityRef.get(), message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DebugLogger.logEvent("im_chat_anchor_cinema");
                            requestChatByTime(anchorInfo.getUserId(), 10, item.getPrice());
                        }
                    });
                }
            });

        } else {
            // Shows the price per block of time. Example: price 30 and duration 10 give "30" + dj
            // + "/" + "10" + ej.
            String priceString = item.getPrice() + ((Activity) activityRef.get()).getString(R.string.dj) + "/" + item.getDuration() + ((Activity) activityRef.get()).getString(R.string.ej);
            viewHolder.priceText.setText(priceString);

            // 设置按钮
            viewHolder.actionButton.setText(R.string.fj);
            viewHolder.actionButton.setOnClickListener(new OnNoMultiClickListener() {
                @Override
                public void onNoMultiClick(View view) {

                    // Type, duration and price are read again at click time and captured for the
                    // dialog callbacks.
                    final int type = item.getType();
                    final int duration = item.getDuration();
                    final int price = item.getPrice();

                    String titleString = ((Activity) activityRef.get()).getString(R.string.gj) + ((Activity) activityRef.get()).getString(ChatTypeLabels.getLabelRes(type));

                    MultiTabDialog dialog = new MultiTabDialog((Context) activityRef.get());
                    dialog.setTitle(titleString);
                    final String timeString = ((Activity) activityRef.get()).getString(R.string.ej);
                    // Tab n offers n times the base duration. Example: a duration of 10 gives tabs
                    // of 10, 20 and 30 followed by the ej text.
                    dialog.setTabText(1, duration + timeString);
                    dialog.setTabText(2,  duration * 2 + timeString);
                    dialog.setTabText(3, duration * 3 + timeString);

                    // Only tab 1's price is set up front; selecting a tab replaces the price text
                    // with the tab index times the base price, so price 30 on tab 3 shows 90.
                    dialog.setTabPrice(1, price + ((Activity) activityRef.get()).getString(R.string.dj));
                    dialog.setCanceledOnTouchOutside(false);

                    dialog.setOnTabSelectListener(new MultiTabDialog.TabSelectListener() {
                        @Override
                        public void onTabSelected(int selectedIndex) {
                            dialog.setPriceText(selectedIndex * price + ((Activity) activityRef.get()).getString(R.string.dj));
                        }
                    });

                    dialog.setPositiveButton(R.string.ij, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // The selected tab number is used as a multiplier, so it must run 1 to
                            // 3 like the tab labels. Example: tab 2 with duration 10 and price 30
                            // orders 20 units of time for 60.
                            int selectIndex = dialog.getSelectedTab();
                            payChatOrder(anchorInfo.getUserId(), anchorInfo.getAnchorId(), type, duration * selectIndex, price * selectIndex, new ChatOrderCallback() {
                                @Override
                                public void onOrderResult(boolean success, ChatOrderModel model) {
                                    Logger.log("tracer.....onChatOrder: " + success + "....model: " + model + " ...item: " + selectIndex);
                                    // Only a successful order with a model is cached in
                                    // ChatOrderCache and reported to the listener with mode 1;
                                    // failures add nothing here beyond what payChatOrder already
                                    // showed.
                                    if (success && model != null) {
                                        ChatOrderCache.addOrder(model);
                                        if (listener != null) {
                                            listener.onChatOrder(1, model);
                                        }
                                    }
                                }
                            });
                        }

                    });

                    dialog.setNegativeButton(R.string.j0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
            });

            // 设置聊天内容
            if (StringUtils.isNotEmpty(item.getRemark())) {
                // A non-empty remark replaces the description set above, whether that came from
                // the anchor or from the time-based fallback.
                viewHolder.descriptionText.setText(item.getRemark());
            }

            // Only types 1 to 6 get a label here; any other type leaves actionTypeText as the
            // holder last had it.
            if (item.getType() == 1) {
                viewHolder.actionTypeText.setText(R.string.ok);
            } else if (item.getType() == 2) {
                viewHolder.actionTypeText.setText(R.string.jj);
            } else if (item.getType() == 3) {
                viewHolder.actionTypeText.setText(R.string.kj);
            } else if (item.getType() == 4) {
                viewHolder.actionTypeText.setText(R.string.lj);
            } else if (item.getType() == 5) {
                viewHolder.actionTypeText.setText(R.string.mj);
            } else if (item.getType() == 6) {
                viewHolder.actionTypeText.setText(R.string.nj);
            }
        }

        // 设置语音
        if (StringUtils.isEmpty(anchorInfo.getVoiceUrl())) {
            // Without a voice URL the whole voice area is hidden; otherwise it is shown again,
            // which matters for recycled holders.
            viewHolder.voiceLayout.setVisibility(View.GONE);
        } else {
            viewHolder.voiceLayout.setVisibility(View.VISIBLE);
            viewHolder.voiceLayout.setOnClickListener(new OnNoMultiClickListener() {
                @Override
                public void onNoMultiClick(View view) {
                    // Each click flips the shared flag and the icon, then calls playUrlVoice. When
                    // playback ends, the callback clears the flag and resets this holder's icon on
                    // the UI thread.
                    voicePlaying = !voicePlaying;
                    viewHolder.voiceIcon.setImageResource(voicePlaying ? R.mipmap.m : R.mipmap.l);
                    VoicePlayer.getInstance().playUrlVoice(anchorInfo.getVoiceUrl(), new VoicePlayer.VoiceState() {
                        @Override
                        public void onPlayEnd() {
                            UiUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    voicePlaying = false;
                                    viewHolder.voiceIcon.setImageResource(R.mipmap.l);
                                }
                            });
                        }
                    });
                }
            });
        }

        // 设置点击回调
        viewHolder.contentLayout.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View view) {
                // A content click only asks the listener to refresh; no request starts here.
                if (anchorInfo == null) {
                    return;
                }
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });
    }

    @Override
    public ChatViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout regardless of viewType.
        return new ChatViewHolder(ViewInflater.inflate(parent, R.layout.E2));
    }

    /**
     * 主播信息列表项
     */
    static class ChatViewHolder extends RecyclerView.ViewHolder {

        public boolean selected = false;
        public RelativeLayout contentLayout;
        public RelativeLayout headerLayout;

        public LinearLayout tagContainer;
        public WebImageView avatarImage;
        public TextView ageText;
        public TextView nameText;
        public ImageView genderIcon;
        public TextView locationText;
        public TextView tagText;
        public TextView descriptionText;
        public TextView actionButton;
        public TextView priceText;
        public TextView actionTypeText;
        public RelativeLayout voiceLayout;
        public ImageView voiceIcon;

        /**
         * 构造方法
         */
        public ChatViewHolder(View view) {
            // Looks up all child views once per holder so that binding can reuse them; the layout
            // must contain every one of these ids.
            super(view);
            contentLayout = view.findViewById(R.id.m8);
            headerLayout = view.findViewById(R.id.X8);
            tagContainer = view.findViewById(R.id.d9);
            avatarImage = view.findViewById((R.id.c9));
            // Caps the avatar's decoded bitmap at 60 dp in pixels.
            avatarImage.setMaxBitmapSize(UiUtils.dpToPx(60));
            nameText = view.findViewById(R.id.e9);
            genderIcon = view.findViewById(R.id.g9);
            ageText = view.findViewById(R.id.Y8);
            locationText = view.findViewById(R.id.i9);
            tagText = view.findViewById(R.id.j9);
            descriptionText = view.findViewById(R.id.k9);
            actionButton = view.findViewById(R.id.a9);
            priceText = view.findViewById(R.id.b9);
            actionTypeText = view.findViewById(R.id.Z8);
            voiceLayout = view.findViewById(R.id.h9);
            voiceIcon = view.findViewById(R.id.f9);
        }
    }

    /**
     * onChatOrder is called after a successful paid order, always with mode 1 from this adapter;
     * onRefresh is called when a row's content area is clicked.
     */
    public interface ChatActionListener {
        void onChatOrder(int mode, ChatOrderModel model);
        void onRefresh();
    }

    /**
     * Receives success together with the order model; on failure the model is null.
     */
    interface ChatOrderCallback {
        void onOrderResult(boolean success, ChatOrderModel chatOrder);
    }
}
