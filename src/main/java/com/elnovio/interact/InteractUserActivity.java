/*
 * Shows a user's profile, which may be the signed-in user's own, and offers actions that depend on
 * how that user relates to the viewer. onCreate reads the target id and entry source from the
 * intent and binds the views. loadUserInfo then takes either the session's current user or a
 * server reply and sets the shared fields friendType and contact. refreshViews reads only those
 * two fields to show rows and text, and both loading paths post it to the UI thread. Click
 * handlers start chat, group choice, remark editing or deletion. Deletion reloads the profile, and
 * the group picked in the returned activity result drives the add-friend message.
 */
package com.elnovio.interact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.baseflutter.BasicFlutterActivity;
import com.elnovio.basic.BasicActivity;
import com.elnovio.customview.WebImageView;
import com.elnovio.im.chat.BaseUser;
import com.elnovio.im.chat.ImUtils;
import com.elnovio.im.chat.ManagerContact;
import com.elnovio.im.chat.ManagerConversation;
import com.elnovio.im.chat.SlothChat;
import com.elnovio.im.table.Contact;
import com.elnovio.interact.model.SocialContact;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.webview.SessionHelper;
import com.elnovio.webview.ApiRequest;

import java.util.HashMap;

import app.util.IntentLauncher;
import app.util.StringUtils;
import app.util.VideoLog;
import app.util.ToastUtils;
import util.UiUtils;

// Profile screen for a user.
//
// It resolves friendship state from the remote profile and ManagerContact,
// then lets the user chat, add friends, change remarks, or delete a friend.
public class InteractUserActivity extends BasicActivity implements View.OnClickListener {

    private RelativeLayout contentLayout;
    private RelativeLayout locationLayout;
    private RelativeLayout chatLayout;
    private RelativeLayout addFriendLayout;
    private RelativeLayout remarkLayout;
    private RelativeLayout friendActionLayout;
    private RelativeLayout deleteFriendLayout;
    private TextView nameText;
    private TextView nicknameText;
    private TextView locationText;
    private WebImageView avatarImage;
    private ImageView sexIcon;

    /**
     * Stays 0 when the intent has no user_id extra, and loadUserInfo treats 0 as the viewer's own
     * profile.
     */
    private long userId = 0;
    private String fromCircleId;
    private int fromType = 0;
    /**
     * The profile on screen. It is null until loadUserInfo fills it from the session or the server
     * reply, and refreshViews, onClick and onActivityResult all read it.
     */
    private SocialContact contact;

    //用户跟自己的关系
    private enum FriendType {
        SELF,
        Friend,
        Stranger,
    }
    /**
     * Starts as Friend until loadUserInfo sets the real relation. refreshViews switches on it to
     * decide which action rows are visible.
     */
    private FriendType friendType = FriendType.Friend;


    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Profile screens can open from different entry points; keep the
        // source circle id and type.
        Intent intent = getIntent();
        // A missing extra yields 0, which sends loadUserInfo down the own-profile path.
        userId = intent.getLongExtra("user_id", 0);
        fromCircleId = intent.getStringExtra("from_circle_id");
        fromType = intent.getIntExtra("from_type", 0);

