/*
 * Singleton that turns numeric event codes into app reactions, passes each event on to registered
 * listeners, and can post a system notification. dispatch builds one Intent first, runs the
 * built-in handling for the code (stopping timers, a dialog or toast, firing an expiry callback,
 * or opening a screen), then calls every listener in the map, and lastly calls showNotification
 * with that same Intent when both title and content are given. Listeners are kept in a map keyed
 * by string through addListener and removeListener. Three expiry callbacks, set one by one, are
 * each fired only from the low-param branch of one code. openElopePage reuses showNotification, or
 * starts its screen at once when there is no text to show.
 */
package app.messaging;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import com.elnovio.account.AccountSaleActivity;
import com.elnovio.account.pay.PayActivity;
import com.elnovio.baseflutter.BasicFlutterActivity;
import com.elnovio.basic.LoverApplication;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.synchshare.ScreenShareController;
import com.elnovio.synchwall.SSPreviewActivity;

import app.call2.SynchChargeManager;
import app.dialog.AlertDialogBuilder;
import util.UiUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

//一般性消息提示管理类
public class EventNotifier {
    /**
     * Created on first use; getInstance is synchronized so two first calls at once still produce a
     * single instance.
     */
    private static EventNotifier instance = null;

    private EventNotifier() {
    }

    public static synchronized EventNotifier getInstance() {
        if (instance == null) {
            instance = new EventNotifier();
        }
        return instance;
    }

    //监听器
    public interface EventListener {
        /**
         * Receives the same arguments that dispatch got, after the built-in handling for the code;
         * any UI work posted by that handling may not have run yet.
         */
        void onEvent(int code, String hisId, String title, String content, int param, long extra);
    }

    //监听器
    public interface ExpiryCallback {
        void onExpire();
    }

    /**
     * Raw map from string key to EventListener; putting an existing key replaces the earlier
     * listener, so each key holds at most one.
     */
    private Map listeners = new HashMap();

    /**
     * Fired only by code 4010 when param is 60 or less; left null, that branch shows only its
     * toast.
     */
    private ExpiryCallback overdueCallback = null;

    public void setOverdueCallback(ExpiryCallback callback) {
        overdueCallback = callback;
    }

    /**
     * Fired only by code 3010 when param is 60 or less.
     */
    private ExpiryCallback lateCallback = null;

    public void setLateCallback(ExpiryCallback callback) {
        lateCallback = callback;
    }

    /**
     * Fired only by code 2010 when param is 60 or less.
     */
    private ExpiryCallback expiredCallback = null;

    public void setExpiredCallback(ExpiryCallback callback) {
        expiredCallback = callback;
    }


