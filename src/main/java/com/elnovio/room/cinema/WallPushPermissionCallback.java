/*
 * Handles the RECORD_AUDIO result for the wall push. A permanent denial opens the app's permission
 * settings, and any other denial shows a toast. On a grant with a chosen movie and a non-empty
 * description, it registers a WallRoomCallback with ChatRoomManager and then requests room
 * creation with the movie's JSON. It reads the activity's package-private movie, descriptionView
 * and maxMember fields.
 */
package com.elnovio.room.cinema;

import chatroom.ChatRoomManager;

import com.alibaba.fastjson.JSON;
import com.elnovio.lover.R;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

import app.util.StringUtils;
import app.util.ToastUtils;
import util.UiUtils;

class WallPushPermissionCallback implements OnPermissionCallback 
{
	final CinemaChatWallActivity activity;
	WallPushPermissionCallback(CinemaChatWallActivity a)
	{
		this.activity = a;
	}
	
	@Override
	public void onDenied(List<String> permissions, boolean never) 
	{
		if(never)
		{
			//如果是被永久拒绝就跳转到应用权限系统设置页面
			XXPermissions.startPermissionActivity(activity, permissions);
		}
		else
		{
			ToastUtils.show(R.string.permission_denied);
		}
	}
	
	@Override
	public void onGranted(List<String> permissions,boolean all)
	{
		// Does nothing when no movie is chosen. The all flag is not checked here.
		UiUtils.runOnMain(() -> {
            if(activity.movie != null)
            {
                final String description = activity.descriptionView.getText().toString();
                if(StringUtils.isEmpty(description))
                {
                    ToastUtils.show(R.string.wall_description_empty);
                    return;
                }
                // Push the room to the wall once it has been created
                ChatRoomManager.getInstance().createRoom(-1,new WallRoomCallback(WallPushPermissionCallback.this,description));

                // The second argument is 0 for the two-member room and 1 for any other size, so
                // maxMember 20 gives 1.
                ChatRoomManager.getInstance().createRoomWithParams(1,
                        activity.maxMember == 2 ? 0 : 1,
                        activity.maxMember, JSON.toJSONString(activity.movie));
            }
        });
	}
}
