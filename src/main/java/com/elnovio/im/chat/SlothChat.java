/*
 * Holds the IM layer's process-wide session state as a lazily created singleton, and is the single
 * place for its broadcast action names and system notifications. User id, cookie, ring-mask and
 * earphone flags are cached in fields: each is loaded on first use from the session manager,
 * preferences or ImDbOpera settings, then reused until clearChatCache or a setter replaces it.
 * setLoginData fills the cache and marks it initialised. clearChatCache and isInit mark it stale.
 * The three show*Notification methods differ in channel, in PendingIntent target and mutability,
 * and in whether default sound and vibration are applied.
 */
package com.elnovio.im.chat;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.elnovio.basic.LoverApplication;
import com.elnovio.manager.SessionManager;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.PrefsStore;
import logging.Logger;

public class SlothChat {
	public static final String BROADCAST_PARAM_FROM = "from";
	public static final String BROADCAST_PARAM_ID = "id";
	public static final String BROADCAST_PARAM_MSG_TOPIC_TYPE = "topictype";
	public static final String BROADCAST_PARAM_MSG_TOPIC_UUID = "topicid";
	public static final String BROADCAST_PARAM_MSG_UUID = "msgid";
	public static final String BROADCAST_PARAM_TYPE = "type";
	/**
	 * Values written under BROADCAST_PARAM_TYPE so receivers can tell which kind of IM event a
	 * broadcast carries.
	 */
	public static final int BROADCAST_TYPE_CALL_SIGNAL_MSG = 3;
	public static final int BROADCAST_TYPE_SLOTH_FEEDBACK = 2;
	public static final int BROADCAST_TYPE_SLOTH_MSG = 1;
	public static final int BROADCAST_TYPE_SLOTH_MSG_RECALL = 4;
	public static final String JUMP_TYPE = "jumpType";
	/**
	 * Created eagerly, so the null check in getInstance only matters if this field is ever
	 * cleared.
	 */
	private static SlothChat instance = new SlothChat();
	public static String LINKMAN_MSG = "linkman_msg";
	/**
	 * Starts true and is set false by clearChatCache or by isInit when the cached login looks
	 * incomplete; only setLoginData sets it true again.
	 */
	private boolean init = true;
	private Context appContext = null;

	private String cookie = null;
	private long userId = 0;
	/**
	 * -1 means "not loaded yet"; getIsRingMask and getIsEarphone re-read the stored setting while
	 * the field holds -1.
	 */
	private int isRingMask = -1;
	private int isEarPhone = -1;
	private PushChannelBean pushChannelBean = null;
	/**
	 * Cached pool: spawns threads on demand, so submitted database tasks may run concurrently.
	 */
	public ExecutorService imDbOperaThreadPool = Executors.newCachedThreadPool();    //数据库线程池
	/**
	 * Single worker: tasks submitted here run one at a time in submission order.
	 */
	public ExecutorService msgCountThreadPool = Executors.newSingleThreadExecutor();

	public static SlothChat getInstance() {
		if (instance == null) {
			instance = new SlothChat();
		}
		return instance;
	}

	/**
	 * Synchronized so two concurrent increments cannot both read the same stored value and lose
	 * one update. A negative stored value is treated as empty: stored 3 plus count 2 gives 5,
	 * stored -1 plus count 2 gives 2.
	 */
	public synchronized void addLinkManMsg(int count) {
		int num = ImDbOpera.getInstance().getBooleaSetting(LINKMAN_MSG);
		if (num >= 0) {
			num += count;
		} else {
			num = count;
		}
		ImDbOpera.getInstance().updateBooleaSetting(LINKMAN_MSG, num);
	}

	/**
	 * Forces getUserId and getCookie to reload on next use. isEarPhone and pushChannelBean are
	 * kept. Only setLoginData sets init back to true.
	 */
	public synchronized void clearChatCache() {
		cookie = null;
		userId = 0;
		// Resetting to -1 makes the next getIsRingMask call re-read the ring_is_mask setting.
		isRingMask = -1;
		init = false;
	}