    //派发事件到监听器
    public void dispatch(int action, String hisId, String title, String content, int param, long extra) {
        // A single Intent serves as the dialog's target, the direct start and the notification's
        // tap target; NEW_TASK lets it be started from a context that is not an activity.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The historyId extra is absent, not null, when hisId is null.
        if(null != hisId) {
            intent.putExtra("historyId", hisId);
        }
        try {
            // Codes with no case here get no built-in handling but still reach the listeners and
            // the notification.
            switch (action){
                case 1002: {
                    // Code 1002 only stops the two SynchChargeManager timers and shows nothing
                    // itself.
                    SynchChargeManager.getInstance().stopWallTimer();
                    SynchChargeManager.getInstance().stopReportSaleTimer();
                    break;
                }
                case 1010:{
                    intent.setClass(LoverApplication.getInstance(), AccountSaleActivity.class);
                    // The check is strict, so 60 takes the else branch; above it the message shows
                    // param minus 60, e.g. param 75 formats 15 into the string.
                    if(param > 60) {
                        // Runs through UiUtils.runOnUiThread; the current activity is read when
                        // the runnable runs, so it can differ from the one at dispatch time, and
                        // nothing appears if there is none.
                        UiUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final Activity ctx = SessionManager.getInstance().getCurrentActivity();
                                if (ctx != null) {
                                    // On the sale or pay screen only a toast is shown, so no
                                    // dialog offers to open the sale screen from there.
                                    if (ctx instanceof AccountSaleActivity || ctx instanceof PayActivity) {
                                        UiUtils.showTextToast(String.format(ctx.getString(R.string.Wi), param - 60));
                                    } else {
                                        final AlertDialogBuilder alert = new AlertDialogBuilder(ctx);
                                        alert.setTitle(R.string.L);
                                        alert.setMessage(String.format(ctx.getString(R.string.Wi), param - 60));
                                        // Touching outside cannot close the dialog, so the user
                                        // must pick one of the two buttons.
                                        alert.setCanceledOnTouchOutside(false);
                                        alert.setPositiveButton(R.string.C0, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Opens AccountSaleActivity through the shared
                                                // intent, carrying historyId when one was given.
                                                ctx.startActivity(intent);
                                            }
                                        });
                                        alert.setNegativeButton(R.string.j0, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                alert.dismiss();
                                            }
                                        });
                                        alert.show();
                                    }
                                }
                            }
                        });
                    } else {
                        // At 60 or below, code 1010 hangs up the screen share and shows a toast;
                        // no callback is fired.
                        ScreenShareController.getInstance().hangUp();
                        UiUtils.showToast(R.string.ii);
                    }
                    break;
                }
                case 3010:{
                    intent.setClass(LoverApplication.getInstance(), AccountSaleActivity.class);
                    // The same prompt as 1010; only the else branch differs, firing lateCallback
                    // if set and then a toast.
                    if(param > 60) {
                        UiUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final Activity ctx = SessionManager.getInstance().getCurrentActivity();
                                if (ctx != null) {
                                    if (ctx instanceof AccountSaleActivity || ctx instanceof PayActivity) {
                                        UiUtils.showTextToast(String.format(ctx.getString(R.string.Wi), param - 60));
                                    } else {
                                        final AlertDialogBuilder alert = new AlertDialogBuilder(ctx);
                                        alert.setTitle(R.string.L);
                                        alert.setMessage(String.format(ctx.getString(R.string.Wi), param - 60));
                                        alert.setCanceledOnTouchOutside(false);
                                        alert.setPositiveButton(R.string.C0, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                ctx.startActivity(intent);
                                            }
                                        });
                                        alert.setNegativeButton(R.string.j0, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                alert.dismiss();
                                            }
                                        });
                                        alert.show();
                                    }
                                }
                            }
                        });
                    } else {
                        // The callback runs before the toast, on the thread that called dispatch.
                        if(null != lateCallback) {
                            lateCallback.onExpire();
                        }
                        UiUtils.showToast(R.string.Ui);                                
                    }
                    break;
                }
                case 4010:{
                    intent.setClass(LoverApplication.getInstance(), AccountSaleActivity.class);
                    // The same prompt as 1010; the else branch fires overdueCallback if set and
                    // then its own toast.
                    if(param > 60) {
                        UiUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final Activity ctx = SessionManager.getInstance().getCurrentActivity();
                                if (ctx != null) {
                                    if (ctx instanceof AccountSaleActivity || ctx instanceof PayActivity) {
                                        UiUtils.showTextToast(String.format(ctx.getString(R.string.Wi), param - 60));
                                    } else {
                                        final AlertDialogBuilder alert = new AlertDialogBuilder(ctx);
                                        alert.setTitle(R.string.L);
                                        alert.setMessage(String.format(ctx.getString(R.string.Wi), param - 60));
                                        alert.setCanceledOnTouchOutside(false);
                                        alert.setPositiveButton(R.string.C0, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                ctx.startActivity(intent);
                                            }
                                        });
                                        alert.setNegativeButton(R.string.j0, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                alert.dismiss();
                                            }
                                        });
                                        alert.show();
                                    }
                                }
                            }
                        });
                    } else {
                        if(null != overdueCallback)
                            overdueCallback.onExpire();
                        UiUtils.showToast(R.string.Vi);                                
                    }
                    break;
                }                    
                case 2010:{
                    intent.setClass(LoverApplication.getInstance(), AccountSaleActivity.class);
                    // The same prompt as 1010; the else branch fires expiredCallback if set and
                    // then its own toast.
                    if(param > 60) {
                        UiUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final Activity ctx = SessionManager.getInstance().getCurrentActivity();
                                if (ctx != null) {
                                    if (ctx instanceof AccountSaleActivity || ctx instanceof PayActivity) {
                                        UiUtils.showTextToast(String.format(ctx.getString(R.string.Wi), param - 60));
                                    } else {
                                        final AlertDialogBuilder alert = new AlertDialogBuilder(ctx);
                                        alert.setTitle(R.string.L);
                                        alert.setMessage(String.format(ctx.getString(R.string.Wi), param - 60));
                                        alert.setCanceledOnTouchOutside(false);
                                        alert.setPositiveButton(R.string.C0, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                ctx.startActivity(intent);
                                            }
                                        });
                                        alert.setNegativeButton(R.string.j0, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                alert.dismiss();
                                            }
                                        });
                                        alert.show();
                                    }
                                }
                            }
                        });
                    } else {
                        if(null != expiredCallback)
                            expiredCallback.onExpire();
                        UiUtils.showToast(R.string.Ti);
                    }
                    break;
                }
                case 1018:{
                    // Code 1018 has no threshold: it opens the preview screen with unfinished set
                    // to true, and does nothing if no activity is current.
                    intent.putExtra("unfinished", true);                        
                    intent.setClass(LoverApplication.getInstance(), SSPreviewActivity.class);
                    UiUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final Activity ctx = SessionManager.getInstance().getCurrentActivity();
                            if(null != ctx)
                                ctx.startActivity(intent);
                        }
                    });
                    break;
                }                    
            }                
        } catch (Exception e) {
            // An exception in the built-in handling is printed and swallowed, so the listeners and
            // the notification below still run.
            e.printStackTrace();
        }
        // Listeners are called in HashMap order, not in the order they were added.
        Iterator itr = listeners.keySet().iterator();
        while(itr.hasNext()) {
            String key = (String) itr.next();
            // Keys whose value is null are skipped, since put accepts null listeners.
            if(listeners.get(key) != null) {
                try {
                    EventListener listener = (EventListener) listeners.get(key);
                    // Each call has its own try, so one listener that throws does not stop the
                    // rest.
                    listener.onEvent(action, hisId, title, content, param, extra);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The action code is also the notification id, so a later event with the same code
        // replaces the earlier notification of that code.
        if(null != title && null != content) {
            showNotification(action, title, content, System.currentTimeMillis(), intent, false, true);
        }       
    }

	/**
	 * With both title and content, posts a notification that opens the page when tapped; otherwise
	 * starts the page at once in the current activity, or does nothing if there is none.
	 */
	public void openElopePage(int action, String title, String content){
    	Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(LoverApplication.getInstance(), BasicFlutterActivity.class);
		// The entry extra tells the opened activity which entry to show.
		intent.putExtra("entry", "entryForElope");
		if(null != title && null != content) {
    		showNotification(action, title, content, System.currentTimeMillis(), intent, false, true);
        } else {
			final Activity ctx = SessionManager.getInstance().getCurrentActivity();
			if(null != ctx)
				ctx.startActivity(intent);
		}
	}

    public void addListener(String key, EventListener listener) {
        // String.valueOf turns a null key into the text "null", so that entry is removed only by
        // passing that text.
        listeners.put(String.valueOf(key), listener);
    }

    /**
     * notificationId serves both as the PendingIntent request code and as the notification id;
     * with FLAG_UPDATE_CURRENT, a later call with the same id and a matching intent updates the
     * extras of the existing PendingIntent instead of making a new one.
     */
    public void showNotification(final int notificationId, final String title, final String content, final long time, Intent intent, boolean ongoing, boolean autocancel) {
        try {
            Context ctx = LoverApplication.getInstance();
            NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
	        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
	        // From Android 12 on, a PendingIntent must state whether it is mutable, so IMMUTABLE
	        // is added only there.
	        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S) {
            	flag |= PendingIntent.FLAG_IMMUTABLE;
	        }
	        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, notificationId, intent, flag);
	        // On Android 8 and later the notification appears only if a channel with id notifi has
	        // been created.
	        Notification notification = new Notification.Builder(ctx, "notifi")
	            .setAutoCancel(autocancel)
	            .setContentTitle(title)
	            .setContentText(content)
	            .setContentIntent(pendingIntent)
	            .setSmallIcon(R.mipmap.k)
	            .setWhen(time)
	            .setOngoing(ongoing)
	            .build();
	        // Turns on the default sound, vibration and lights for this notification.
	        notification.defaults = Notification.DEFAULT_ALL;
	        mNotificationManager.notify(notificationId, notification);	        	
        } catch (Exception e) {
            // A failure while posting is printed and swallowed, so callers such as dispatch never
            // see it.
            e.printStackTrace();
        }
    }

    public void removeListener(String key) {
        // Removes by the exact key given, without the String.valueOf conversion that addListener
        // applies.
        listeners.remove(key);
    }
}
