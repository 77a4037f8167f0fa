package com.elnovio.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.baseflutter.FlutterBasicManager;
import com.elnovio.interact.model.SocialContact;
import com.elnovio.synchwall.model.SSAnchorInfoModel;
import com.elnovio.webview.ApiRequest;
import com.elnovio.webview.SessionHelper;
import com.ivideo.security.SecurityUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.util.IntentLauncher;
import app.util.PrefsStore;
import app.util.StringUtils;
import crypto.AesCrypto;
import logging.Logger;
import util.UiUtils;

/**
 * The logged-in user: who it is (kept across restarts next to the session cookie), its rights
 * (VIP, anchor, quota, verification), the screen in front, the network state, and the calls that
 * log in, register, refresh and log out.
 */
public class SessionManager {

    public enum SessionStatus {
        LOGIN, LOGOUT
    }

    public enum NetStatus {
        WIFI, CELLULAR, OFFLINE
    }

    /** Sent whenever the user logs in or out; MainActivity re-initialises IM on it. */
    public static final String ACTION_SESSION_CHANGED = "broadcast_action_session_changed_ivideo";

    private static final String PREF_USER = "session_user";
    private static final String PREF_LAST_LOGIN_NAME = "last_login_name";
    /** The platform code the server expects in "os": 2 is Android, as "client" 2 elsewhere. */
    private static final int OS_ANDROID = 2;

    private static SessionManager instance;

