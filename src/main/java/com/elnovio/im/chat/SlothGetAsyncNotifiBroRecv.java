/*
 * Turns an async-notification broadcast into navigation, keyed on the "type" extra. One group of
 * types opens the friend list on its third page (index 2). Another group opens the chat with the
 * user in "receiverId", but only when that id is positive. Each path starts the activity directly
 * when a task rooted at the app's main activity exists. Otherwise it launches the app with
 * jumpType 2 or 1 so the launched screen can route on. Unknown types are ignored, and any
 * exception is printed and swallowed.
 */
package com.elnovio.im.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.elnovio.im.activity.ImChatActivity;
import com.elnovio.im.activity.ImFriendListActivity;

import logging.Logger;

/**
 * 收到有异步消息时的通知广播处理
 */
public class SlothGetAsyncNotifiBroRecv extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.log("sloth, SlothGetAsyncNotifiBroRecv异步消息通知的广播消息: " + intent);
		if (intent != null) {
			try {
				int get_type = intent.getIntExtra("type", 0);
				switch (get_type) {
					case 8003:
					case 8009:
					case 8011:
					case 8017:
						if (SlothChat.isUIProcessUp(context, ChatConfig.APP_MAIN_ACTIVITY)) {
							//APP处于前台时
							Intent chatIntent = new Intent(SlothChat.getInstance().getAppContext(), ImFriendListActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							chatIntent.putExtra("initPager", 2);
							SlothChat.getInstance().getAppContext().startActivity(chatIntent);
						} else {
							//APP处于后台时：唤醒APP，唤醒时传递对应的参数
							PackageManager packageManager = context.getPackageManager();
							Intent mainIntent = packageManager.getLaunchIntentForPackage(SlothChat.getInstance().getAppContext().getPackageName());
							// RESET_TASK_IF_NEEDED brings an existing app task to its root state;
							// if the package has no launch intent, the null result throws here and
							// the catch below absorbs it.
							mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
							mainIntent.putExtra(SlothChat.JUMP_TYPE, 2);
							context.startActivity(mainIntent);
						}
						break;

					case 8007:
					case 8013:
					case 8043:
						long linkman_id = intent.getLongExtra("receiverId", 0);
						// A missing or non-positive receiver id does nothing, so no empty chat is
						// ever opened.
						if (linkman_id > 0) {
							if (SlothChat.isUIProcessUp(context, ChatConfig.APP_MAIN_ACTIVITY)) {
								//APP处于前台时：进入聊天页面
								Intent chatIntent = new Intent(SlothChat.getInstance().getAppContext(), ImChatActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								chatIntent.putExtra("receiverId", linkman_id);
								SlothChat.getInstance().getAppContext().startActivity(chatIntent);
							} else {
								//APP处于后台时：唤醒APP，唤醒时传递对应的参数
								PackageManager packageManager = context.getPackageManager();
								Intent mainIntent = packageManager.getLaunchIntentForPackage(SlothChat.getInstance().getAppContext().getPackageName());
								mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
								mainIntent.putExtra(SlothChat.JUMP_TYPE, 1);
								mainIntent.putExtra("receiverId", linkman_id);
								context.startActivity(mainIntent);
							}
						}
						break;

					default:
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
