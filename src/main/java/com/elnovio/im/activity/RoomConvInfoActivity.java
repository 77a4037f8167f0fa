/*
 * Shows one chat-room conversation: its name, a composite avatar and a horizontal list of members.
 * The conversation arrives as JSON in the intent's "data" extra. onCreate parses it, wires the
 * rename, share and quit buttons to onClick, registers a room listener and then asks
 * ChatRoomManager for room info. The listener's reply fills MemberAdapter and rebuilds the avatar.
 * Every name or avatar change goes to the conversation object, ImDbOpera and the copy held by
 * ManagerConversation, and is then broadcast. A quit result deletes the conversation and finishes
 * the screen.
 */
package com.elnovio.im.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.elnovio.basic.BasicActivity;
import com.elnovio.customview.WebImageView;
import com.elnovio.im.chat.ChatConfig;
import com.elnovio.im.chat.ImDbOpera;
import com.elnovio.im.chat.ManagerConversation;
import com.elnovio.im.table.RoomConversation;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.room.model.ChatRoomModel;
import com.elnovio.room.model.RoomMemberModel;
import com.elnovio.webview.ApiRequest;

import app.dialog.InputDialog;
import app.dialog.ShareDialog;

import chatroom.ChatRoomListener;
import chatroom.ChatRoomManager;

import java.util.HashMap;

import app.util.DialogHelper;
import app.util.StringUtils;
import app.util.ToastUtils;
import util.UiUtils;

/**
 * the info of the room conversation.
 */
public class RoomConvInfoActivity extends BasicActivity implements View.OnClickListener {

    /**
     * the conversation of the room
     */
    private RoomConversation conversation;

    /**
     * holds the room's avatar.
     */
    private WebImageView avatar;

    /**
     * the text view of the room's name
     */
    private TextView nameText;

    /**
     * the list of the members of the room.
     */
    private RecyclerView membersList;

    /**
     * the adapter of user.
     */
    private MemberAdapter membersAdapter;

    /**
     * used to rename the room.
     */
    private View renameButton;

    /**
     * used to get the share link.
     */
    private View shareButton;

    /***
     * used to quit the room.
     */
    private View quitButton;

    /**
     * holds the information of a single room member.
     */
    class MemberViewHolder extends RecyclerView.ViewHolder {

        /**
         * holds the member's avatar.
         */
        public WebImageView avatar;

        /**
         * the name of the member.
         */
        public TextView nameText;