    private SocialContact currentUser;
    private JSONObject userJson;
    private SSAnchorInfoModel anchorInfo;
    private WeakReference<Activity> currentActivity;
    private NetStatus netStatus = NetStatus.WIFI;

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
            instance.restore();
        }
        return instance;
    }

    private void restore() {
        String saved = PrefsStore.getString(PREF_USER);
        if (StringUtils.isNotEmpty(saved) && StringUtils.isNotEmpty(SessionHelper.getCookie())) {
            try {
                applyUser(JSON.parseObject(saved));
            } catch (Exception e) {
                Logger.error("session: saved user unreadable %s", e);
            }
        }
    }

    private void applyUser(JSONObject json) {
        userJson = json;
        currentUser = json == null ? null : JSON.parseObject(json.toJSONString(), SocialContact.class);
    }

    // ---- who is logged in ----

    public boolean isLoggedIn() {
        return currentUser != null && StringUtils.isNotEmpty(SessionHelper.getCookie());
    }

    /** Logged in; otherwise, when prompt, the login screen opens. */
    public boolean isLoggedInOrPrompt(boolean prompt) {
        if (isLoggedIn()) {
            return true;
        }
        if (prompt) {
            IntentLauncher.startLogin();
        }
        return false;
    }

    public SessionStatus getSessionStatus() {
        return isLoggedIn() ? SessionStatus.LOGIN : SessionStatus.LOGOUT;
    }

    /** True once a user has logged in on this device (the policy was accepted then). */
    public boolean isAuthenticated() {
        return StringUtils.isNotEmpty(getLastLoginName());
    }

    public String getLastLoginName() {
        return PrefsStore.getString(PREF_LAST_LOGIN_NAME, "");
    }

    public SocialContact getCurrentUser() {
        return currentUser;
    }

    public SocialContact getContact() { return currentUser; }
    public SocialContact getSocialContact() { return currentUser; }
    public SocialContact getDecryptedUser() { return currentUser; }

    public long getUserId() {
        return currentUser == null ? 0L : currentUser.getUserId();
    }

    public long getCurrentUserId() { return getUserId(); }

    // ---- rights ----

    public boolean isVip() {
        return currentUser != null && currentUser.getVip() > 0;
    }

    public static void setAnchorInfo(SSAnchorInfoModel model) {
        getInstance().anchorInfo = model;
    }

    public int getAnchorType() {
        if (anchorInfo != null) {
            return anchorInfo.getAnchorType();
        }
        return userJson == null ? 0 : userJson.getIntValue("anchor_type");
    }

    /** The anchor's gender (1 male, 2 female); the user's own when no anchor card is known. */
    public int getAnchorGender() {
        if (anchorInfo != null && anchorInfo.getGender() > 0) {
            return anchorInfo.getGender();
        }
        return currentUser == null ? 0 : currentUser.getSex();
    }

    public long getAnchorId() {
        if (anchorInfo != null && anchorInfo.getAnchorId() > 0) {
            return anchorInfo.getAnchorId();
        }
        return getUserId();
    }

    /** A merchant account (user_type 2). */
    public boolean isMerchant() {
        return currentUser != null && currentUser.getUser_type() == 2;
    }

    public int getPrivilegeLevel() {
        return userJson == null ? 0 : userJson.getIntValue("privilege_level");
    }

    public int getReservedValue() {
        return OS_ANDROID;
    }

    /** Free uses left (or VIP): screen sharing and room invites need one. */
    public boolean isQuotaAvailable() {
        return isVip() || (userJson != null && userJson.getIntValue("quota") > 0);
    }

    /** Callers treat true as "may still invite": the same quota check. */
    public boolean isRegistrationExpired() {
        return isQuotaAvailable();
    }

    /** Account state 0 is normal; others are restricted (unpaid, frozen). */
    public boolean isAccountNormal() {
        return userJson != null && userJson.getIntValue("account_status") == 0;
    }

    public boolean isIdCardVerified() {
        return currentUser != null && "t".equals(currentUser.getIs_identify_idcard());
    }

    /** 18 or older by the birthday (yyyy-MM-dd) on the account. */
    public boolean isAdult() {
        if (currentUser == null || StringUtils.isEmpty(currentUser.getBirthday())) {
            return false;
        }
        try {
            Date birth = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(currentUser.getBirthday());
            Calendar adult = Calendar.getInstance();
            adult.setTime(birth);
            adult.add(Calendar.YEAR, 18);
            return !adult.after(Calendar.getInstance());
        } catch (Exception e) {
            return false;
        }
    }

    // ---- the screen in front and the network ----

    public void setActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public void clearActivity() {
        currentActivity = null;
    }

    public Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    public void onNetStatusChanged(NetStatus status) {
        netStatus = status;
    }

    public NetStatus getNetStatus() {
        return netStatus;
    }

    public boolean isOnWifi() {
        return netStatus == NetStatus.WIFI;
    }

    // ---- server calls ----

    private static String encrypt(String text) {
        return AesCrypto.encrypt(text, SecurityUtils.getBaseKey());
    }

    private void loginRequest(String path, final String loginName, ApiRequest request, final SessionHelper.BooleanCallback callback) {
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFinished(ApiRequest r) {
                JSONObject user = r.getResponseJson();
                if (user == null || user.getLongValue("id") <= 0) {
                    finish(callback, false);
                    return;
                }
                onLoggedIn(user, loginName);
                finish(callback, true);
            }

            @Override
            public void requestFailed(ApiRequest r, int code, String msg) {
                Logger.info("session: %s failed %d %s", path, code, msg);
                if (StringUtils.isNotEmpty(msg)) {
                    UiUtils.showToast(msg);
                }
                finish(callback, false);
            }
        });
        request.send(1);
    }

    private static void finish(SessionHelper.BooleanCallback callback, boolean success) {
        if (callback != null) {
            callback.onResult(success);
        }
    }

    private void onLoggedIn(JSONObject user, String loginName) {
        applyUser(user);
        PrefsStore.putString(PREF_USER, user.toJSONString());
        String name = StringUtils.isNotEmpty(loginName) ? loginName : user.getString("telephone");
        if (StringUtils.isEmpty(name)) {
            name = String.valueOf(getUserId());
        }
        PrefsStore.putString(PREF_LAST_LOGIN_NAME, name);
        FlutterBasicManager.getManager().onLogin(String.valueOf(getUserId()));
        notifySessionChanged();
    }

    private void notifySessionChanged() {
        Context context = UiUtils.getContext();
        if (context != null) {
            context.sendBroadcast(new Intent(ACTION_SESSION_CHANGED).setPackage(context.getPackageName()));
        }
    }

    public void loginByPassword(String telephone, String password, SessionHelper.BooleanCallback callback) {
        loginByPasswordWithFlag(telephone, password, false, callback);
    }

    /** remember: the server keeps the session longer. */
    public void loginByPasswordWithFlag(String telephone, String password, boolean remember, SessionHelper.BooleanCallback callback) {
        ApiRequest request = new ApiRequest("api/user/login");
        request.addParam("telephone", telephone);
        request.addParam("password", encrypt(password));
        request.addParam("remember", remember ? 1 : 0);
        loginRequest("login", telephone, request, callback);
    }

    public void loginByPhoneCode(String telephone, String code, SessionHelper.BooleanCallback callback) {
        ApiRequest request = new ApiRequest("api/user/login_by_code");
        request.addParam("telephone", telephone);
        request.addParam("code", code);
        loginRequest("login_by_code", telephone, request, callback);
    }

    /** A one-tap login token (and its two extras) from the carrier's verification screen. */
    public void loginByOauth(String token, String extra, String secondExtra, SessionHelper.BooleanCallback callback) {
        ApiRequest request = new ApiRequest("api/user/login_by_token");
        request.addParam("token", token);
        request.addParam("dmxy", extra);
        request.addParam("nkss", secondExtra);
        loginRequest("login_by_token", null, request, callback);
    }

    /**
     * Creates the account of a telephone verified before (send_code_before_register_vs,
     * verify_code_before_register) and logs it in.
     */
    public void register(int gender, String password, String birthday, String referralCode, String telephone,
                         String nickname, SessionHelper.BooleanCallback callback) {
        ApiRequest request = new ApiRequest("api/user/register");
        request.addParam("sex", gender);
        request.addParam("password", encrypt(password));
        request.addParam("birthday", birthday);
        request.addParam("invite_code", referralCode);
        request.addParam("telephone", telephone);
        request.addParam("nickname", nickname);
        loginRequest("register", telephone, request, callback);
    }

    /** Reloads the user from the server; false when not logged in or the call fails. */
    public static void refreshUserInfo(final SessionHelper.BooleanCallback callback) {
        final SessionManager session = getInstance();
        if (!session.isLoggedIn()) {
            finish(callback, false);
            return;
        }
        new ApiRequest("api/user/get_user_info").setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFinished(ApiRequest r) {
                JSONObject user = r.getResponseJson();
                if (user == null || user.getLongValue("id") != session.getUserId()) {
                    finish(callback, false);
                    return;
                }
                session.applyUser(user);
                PrefsStore.putString(PREF_USER, user.toJSONString());
                finish(callback, true);
            }

            @Override
            public void requestFailed(ApiRequest r, int code, String msg) {
                finish(callback, false);
            }
        }).send(0);
    }

    /** Ends the session on the server; the local state goes with clearLoginState. */
    public void logout(final SessionHelper.BooleanCallback callback) {
        if (StringUtils.isEmpty(SessionHelper.getCookie())) {
            finish(callback, true);
            return;
        }
        ApiRequest request = new ApiRequest("api/user/logout");
        // The cookie may be cleared before the request leaves (clearLoginState right after).
        request.addParam("session", SessionHelper.getCookie());
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFinished(ApiRequest r) {
                finish(callback, true);
            }

            @Override
            public void requestFailed(ApiRequest r, int code, String msg) {
                finish(callback, false);
            }
        });
        request.send(1);
    }

    /** Forgets the user and the cookies here (after a logout, or when logged in elsewhere). */
    public void clearLoginState() {
        boolean was = currentUser != null;
        currentUser = null;
        userJson = null;
        anchorInfo = null;
        PrefsStore.remove(PREF_USER);
        SessionHelper.clearSession();
        if (was) {
            FlutterBasicManager.getManager().onLogout();
            notifySessionChanged();
        }
    }
}
