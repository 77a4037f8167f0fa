/*
 * Handles a tap on a contact row; the chooser attaches it only in mode 3, and the action depends
 * on the launching intent's integer extra "type". Type 5 passes the contact to the activity's
 * link-sharing method. Type 10 closes the chooser and asks CinemaRoomManager for a room, whose
 * result goes to InviteRoomCallback. Type 15 reports the chosen user to the Flutter side as JSON.
 * Type 40 sends the intent's linkUrl as a text message to that one contact. Any other type opens
 * the activity's confirm dialog, and RefreshOnDismissListener resets the row's flag when that
 * dialog closes.
 */
package com.elnovio.im.activity;

import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.baseflutter.FlutterBasicManager;
import com.elnovio.data.SimpleUser;
import com.elnovio.im.chat.BaseContact;
import com.elnovio.im.chat.ImUtils;
import com.elnovio.im.chat.ManagerContact;
import com.elnovio.im.table.Contact;
import com.elnovio.room.cinema.CinemaRoomManager;

class ContactClickListener implements AdapterView.OnItemClickListener {

    final ImFriChooseActivity activity;

    ContactClickListener(ImFriChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BaseContact mContact = activity.userAdapter.getItem(position);

        int type = activity.getIntent().getIntExtra("type", 0);
        if (type == 5) {
            activity.sendLinkToContact(mContact);
        } else if (type == 10) {
            // 获取影院房间后发送邀请
            activity.finish();

            // A contact id found among troops selects room kind 2 and a troop-style invitation;
            // any other id selects kind 1.
            final boolean isTroop = ManagerContact.getInstance().hasTroop(mContact.gainId());
            CinemaRoomManager.fetchCinemaRoomId(isTroop ? 2 : 1, mContact.gainId(), false, new InviteRoomCallback(this, mContact, isTroop));
        } else if (type == 15) {
            SimpleUser user = new SimpleUser();
            // Only Contact instances supply a display name here; for other contact kinds the user
            // name stays unset.
            if (mContact instanceof Contact) {
                user.setUserName(((Contact) mContact).gainDisplayName());

            }

            user.setAvatarUrl(mContact.gainAvatar());
            user.setUserId(mContact.gainId());


            JSONObject response = new JSONObject();
            response.put("key", "onOneFriendChosen");
            response.put("value", JSON.toJSONString(user));

            FlutterBasicManager.getManager().sendMsg(response, null);

            activity.finish();
        } else if (type == 40) {
            String linkUrl = activity.getIntent().getStringExtra("linkUrl");
            // The one-element array replaces any earlier selection the activity held.
            activity.selectedFriendIds = new long[1];
            activity.selectedFriendIds[0] = mContact.gainId();
            ImUtils.sendTextMessage(activity.selectedFriendIds, linkUrl);
            activity.finish();
        } else {
            // 显示确认对话框
            activity.showConfirmDialog(mContact.gainType(), mContact.gainId(), mContact.gainName(), new RefreshOnDismissListener(this, mContact));
        }
    }
}
