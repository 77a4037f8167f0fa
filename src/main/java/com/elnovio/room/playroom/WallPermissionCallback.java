/*
 * Handles the RECORD_AUDIO request made by PlayWallActivity's synch button. When granted, it
 * checks in a posted task that a game is chosen and the description is not empty, then creates a
 * room with a WallRoomCreatedCallback carrying that description and sends a custom message holding
 * the game as JSON. When denied, it opens the settings page or shows a toast.
 */
package com.elnovio.room.playroom;

import chatroom.ChatRoomManager;

import com.alibaba.fastjson.JSON;
import com.elnovio.lover.R;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

import app.util.StringUtils;
import app.util.ToastUtils;
import util.UiUtils;

class WallPermissionCallback implements OnPermissionCallback {
    final PlayWallActivity activity;

    WallPermissionCallback(PlayWallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGranted(List<String> list, boolean b) {
        UiUtils.post(() -> {
            if (activity.game == null) {
                return;
            }
            // The description is taken at grant time and carried to the room callback, so later
            // edits do not reach pushToWall.
            String description = activity.descriptionView.getText().toString();
            if (StringUtils.isEmpty(description)) {
                ToastUtils.showToast(R.string.play_wall_description_empty);
                return;
            }
            ChatRoomManager.getInstance().createRoom(-1, new WallRoomCreatedCallback(this, description));
            ChatRoomManager.getInstance().sendCustomMessage(13, 1, 0, JSON.toJSONString(activity.game));
        });
    }

    @Override
    public void onDenied(List<String> list, boolean b) {
        // The flag, which XXPermissions sets when the user chose never to be asked again, sends
        // them to the settings page, since the system dialog would no longer appear.
        if (b) {
            XXPermissions.startPermissionActivity(activity, list);
        } else {
            ToastUtils.showToast(R.string.record_audio_permission_denied);
        }
    }
}