        /**
         * Looks up the name and avatar views in the inflated item and puts the avatar in circle
         * mode with a colour from resources. If the item layout lacks the avatar view,
         * findViewById returns null and setCircleMode throws NullPointerException.
         */
        public MemberViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = (TextView)itemView.findViewById(R.id.Jj);
            avatar = (WebImageView)itemView.findViewById(R.id.Ij);
            avatar.setCircleMode(true, RoomConvInfoActivity.this
                    .getBaseContext().getResources().getColor(R.color.B));
        }

    }

    /**
     * the adapter of the user.
     */
    class MemberAdapter extends RecyclerView.Adapter<MemberViewHolder> {

        /**
         * the members to display.
         */
        private RoomMemberModel[] members;

        @NonNull
        @Override
        public MemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches item views itself; attaching
            // here as well would fail when the holder is added.
            View view = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.a4, parent, false);
            return new MemberViewHolder(view);
        }

        /**
         * Replaces the array reference and redraws the whole list. Passing null empties the list,
         * because getItemCount then reports zero.
         */
        public void setMembers(RoomMemberModel[] members) {
            this.members = members;
            notifyDataSetChanged();
        }

        /**
         * bind the member to the corresponding holder.
         * @param viewHolder the holder to bind.
         * @param position the position of the member in the array.
         */
        public void bindMember(MemberViewHolder viewHolder, int position) {
            // RecyclerView only asks for positions below getItemCount, so the index stays in range
            // as long as the array is changed only through setMembers.
            RoomMemberModel member = members[position];
            viewHolder.avatar.setImageUrl(member.getHeadIcon());
            viewHolder.nameText.setText(member.getUserName());
        }

        @Override
        public int getItemCount() {
            // members stays null until the first room-info reply arrives, so the list starts
            // empty.
            return members == null ? 0 : members.length;
        }

        @Override
        public void onBindViewHolder(@NonNull MemberViewHolder holder, int position) {
            bindMember(holder, position);
        }
    }

    @Override
    protected int myLayoutId() {
        return R.layout.e0;
    }

    @Override
    public void onClick(View view) {
        // Clicks are matched by identity against the views stored in onCreate, so each button
        // field must be set before its listener can fire.
        if (view == renameButton) {
            DialogHelper.showConfirmDialog(this, R.string.Pd, false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The callback casts the dialog to InputDialog; any other dialog type would
                    // throw ClassCastException here.
                    InputDialog localSubConvDialog = (InputDialog) dialog;
                    String newName = localSubConvDialog.getText().toString().trim();
                    // The text is trimmed first, so a name made only of spaces counts as empty: it
                    // is rejected with a toast and nothing is stored.
                    if (StringUtils.isNotEmpty(newName)) {
                        conversation.setConvName(newName);
                        nameText.setText(newName);
                        // The order matters: the database row is updated and then the in-memory
                        // copy kept by ManagerConversation, and only then is the broadcast sent.
                        // Screens reacting to it therefore read the new name.
                        ImDbOpera.getInstance().updateRoomConv(conversation);
                        ManagerConversation.getInstance().getRoomConversation(
                                conversation.getConversationId()).setConvName(newName);
                        ManagerConversation.getInstance().sendRoomConvModifyBroadCast(
                                conversation.getConversationId()
                        );
                    } else {
                        ToastUtils.show(R.string.h9);
                    }
                }
            });
        } else if (view == quitButton) {
            DialogHelper.showOptionalCancelDialog(this, R.string.k1, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The quit request is asynchronous; its outcome comes back through onJoinInOut
                    // in the listener registered in onCreate.
                    ChatRoomManager.getInstance().quitRoom(10,
                            SessionManager.getInstance().getUserId(),
                            conversation.getConversationId(), false);
                }
            }, true);
        } else if (view == shareButton) {
            generateShareLink();
        }
    }


    /**
     * Posts the room id to the link endpoint. On failure it shows a toast; on success it reads
     * "url" from the response and opens a ShareDialog. Both callbacks go through
     * UiUtils.runOnUiThread before they touch views or show dialogs.
     */
    private void generateShareLink() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("room_id", conversation.getConversationId());
        ApiRequest request = new ApiRequest(
                "api/room/generate_chat_room", params).setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest request, int state, String reason) {
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(R.string.ad);
                    }
                });
            }

            @Override
            public void requestFinished(ApiRequest request) {
                // The URL is read before switching threads, and the Runnable captures it.
                String url = (String)request.getResponseData().get("url");
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String nickName = SessionManager.getInstance().getCurrentUser().getNickname();
                        // The current user's nickname goes through StringUtils.truncate with a
                        // limit of 12 before it is formatted into the share text.
                        String content = String.format(getString(R.string.n1), StringUtils.truncate(12, nickName));
                        String sendTo = getString(R.string.l1);
                        String title = getString(R.string.m1);
                        ShareDialog shareDialog = new ShareDialog(RoomConvInfoActivity.this,title,
                                url, "", content, sendTo, 6, conversation.getConversationId());
                        shareDialog.show();
                    }
                });
            }
        });

        // The callback is attached before start is called, so no response can arrive without a
        // handler.
        request.start(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.sf);
        String json = getIntent().getStringExtra("data");
        // If parsing yields no conversation, the activity finishes before any view or listener is
        // set up. That is why onDestroy checks for null.
        conversation = JSON.parseObject(json, RoomConversation.class);
        if (conversation == null) {
            finish();
            return;
        }

        membersList = findViewById(R.id.hi);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                RecyclerView.HORIZONTAL, false);
        membersList.setLayoutManager(layoutManager);
        membersAdapter = new MemberAdapter();
        membersList.setAdapter(membersAdapter);
        renameButton = findViewById(R.id.ei);
        renameButton.setOnClickListener(this);
        shareButton = findViewById(R.id.ji);
        shareButton.setOnClickListener(this);
        quitButton = findViewById(R.id.fi);
        quitButton.setOnClickListener(this);
        avatar = (WebImageView)findViewById(R.id.gi);
        nameText = (TextView)findViewById(R.id.ii);
        // An empty stored name falls back to a format string filled with the conversation id.
        if (StringUtils.isNotEmpty(conversation.getConvName())) {
            nameText.setText(conversation.getConvName());
        }else{
            nameText.setText(String.format(getString(R.string.Le), conversation.getConversationId()));
        }

        // Shows the cached avatar at once; it is rebuilt when room info arrives.
        avatar.setCircleAvatarImageUrls(conversation.getConvHeadicon());

        // The listener is registered before requestRoomInfo is called, so the reply cannot arrive
        // before anyone is listening.
        ChatRoomManager.getInstance().addRoomListener(conversation.getConversationId(),
                new ChatRoomListener() {
                    @Override
                    public void onRoomCreated(int requestId, int resultCode, ChatRoomModel roomModel) {

                    }

                    @Override
                    public void onJoinInOut(int optType, int resultCode, ChatRoomModel roomModel) {
                        // quit the room.
                        if (optType == 0) {
                            // Deletes the conversation from ManagerConversation and broadcasts the
                            // change so other screens drop it, then sets result code 1000 for the
                            // caller and closes.
                            long convId = conversation.getConversationId();
                            ManagerConversation.getInstance().deleteRoomConversation(convId);
                            ManagerConversation.getInstance().sendRoomConvModifyBroadCast(convId);
                            setResult(1000);
                            finish();
                        }
                        // The listener is removed after every join/quit event, not only after a
                        // quit.
                        ChatRoomManager.getInstance().removeRoomListener(String.valueOf(conversation.getConversationId()));
                    }

                    @Override
                    public void onRoomInfoGot(int resultCode, int requestId, ChatRoomModel roomModel) {
                        // A failed or empty reply leaves the member list and avatar as they are.
                        if (resultCode != 0 || roomModel == null) {
                            return;
                        }
                        UiUtils.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                membersAdapter.setMembers(roomModel.getMembers());
                                // One URL is copied per member up to getMemberNumber, so that
                                // count must not exceed the length of getMembers.
                                int members = roomModel.getMemberNumber();
                                String[] urls = new String[members];
                                for (int i = 0; i < members; i++) {
                                    urls[i] = roomModel.getMembers()[i].getHeadIcon();
                                }

                                // the room avatar is built from up to four member avatars
                                int num_to_display = Math.min(4, members);
                                // Builds the avatar string from the first four members, skipping
                                // empty URLs and putting the separator only between kept ones.
                                // Example: six members with URLs a, "", c, d, e, f give "a" SEP
                                // "c" SEP "d", only three images, because the empty one still uses
                                // up one of the four places.
                                String urlListStr = "";
                                for (int i = 0; i < num_to_display; i++) {
                                    if (!StringUtils.isEmpty(urls[i])) {
                                        if (!urlListStr.equals("")) {
                                            urlListStr += ChatConfig.GLOBAL_SEPATATOR;
                                        }

                                        urlListStr += urls[i];
                                    }
                                }

                                // The new avatar is saved the same way as a rename: object, view,
                                // database, ManagerConversation's copy, then broadcast.
                                conversation.setConvHeadicon(urlListStr);
                                avatar.setCircleAvatarImageUrls(urlListStr);

                                ImDbOpera.getInstance().updateRoomConv(conversation);
                                ManagerConversation.getInstance().getRoomConversation(
                                        conversation.getConversationId()).setConvHeadicon(urlListStr);
                                ManagerConversation.getInstance().sendRoomConvModifyBroadCast(
                                        conversation.getConversationId()
                                );
                            }
                        });
                    }
        });

        ChatRoomManager.getInstance().requestRoomInfo(
                10, conversation.getConversationId());
    }

    @Override
    protected void onDestroy() {
        // conversation is null here only when onCreate finished early, in which case no listener
        // was registered.
        if (conversation != null) {
            ChatRoomManager.getInstance().removeRoomListener(String.valueOf(conversation.getConversationId()));
        }
        super.onDestroy();
    }
}
