package com.elnovio.baseflutter;

import com.elnovio.data.SimpleUser;
import com.elnovio.im.chat.ManagerConversation;
import com.elnovio.im.chat.VideoCallManager;
import com.elnovio.synchwall.model.SSWallRuleModel;
import com.elnovio.webview.ApiRequest;

import app.util.StringUtils;
import util.UiUtils;

/**
 * Callback for a charged call request. It keeps the peer's id, avatar, name and call type so it
 * can start the call once the request succeeds.
 */
class BasicFlutterActivity$54 implements ApiRequest.RequestCallback {
    final BasicFlutterActivity activity;
    final long userId;
    final String avatar;
    final String username;
    final int type;

    BasicFlutterActivity$54(final BasicFlutterActivity activity, long userId, final String avatar, final String username, final int type) {
        this.activity = activity;
        this.userId = userId;
        this.avatar = avatar;
        this.username = username;
        this.type = type;
    }

    @Override
    public void requestFailed(final ApiRequest apiRequest, final int n, final String s) {
        // Code 8304 opens the charge dialog instead of toasting the server message.
        if (n == 8304) {
            UiUtils.runOnUiThread(new BasicFlutterActivity$54$1(this));
            return;
        }
        UiUtils.showToast(s);
    }

    @Override
    public void requestFinished(final ApiRequest apiRequest) {
        if (apiRequest.getData() != null) {
            final String value = apiRequest.getData().getString("history_id");
            final SSWallRuleModel ssWallRuleModel = apiRequest.getData().getObject("synch_rule", SSWallRuleModel.class);
            // Both history_id and synch_rule must be present. If either is missing, nothing
            // happens and no call starts.
            if (StringUtils.isNotEmpty(value) && ssWallRuleModel != null) {
                final SimpleUser simpleUser = new SimpleUser();
                simpleUser.setUserId(userId);
                simpleUser.setAvatarUrl(avatar);
                simpleUser.setUserName(username);
                // Charge info is recorded before the call is posted, so it is already set when the
                // call starts.
                VideoCallManager.setChargeCallInfo(true, type, value, simpleUser, ssWallRuleModel);
                ManagerConversation.getInstance().initNewChargeConv(userId, avatar, username);
                // Start the call matching the requested type: 8 voice, 9 video, 10 cinema
                UiUtils.runOnUiThread(() -> {
                    if (type == 8) {
                        activity.startVoiceCallFunction(userId, true);
                        return;
                    }
                    if (type == 9) {
                        activity.startVideoCallFunction(userId, true);
                        return;
                    }
                    // Any other type starts no call, although the charge info has already been
                    // set.
                    if (type == 10) {
                        activity.startCinemaCallFunction(userId);
                    }
                });
            }
        }
    }
}
