/*
 * Shows the members of a multi-user screen-share room as square grid cells and lets the local user
 * mute others and, if they own the room, kick them. ScreenShareController is the source of the
 * data: refreshMembers rebuilds the local members list from its roomMembers on the UI thread, and
 * the listener set in onCreate calls it on each state or membership change and closes the screen
 * on stop. MemberAdapter renders that list, reading each user's connection state on every bind,
 * while mutedUserIds remembers the mute choices made here so recycled cells show the right toggle.
 */
package com.elnovio.synchshare.multi;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnovio.basic.BasicActivity;
import com.elnovio.customview.WebImageView;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.room.model.RoomMemberModel;
import com.elnovio.synchshare.ScreenShareState;
import com.elnovio.synchshare.ScreenShareController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import source.ScreenStateListener;

import app.util.ScreenUtil;
import util.UiUtils;
import app.util.DialogHelper;

public class SSMRoomActivity extends BasicActivity {

    private GridView gridView;
    private MemberAdapter memberAdapter;
    private List<RoomMemberModel> members = new ArrayList<>();
    /**
     * Mute choices made on this screen only; it starts empty for each new activity and is never
     * filled from ScreenShareMultiManager.
     */
    private Set<Long> mutedUserIds = new HashSet<>();
    /**
     * Read once when the activity object is built, so a later change of session user is not seen
     * here.
     */
    private long currentUserId = SessionManager.getInstance().getUserId();

    @Override
    protected int myLayoutId() {
        return R.layout.activity_ssm_room;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.ssm_room_title);
        gridView = (GridView) findViewById(R.id.ssm_room_grid);

        memberAdapter = new MemberAdapter();
        gridView.setAdapter(memberAdapter);

        // Fills the grid right away from the controller's current list instead of waiting for a
        // listener callback.
        refreshMembers();

        ScreenShareController.getInstance().setStateListener(new ScreenStateListener() {
            @Override
            public void onStateChange() {

                refreshMembers();
            }

            @Override
            public void onMembersChanged() {
                refreshMembers();
            }

            @Override
            public void onStop() {
                // finish is posted to the UI thread, so it works whichever thread delivers onStop.
                UiUtils.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The listener is cleared before super.onDestroy so late callbacks no longer refresh or
        // finish this destroyed activity.
        ScreenShareController.getInstance().setStateListener(null);
        super.onDestroy();
    }

    /**
     * Reorders members so the room owner comes first, then the current user, then everyone else in
     * the controller's order; for example roomMembers [A, me, owner, B] gives [owner, me, A, B].
     * Running on the UI thread keeps the list change and notifyDataSetChanged in step with the
     * adapter's reads.
     */
    private void refreshMembers() {
        UiUtils.runOnUi(new Runnable() {
            @Override
            public void run() {
                members.clear();
                RoomMemberModel me = null;
                RoomMemberModel controller = null;
                long multiOwnerId = ScreenShareController.getInstance().getMultiOwnerId();
                for (RoomMemberModel member : ScreenShareController.getInstance().roomMembers) {
                    // The current-user check comes first, so when the current user is also the
                    // owner they are taken as me, controller stays null, and they appear once at
                    // the top.
                    if (member.getUserId() == currentUserId) {
                        me = member;
                    } else if (member.getUserId() == multiOwnerId) {
                        controller = member;
                    } else {
                        members.add(member);
                    }
                }
                if (me != null) {
                    members.add(0, me);
                }
                if (controller != null) {
                    // Inserted at index 0 after me, which pushes me to index 1 and puts the owner
                    // first.
                    members.add(0, controller);
                }

                memberAdapter.notifyDataSetChanged();
            }
        });
    }

    class MemberAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return members.size();
        }

        @Override
        public RoomMemberModel getItem(int position) {
            return members.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MemberViewHolder holder;
            if (convertView == null) {
                holder = new MemberViewHolder();

                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ssm_room_member, parent, false);
                convertView.setTag(holder);

                //需要把宽高设置相等
                ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
                // Width and height get the same value for a square cell: screen width less 35 dp,
                // halved. If dp(35) is 105 px, a 1080 px screen gives (1080 - 105) / 2 = 487 px.
                layoutParams.width = layoutParams.height = (ScreenUtil.screenWidth - UiUtils.dp(35)) / 2;
                convertView.setLayoutParams(layoutParams);

                holder.avatarView = (WebImageView) convertView.findViewById(R.id.member_avatar);
                holder.nameView = (TextView) convertView.findViewById(R.id.member_name);
                holder.statusView = convertView.findViewById(R.id.member_status);
                holder.kickButton = (ImageView) convertView.findViewById(R.id.member_kick);
                holder.muteButton = (ImageView) convertView.findViewById(R.id.member_mute);
                holder.muteButton.setSelected(false);
            } else {
                holder = (MemberViewHolder) convertView.getTag();
            }
            final RoomMemberModel member = getItem(position);
            // Set on every bind from mutedUserIds, because a recycled cell may still show the
            // toggle of the member it held before.
            holder.muteButton.setSelected(mutedUserIds.contains(member.getUserId()));
            boolean connected = ScreenShareController.getInstance().getUserState(member.getUserId()) == ScreenShareState.CONNECTED;
            holder.avatarView.setTransformParams(true, 0, UiUtils.dp(5));
            holder.avatarView.setImageUrl(member.getHeadIcon());
            holder.nameView.setText(member.getUserName());
            // Mute is offered only for connected users other than the current one.
            holder.muteButton.setVisibility(connected && member.getUserId() != currentUserId ? View.VISIBLE : View.GONE);
            // Kick buttons appear only when the current user owns the room, and then only on
            // connected members other than themselves.
            if (currentUserId == ScreenShareController.getInstance().getMultiOwnerId()) {
                holder.kickButton.setVisibility(connected && member.getUserId() != currentUserId ? View.VISIBLE : View.GONE);
            } else {
                holder.kickButton.setVisibility(View.GONE);
            }
            // The status view is hidden for connected members and for the current user, and shown
            // for anyone else who is not connected.
            if (connected || member.getUserId() == currentUserId) {
                holder.statusView.setVisibility(View.GONE);
            } else {
                holder.statusView.setVisibility(View.VISIBLE);
            }
            // Listeners are set again on every bind so they capture this position's member, not
            // the one a recycled cell showed before.
            holder.muteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selected state is the current mute state; a tap flips it in
                    // mutedUserIds, on the button, and in ScreenShareMultiManager with the new
                    // value.
                    boolean isMute = holder.muteButton.isSelected();
                    if (isMute) {
                        mutedUserIds.remove(member.getUserId());
                    } else {
                        mutedUserIds.add(member.getUserId());
                    }
                    holder.muteButton.setSelected(!isMute);
                    ScreenShareMultiManager.getInstance().setMute(member.getUserId(), !isMute);
                }
            });
            holder.kickButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removal goes through the controller from the dialog's click callback, not
                    // directly on the tap.
                    DialogHelper.showSimpleDialog(SSMRoomActivity.this, "确定踢出该用户？", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ScreenShareController.getInstance().removeMember(member.getUserId());
                        }
                    });
                }
            });

            return convertView;
        }

        /**
         * Keeps the cell's child views, stored as the cell's tag, so a recycled cell does not look
         * them up again.
         */
        class MemberViewHolder {
            WebImageView avatarView;
            TextView nameView;
            View statusView;
            ImageView kickButton;
            ImageView muteButton;
        }
    }
}
