/*
 * Long-press handler for troop members, attached only for managers in mode 7. It asks whether to
 * remove the pressed member, and on confirm RemoveMemberConfirmListener sends the request.
 * Returning true consumes the long press, so the row tap listener does not also fire.
 */
package com.elnovio.im.activity;

import android.view.View;
import android.widget.AdapterView;

import com.elnovio.im.chat.BaseContact;

import app.util.DialogHelper;

class TroopMemberLongClickListener implements AdapterView.OnItemLongClickListener {

    final ImFriChooseActivity activity;
    final long troopId;

    TroopMemberLongClickListener(ImFriChooseActivity activity, long troopId) {
        this.activity = activity;
        this.troopId = troopId;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        BaseContact mContact = activity.userAdapter.getItem(position);

        DialogHelper.showSimpleDialog(activity, "是否将'" + mContact.gainName() + "'移除群?",
                new RemoveMemberConfirmListener(this, mContact, position));

        return true;
    }

}
