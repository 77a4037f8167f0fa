/*
 * A dialog that lists the notification and overlay permissions with their status, plus buttons
 * that open the matching system screens. The user leaves the app to change a setting, so each
 * button schedules a status refresh ten seconds later instead of waiting for a result. The
 * constructor also refreshes once, so the labels are correct when the dialog is first shown. The
 * close icon dismisses the dialog and reports BUTTON_NEGATIVE to the cancel listener.
 */
package app.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnovio.lover.R;
import com.elnovio.utils.OnNoMultiClickListener;
import com.hjq.permissions.XXPermissions;

import app.util.NotificationHelper;
import app.util.ScreenUtil;
import util.UiUtils;

public class PermissionDialog extends Dialog {

    private RelativeLayout contentLayout;
    private TextView titleView;
    private ImageView closeButton;
    private RelativeLayout footerLayout;
    private TextView firstPermissionStatus;
    private TextView overlayPermissionStatus;
    private TextView settingsStatus;
    private TextView firstPermissionButton;
    private TextView overlayPermissionButton;
    private TextView settingsButton;

    /**
     * Kept as an Activity because NotificationHelper and XXPermissions both receive it to open
     * screens and check grants.
     */
    private Activity activity;

    private DialogInterface.OnClickListener cancelListener;

    /**
     * Attached only to the close icon; the dismiss comes before the null check, so closing works
     * without a listener.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();

            if (view == closeButton) {
                if (cancelListener != null) {
                    cancelListener.onClick(PermissionDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        }
    };

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    @Override
    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public PermissionDialog(Activity ctx) {
        super(ctx, R.style.d);
        setContentView(R.layout.Q1);

        activity = ctx;

        View contentView = getWindow().getDecorView();
        contentLayout = (RelativeLayout) contentView.findViewById(R.id.As);
        titleView = (TextView) contentView.findViewById(R.id.V5);
        closeButton = (ImageView) contentView.findViewById(R.id.l5);
        closeButton.setOnClickListener(clickListener);
        firstPermissionStatus = (TextView) contentView.findViewById(R.id.e2);
        firstPermissionButton = (TextView) contentView.findViewById(R.id.b2);
        // Opens the notification settings and re-reads the status after 10000 ms (10 s); if the
        // user returns sooner, the labels stay stale until then.
        firstPermissionButton.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                NotificationHelper.openNotificationSettings(activity);
                UiUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updatePermissionStatus();
                    }
                }, 10000L);
            }
        });
        overlayPermissionStatus = (TextView) contentView.findViewById(R.id.f2);
        overlayPermissionButton = (TextView) contentView.findViewById(R.id.c2);
        overlayPermissionButton.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                try {
                    // Opens the overlay permission screen; if this throws, the exception is
                    // dropped and no refresh is scheduled.
                    XXPermissions.startPermissionActivity(activity, Manifest.permission.SYSTEM_ALERT_WINDOW);
                    UiUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updatePermissionStatus();
                        }
                    }, 10000L);
                } catch (Exception ex) {

                }
            }
        });
        settingsStatus = (TextView) contentView.findViewById(R.id.g2);
        settingsButton = (TextView) contentView.findViewById(R.id.d2);
        settingsButton.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                try {
                    // Called without a permission argument; the same 10 s refresh follows, and
                    // exceptions are dropped here as well.
                    XXPermissions.startPermissionActivity(activity);
                    UiUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updatePermissionStatus();
                        }
                    }, 10000L);
                } catch (Exception ex) {
                }
            }
        });

        // The width is 85% of the shorter screen side; for example, 1080 x 2340 gives 918 px.
        int screenWidth = Math.min(ScreenUtil.screenWidth, ScreenUtil.screenHeight);
        ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
        layoutParams.width = (int) (screenWidth * 0.85);
        contentLayout.setLayoutParams(layoutParams);

        footerLayout = (RelativeLayout) contentView.findViewById(R.id.S5);

        // Fills both status labels before the dialog is first shown.
        updatePermissionStatus();
    }

    /**
     * Reads both states fresh on every call, and each label gets the granted text when its state
     * is true and the not-granted text otherwise.
     */
    private void updatePermissionStatus() {
        boolean notificationEnabled = NotificationHelper.isNotificationEnabled(activity);
        boolean overlayGranted = XXPermissions.isGranted(activity, Manifest.permission.SYSTEM_ALERT_WINDOW);

        firstPermissionStatus.setText(notificationEnabled ? "已获取" : "未获取");
        overlayPermissionStatus.setText(overlayGranted ? "已获取" : "未获取");
    }
}