        initViews();
        loadUserInfo(this.getApplicationContext());
    }

    @Override
    protected int myLayoutId() {

        return R.layout.v0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 100 carries the chosen groupId; send an add-friend
        // message for this user with it.
        if (resultCode == 100 && data !=null){

            // A missing extra gives groupId 0, and the add-friend message is still sent with that
            // value.
            long groupId = data.getLongExtra("groupId",0);
            VideoLog.debug("result intent groupId = %s", groupId);

            // If the profile never loaded, contact is null and no add-friend message is sent.
            SocialContact user = contact;
            if (user != null){
                ImUtils.sendAddFriendMsg(user.getUserId(), user.getHeadIcon(), user.getNickname(), groupId, new SessionHelper.ResultCallback() {
                    @Override
                    public void onResult(boolean isSuccess, Object result) {
                        if (result != null){
                            // The callback result is cast to an int code and only logged, so
                            // success or failure leaves the screen unchanged.
                            int code = (int)result;
                            VideoLog.warn("result code = %s",code);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Views are matched by identity against the fields bound in initViews, so a click on any
        // other view does nothing.
        if (v == chatLayout){

            // Opens the Flutter host screen with this user's id, nickname and avatar, taking the
            // nickname and avatar from contact as loadUserInfo filled it.
            Intent intent = new Intent(this, BasicFlutterActivity.class);
            intent.putExtra("entry", "entryForHost");
            intent.putExtra("id", userId);
            intent.putExtra("name", contact.getNickname());
            intent.putExtra("avatar", contact.getHeadIcon());
            intent.putExtra("anchor_type", 0);
            startActivity(intent);

        }else if (v == addFriendLayout){

            // The picker's answer comes back through onActivityResult, where result code 100 sends
            // the add-friend message with the chosen group.
            IntentLauncher.startChooseGroup(this);

        }else if (v == remarkLayout){
            modifyRemark();
        }else if (v == friendActionLayout){
            // Opens the IM chat by userId alone, whereas the chat row above also passes the name
            // and avatar.
            IntentLauncher.startImChat(this, userId);
        }else if (v == deleteFriendLayout){
            deleteFriend();
        }
    }

    /**
     * Binds the layout's views and registers this activity as the click listener for all five
     * action rows. refreshViews uses these fields, so this must run first, as onCreate does.
     */
    private void initViews(){

        contentLayout = findViewById(R.id.ys);
        locationLayout = findViewById(R.id.ns);

        chatLayout = findViewById(R.id.ss);
        addFriendLayout = findViewById(R.id.ts);
        remarkLayout = findViewById(R.id.rs);
        friendActionLayout = findViewById(R.id.vs);
        deleteFriendLayout = findViewById(R.id.qs);

        chatLayout.setOnClickListener(this);
        addFriendLayout.setOnClickListener(this);
        remarkLayout.setOnClickListener(this);
        friendActionLayout.setOnClickListener(this);
        deleteFriendLayout.setOnClickListener(this);

        nameText = findViewById( R.id.ws);
        nicknameText = findViewById(R.id.xs);
        locationText = findViewById(R.id.ms);
        avatarImage = findViewById(R.id.os);
        avatarImage.setDefaultDrawable(R.mipmap.h);
        avatarImage.setMaxBitmapSize(avatarImage.getLayoutParams().width);
        avatarImage.setCircleMode(true, getResources().getColor(R.color.M));
        sexIcon = findViewById(R.id.us);

    }

    /**
     * Applies friendType to the action rows and contact to the text and image views, so it has to
     * run on the UI thread. SELF hides every action row. Friend shows all of them except
     * add-friend, and Stranger shows only chat and add-friend. contentLayout is made visible in
     * all three cases.
     */
    private void refreshViews(){

        switch (friendType){
            case SELF: //该用户是自己
                chatLayout.setVisibility(View.GONE);
                addFriendLayout.setVisibility(View.GONE);
                remarkLayout.setVisibility(View.GONE);
                friendActionLayout.setVisibility(View.GONE);
                deleteFriendLayout.setVisibility(View.GONE);

                contentLayout.setVisibility(View.VISIBLE);

                break;
            case Friend: //跟自己是好友关系
                chatLayout.setVisibility(View.VISIBLE);
                addFriendLayout.setVisibility(View.GONE);
                remarkLayout.setVisibility(View.VISIBLE);
                friendActionLayout.setVisibility(View.VISIBLE);
                deleteFriendLayout.setVisibility(View.VISIBLE);

                contentLayout.setVisibility(View.VISIBLE);


                break;
            case Stranger: //不是好友
                chatLayout.setVisibility(View.VISIBLE);
                addFriendLayout.setVisibility(View.VISIBLE);
                remarkLayout.setVisibility(View.GONE);
                friendActionLayout.setVisibility(View.GONE);
                deleteFriendLayout.setVisibility(View.GONE);

                contentLayout.setVisibility(View.VISIBLE);


                break;
        }

        // A non-empty remark wins over the nickname for both the name and the title. loadUserInfo
        // sets the remark to the nickname for self and for strangers, so those two cases show the
        // nickname.
        if (contact != null){
            if (StringUtils.isEmpty(contact.getRemark())){
                nameText.setText(contact.getNickname());
                setTitle(contact.getNickname());
            }else{
                nameText.setText(contact.getRemark());
                setTitle(contact.getRemark());
            }
            nicknameText.setText(contact.getNickname());

            // The location row shows only when country and city are both non-empty and country is
            // not the literal text "null". For example, country "null" with any city hides the
            // row.
            if (StringUtils.isNotEmpty(contact.getCountry())
                    && StringUtils.isNotEmpty(contact.getCity())
                    && !"null".equals(contact.getCountry())){
                locationLayout.setVisibility(View.VISIBLE);
                locationText.setText(contact.getCountry() + " " + contact.getCity());
            }else{
                locationLayout.setVisibility(View.GONE);
            }

            avatarImage.setImageUrl(contact.getHeadIcon());
            // Sex 1 and 0 pick one of two icons, and any value above 1 hides the icon while
            // keeping its space. Negative values fall through to the second icon.
            if (contact.getSex()> 1){
                sexIcon.setVisibility(View.INVISIBLE);
            }else{
                sexIcon.setImageResource(contact.getSex() == 1?R.drawable.o0:R.drawable.m0);
            }

            // Fills the format string's placeholder with a word chosen by sex. Values 1 and 0 use
            // their own strings, and every other value keeps "TA".
            TextView praiseTextView = findViewById(R.id.ps);
            String content = getString(R.string.Dg);
            String sex = "TA";
            if (contact.getSex() == 1){
                sex = getString(R.string.A6);
            }else if(contact.getSex() == 0){
                sex = getString(R.string.B6);
            }

            praiseTextView.setText(String.format(content, sex));

        }
    }


    // --- Profile loading and mutation ---

    private void loadUserInfo(final Context context) {

        // Viewing your own profile is special-cased locally. Otherwise ask the
        // server for the target user and derive local relationship type.
        if (userId == 0 || userId == SessionManager.getInstance().getUserId()){
            // The own profile needs no request. The session user is shown with its remark set to
            // its nickname, so refreshViews titles it by nickname. If the session user is null,
            // contact stays null and only the action rows change.
            friendType = FriendType.SELF;
            contact = SessionManager.getInstance().getCurrentUser();
            if (contact != null){
                contact.setRemark(contact.getNickname());
            }
            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshViews();
                }
            });
        }else{

            // Asks the server for this user by id. The success path posts its view updates to the
            // UI thread rather than touching views directly.
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("id", userId);
            new ApiRequest("api/user/get_user_info", params).setCallback(
                    new ApiRequest.RequestCallback() {

                        @Override
                        public void requestFailed(ApiRequest req, int code,
                                                  String errMsg) {
                            // On failure friendType becomes Stranger and a toast is shown, but
                            // contact and the views are left as they were.
                            friendType = FriendType.Stranger;
                            UiUtils.showToast(R.string.qf, Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void requestFinished(ApiRequest req) {
                            final JSONObject userJson = req.getJson();
                            VideoLog.debug("userJson %s", userJson);
                            // A null JSON body leaves friendType and contact untouched.
                            if (userJson != null){
                                boolean isFriend;
                                // An id that matches the current user counts as a friend whatever
                                // the is_friend flag says.
                                if (userId == SessionManager.getInstance().getCurrentUser().getUserId()){
                                    isFriend = true;
                                }else{
                                    // fastjson's getBooleanValue returns false when is_friend is
                                    // absent, so the user is then treated as a Stranger.
                                    isFriend  = userJson.getBooleanValue("is_friend");
                                }

                                // The whole reply is reparsed into a SocialContact, which replaces
                                // any earlier contact.
                                contact = JSON.parseObject(userJson.toJSONString(),
                                        SocialContact.class);
                                if (isFriend){
                                    friendType = FriendType.Friend;
                                    // For friends, the local contact list's name overrides the
                                    // parsed remark when it is non-empty; otherwise the remark
                                    // from the reply stays.
                                    Contact user = ManagerContact.getInstance().getOneFriend(userId);
                                    if (user != null && StringUtils.isNotEmpty(user.gainName())){
                                        contact.setRemark(user.gainName());
                                    }
                                }else{
                                    friendType = FriendType.Stranger;
                                    //设置好remark
                                    contact.setRemark(contact.getNickname());

                                }

                                // Copied into a final local so the Runnable can capture it.
                                final boolean friend = isFriend;
                                UiUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (contact != null){
                                            // Passes the fresh avatar, nickname and friend flag to
                                            // the IM layer before the views are redrawn.
                                            ImUtils.updateContactAvatar(contact.getUserId(),contact.getHeadIcon(),
                                                    contact.getNickname(), friend);



                                            refreshViews();
                                        }


                                    }
                                });
                            }
                        }
                    }).execute();
        }
    }

    /**
     * On success the profile is reloaded from the server, which resets friendType and redraws the
     * rows. On failure nothing further happens here.
     */
    private void deleteFriend(){
        ImUtils.deleFriend(this, userId, new SessionHelper.BooleanCallback() {
            @Override
            public void onResult(boolean isSuccess) {
                if (isSuccess){
                    UiUtils.showToast(R.string.zg, Toast.LENGTH_SHORT);
                    loadUserInfo(InteractUserActivity.this.getApplicationContext());
                }

            }
        });
    }

    //修改好友备注
    private void modifyRemark(){

        // Looks up the local contact by userId. This local shadows the contact field, which is why
        // the code below writes InteractUserActivity.this.contact. Without a local contact a toast
        // is shown and no edit starts.
        final Contact contact = ManagerContact.getInstance().getOneContact(userId);
        if (contact == null){
            ToastUtils.show(R.string.ad);
            return;
        }

        ImUtils.modifyFriendRemark(this, contact, new SessionHelper.ResultCallback() {
            @Override
            public void onResult(boolean isSuccess, Object result) {
                if (isSuccess){
                    try{
                        // The result is cast to Contact. A failing cast is caught and reported
                        // with the same toast used for failure.
                        final Contact resultContact = (Contact)result;
                        if (resultContact != null){
                            // Broadcasts the conversation name change built for this user id
                            // before this screen is updated.
                            SlothChat.getInstance().sendBroadCast(ManagerConversation.getInstance()
                                    .gainNewConversationNameChange(resultContact.getUserId()));

                            UiUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The name, the title and the cached remark all take
                                    // gainDisplayName, so a later refreshViews shows the same
                                    // value.
                                    nameText.setText(resultContact.gainDisplayName());
                                    setTitle(resultContact.gainDisplayName());

                                    if (InteractUserActivity.this.contact != null){
                                        InteractUserActivity.this.contact.setRemark(resultContact.gainDisplayName());
                                    }
                                }
                            });
                        }
                    }catch (Exception e){
                        ToastUtils.show(R.string.ad);
                        e.printStackTrace();
                    }
                }else{
                    ToastUtils.show(R.string.ad);
                }

            }
        });
    }
}