	/**
	 * 判断是否有任务的根Activity为指定的Activity类
	 *
	 * @param context
	 * @param topPackageName Activity的完整类名
	 */
	public static boolean isUIProcessUp(Context context, String topPackageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Walks every task the system reports and matches on each task's root (base) activity, not
		// its top one; returns true at the first match.
		List<RunningTaskInfo> appTask = am.getRunningTasks(10000);
		for (RunningTaskInfo task : appTask) {
			ComponentName cn = task.baseActivity;
			String topActivity = cn.getClassName();
			if (topPackageName.equals(topActivity)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Stores 0 rather than -1, so a later addLinkManMsg adds onto zero.
	 */
	public void clearmLinkManMsg() {
		ImDbOpera.getInstance().updateBooleaSetting(LINKMAN_MSG, 0);
	}

	public Context getAppContext() {
		// Falls back to the application instance when nothing has been assigned, so the returned
		// context is application-wide.
		if (appContext == null) {
			appContext = LoverApplication.getInstance();
		}
		return appContext;
	}

	public String getAsyncSlothGetNotifinBroAction() {
		return "com.elnovio.ivideo.im.chat.slothget.async.notification";
	}

	public String getBlockStateUpdateBroAction() {
		return "com.elnovio.ivideo.im.chat.blockstate.update";
	}

	public String getChatCallSignalRecvBroAction() {
		return "com.elnovio.ivideo.im.chat.videocall.signal";
	}

	public String getContactUpdateBroAction() {
		return "com.elnovio.ivideo.im.chat.contact.update";
	}

	public String getConversationUpdateBroAction() {
		return "com.elnovio.ivideo.im.chat.conversation.update";
	}

	public String getCookie() {
		// Read from preferences only while the cache is empty, so a cookie set by setLoginData
		// wins over the stored one.
		if (cookie == null) {
			cookie = PrefsStore.getString("local_im_cookie");
		}
		if (cookie == null) {
			// The placeholder is not cached, so each call retries the preference lookup until a
			// real cookie appears.
			return "there is no cookie!";
		}
		return cookie;
	}

	public String getFriendGroupUpdateBroAction() {
		return "com.elnovio.ivideo.im.chat.friendGroup.update";
	}
	public String getImChatActivityBroAction() {
		return "com.elnovio.ivideo.im.chat.activity.update";
	}

	public String getImRecommendFriendBroAction() {
		return "com.elnovio.ivideo.im.chat.fragment.recommendfriend.update";
	}
	public boolean getIsEarphone() {
		// Only a stored value of exactly 1 counts as earphone mode; 0, -1 or any other value gives
		// false.
		if (isEarPhone == -1) {
			isEarPhone = ImDbOpera.getInstance().getBooleaSetting("earphone_mode");
		}
		return isEarPhone == 1 ? true : false;
	}

	public int getIsRingMask() {
		if (isRingMask == -1) {
			isRingMask = ImDbOpera.getInstance().getBooleaSetting("ring_is_mask");
		}
		return isRingMask;
	}

	public LoginData getLoginData() {
		LoginData loginData = new LoginData(getUserId(), getCookie());
		// Device channel, token and language come from the stored push-channel setting, not from
		// the in-memory pushChannelBean field.
		PushChannelBean channelBean = ImDbOpera.getInstance().getPushChannelSetting();
		if (channelBean != null) {
			loginData.setDevice_channel(channelBean.getDevice_channel());
			loginData.setDevice_token(channelBean.getDevice_token());
			loginData.setDevice_lang(channelBean.getDevice_lang());
		}
		return loginData;
	}

	public String getLoginOnOtherPhone() {
		return "com.elnovio.ivideo.im.chat.login.onOtherPhone";
	}

	public PushChannelBean getPushChannelBean() {
		return pushChannelBean;
	}

	public String getRoomConversationUpdateBroAction() {
		return "com.elnovio.ivideo.im.chat.room.conversation.update";
	}

	public String getRoomSlothMsgRecallBroAction() {
		return "com.elnovio.ivideo.im.chat.room.slothmsg.recall";
	}

	public String getRoomSlothMsgRecvBroAction() {
		return "com.elnovio.ivideo.im.chat.room.slothmsg.recv";
	}

	public String getSlothMsgNotifiBroAction() {
		return "com.elnovio.ivideo.im.chat.shothmsg.notification";
	}

	public String getSlothMsgRecallBroAction() {
		return "com.elnovio.ivideo.im.chat.slothmsg.recall";
	}

	public String getSlothMsgRecvBroAction() {
		return "com.elnovio.ivideo.im.chat.slothmsg.recv";
	}

	public String getTroopUpdateBroAction() {
		return "com.elnovio.ivideo.im.chat.troop.update";
	}

	public String getUserAvatar() {
		String user_avatar = "";
		try {
			if (SessionManager.getInstance().getCurrentUser() != null) {
				user_avatar = SessionManager.getInstance().getCurrentUser().getHeadIcon();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("sloth, 获取用户头像: 异常");
		}
		return user_avatar;
	}

	public long getUserId() {
		// 0 is the "not loaded" marker. If there is no current user, or the lookup throws, the
		// field stays 0 and the session is queried again on the next call, logging each attempt.
		if (0 == userId) {
			try {
				if (SessionManager.getInstance().getCurrentUser() != null) {
					userId = SessionManager.getInstance().getCurrentUser().getUserId();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.log("sloth, SlothChat获取user_id: 异常");
			}
			Logger.logFormat("sloth, SlothChat获取user_id: %s", userId);
		}
		return userId;
	}

	public String getUserNickname() {
		String user_nickname = "";
		try {
			if (SessionManager.getInstance().getCurrentUser() != null) {
				user_nickname = SessionManager.getInstance().getCurrentUser().getNickname();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("sloth, 获取用户昵称: 异常");
		}
		return user_nickname;
	}

	public int getVersionCode() {
		return ImDbOpera.getInstance().getVersionCode();
	}

	public String getVideoCallNotifinBroAction() {
		return "com.elnovio.ivideo.im.chat.videocall.notification";
	}

	public int getmLinkManMsg() {
		return ImDbOpera.getInstance().getBooleaSetting(LINKMAN_MSG);
	}

	public boolean isInit() {
		// Can only clear init, never set it. Because getCookie substitutes a placeholder when none
		// is stored, the result here then hinges on the user id and the current flag.
		if (getCookie() == null || getCookie().isEmpty() || 0 == getUserId()) {
			init = false;
		}
		return init;
	}

	public void sendBlockStateBroadCast(long userId) {
		// Sent as a plain broadcast, unlike sendBroadCast, with a fixed type code and the affected
		// user id as extras.
		Intent local = new Intent(getInstance().getBlockStateUpdateBroAction());
		local.putExtra(BROADCAST_PARAM_TYPE, 100001);
		local.putExtra(BROADCAST_PARAM_ID, userId);
		getInstance().getAppContext().sendBroadcast(local);
	}

	public void sendBroadCast(Intent intent) {
		if (intent != null) {
			// Ordered delivery with no required permission; a null intent is silently ignored.
			getInstance().getAppContext().sendOrderedBroadcast(intent, null);
		}
	}

	public void setIsEarPhone(int value) {
		isEarPhone = value;
	}

	public void setIsRingMask(int value) {
		isRingMask = value;
	}

	public void setLoginData(LoginData loginData) {
		// Writes the cache directly, so later getUserId and getCookie calls skip the session and
		// preference lookups.
		userId = loginData.getClient_user_id();
		cookie = loginData.getSession();
		init = true;
	}

	public void setPushChannelBean(PushChannelBean pushChannelBean) {
		this.pushChannelBean = pushChannelBean;
	}

	public void setVersionCode(int versionCode) {
		ImDbOpera.getInstance().updateVersionCode(versionCode);
	}

	public void showCallNotification(boolean showLogTag, NotificationContent notificationContent, boolean itWillRemain, boolean clickCancel) {
		try {
			// Tapping the call notification fires a broadcast to NoOpBroadcastReceiver rather than
			// opening a screen.
			Intent intent = new Intent(getInstance().getAppContext(), NoOpBroadcastReceiver.class);
			if (notificationContent != null) {
				NotificationManager nm = (NotificationManager) getInstance().getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
				PendingIntent contentIntent = null;
				// From API 31 a PendingIntent must declare mutability; this one is immutable
				// because its intent is fixed here.
				if (Build.VERSION.SDK_INT >= 31) {
					// The notification id doubles as the request code, so each id keeps its own
					// PendingIntent and FLAG_UPDATE_CURRENT refreshes the extras when the same id
					// is reused.
					contentIntent = PendingIntent.getBroadcast(getInstance().getAppContext(),
							notificationContent.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				} else {
					contentIntent = PendingIntent.getBroadcast(getInstance().getAppContext(),
							notificationContent.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
				}
				Notification notification = new Notification.Builder(getInstance().getAppContext(), "call_service").setAutoCancel(clickCancel)
						.setContentTitle("AiNi-" + notificationContent.getTitle())
						.setContentText("正在请求" + notificationContent.getContent() + "，请进入APP接听")
						.setContentIntent(contentIntent).setSmallIcon(notificationContent.getSmallIcon())
						.setWhen(notificationContent.getTime()).setOngoing(itWillRemain).build();
				// Set after build, so default sound, vibration and lights apply on top of the
				// channel settings.
				notification.defaults = Notification.DEFAULT_ALL;
				// With a tag, the tag and id pair identifies the notification, so a tagged and an
				// untagged notification with the same id are separate entries.
				if (showLogTag) {
					Logger.logFormat("sloth, 接收到聊天消息，发送通知的tag:  %s和id： %s", notificationContent.gainTag(), notificationContent.getId());
					nm.notify(notificationContent.gainTag(), notificationContent.getId(), notification);
				} else {
					nm.notify(notificationContent.getId(), notification);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showNotification(boolean showLogTag, NotificationContent notificationContent, boolean itWillRemain, boolean clickCancel) {
		try {
			// Unlike the call variant, the caller's own intent becomes the tap action, so nothing
			// is posted when it is missing.
			if (notificationContent != null && notificationContent.getIntent() != null) {
				NotificationManager nm = (NotificationManager) getInstance().getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
				PendingIntent contentIntent = null;
				// Mutable on API 31+, unlike the call notification, so the system is allowed to
				// fill in the caller-supplied intent.
				if (Build.VERSION.SDK_INT >= 31) {
					contentIntent = PendingIntent.getBroadcast(getInstance().getAppContext(),
							notificationContent.getId(), notificationContent.getIntent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
				} else {
					contentIntent = PendingIntent.getBroadcast(getInstance().getAppContext(),
							notificationContent.getId(), notificationContent.getIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
				}
				// Posted on the general "notifi" channel with default sound, vibration and lights
				// added below.
				Notification notification = new Notification.Builder(getInstance().getAppContext(), "notifi").setAutoCancel(clickCancel)
						.setContentTitle(notificationContent.getTitle()).setContentText(notificationContent.getContent())
						.setContentIntent(contentIntent).setSmallIcon(notificationContent.getSmallIcon())
						.setWhen(notificationContent.getTime()).setOngoing(itWillRemain).build();
				notification.defaults = Notification.DEFAULT_ALL;
				if (showLogTag) {
					Logger.logFormat("sloth, 接收到聊天消息，发送通知的tag:  %s和id： %s", notificationContent.gainTag(), notificationContent.getId());
					nm.notify(notificationContent.gainTag(), notificationContent.getId(), notification);
				} else {
					nm.notify(notificationContent.getId(), notification);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示通知，使用静音渠道且不设置默认的声音和振动
	 */
	public void showNotificationWithoutDefault(boolean showLogTag, NotificationContent notificationContent, boolean itWillRemain, boolean clickCancel) {
		try {
			if (notificationContent != null && notificationContent.getIntent() != null) {
				NotificationManager nm = (NotificationManager) getInstance().getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
				PendingIntent contentIntent = null;
				if (Build.VERSION.SDK_INT >= 31) {
					contentIntent = PendingIntent.getBroadcast(getInstance().getAppContext(),
							notificationContent.getId(), notificationContent.getIntent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
				} else {
					contentIntent = PendingIntent.getBroadcast(getInstance().getAppContext(),
							notificationContent.getId(), notificationContent.getIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
				}
				// Same PendingIntent handling as showNotification; the differences are the
				// "silent_notifi" channel and that notification.defaults is left unset.
				Notification notification = new Notification.Builder(getInstance().getAppContext(), "silent_notifi").setAutoCancel(clickCancel)
						.setContentTitle(notificationContent.getTitle()).setContentText(notificationContent.getContent())
						.setContentIntent(contentIntent).setSmallIcon(notificationContent.getSmallIcon())
						.setWhen(notificationContent.getTime()).setOngoing(itWillRemain).build();
				if (showLogTag) {
					Logger.logFormat("sloth, 接收到聊天消息，发送通知的tag:  %s和id： %s", notificationContent.gainTag(), notificationContent.getId());
					nm.notify(notificationContent.gainTag(), notificationContent.getId(), notification);
				} else {
					nm.notify(notificationContent.getId(), notification);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
