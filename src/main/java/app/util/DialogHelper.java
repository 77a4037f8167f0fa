/*
 * Static builders for the app's dialogs: each method creates a dialog, sets its title, message and
 * buttons from string resources or caller text, and shows it at once. Some methods hand their body
 * to UiUtils.runOnUiThread; the rest build and show on the calling thread, which for Android
 * dialogs has to be the main thread. Where a listener is wrapped, the dialog is dismissed before
 * the caller's listener runs and a null listener is allowed. Where a listener goes straight onto a
 * button, no dismissal is added here. The methods near the end are alternative names that forward
 * to the builders above.
 */
package app.util;

import util.UiUtils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.widget.TextView;

import app.dialog.CaptchaDialog;
import app.dialog.CheckableDialog;
import app.dialog.InputDialog;
import app.dialog.MessageDialog2;
import app.dialog.OptionInputDialog2;
import app.dialog.TutorialDialog;

import com.elnovio.account.AccountSaleActivity;
import com.elnovio.basic.BasicConfig;
import com.elnovio.basic.DebugLogger;
import com.elnovio.customdialog.StringsSelectDialog;
import com.elnovio.lover.R;

import java.util.ArrayList;

public abstract class DialogHelper {

    /**
     * Two outcomes for dialogs that report both; showDlnaCourseDialog calls onConfirm from its
     * positive button and onCancel from its neutral button.
     */
    public interface ConfirmCallback {
        void onConfirm();
        void onCancel();
    }

    /**
     * Builds the dialog inside a Runnable handed to UiUtils.runOnUiThread. The message is two
     * resource strings around the quota limit, and the only button dismisses, then calls listener
     * when it is not null.
     */
    public static void showQuotaExceededDialog(final Context ctx, final DialogInterface.OnClickListener listener) {
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final MessageDialog2 dlg = new MessageDialog2(ctx);
                // Outside touches close this dialog without running listener; only the OK button
                // reaches it.
                dlg.setCanceledOnTouchOutside(true);
                dlg.setKeepMessageSpace(true);
                dlg.setTitle(R.string.fi);
                // Dividing by 1D turns the limit into a double so Math.ceil rounds any fraction up
                // before the int cast: a limit of 2.5 shows as 3, while a whole value such as 5
                // shows unchanged.
                dlg.setMessageText(
                        ctx.getString(R.string.rj)
                                + (int) Math.ceil(BasicConfig.quotaLimit / 1D)
                                + ctx.getString(R.string.Mj)
                );
                dlg.setPositiveButton(R.string.Yc, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dlg.dismiss();
                        if (listener != null) {
                            listener.onClick(dialog, which);
                        }
                    }
                });
                dlg.show();
            }
        });
    }

    /**
     * Shows an InputDialog; passwordInput switches the field to password entry. The positive
     * button gets listener unwrapped, so no dismissal is added for it here; Cancel only dismisses.
     */
    public static void showConfirmDialog(Context ctx, int titleResId, boolean passwordInput,
                                          final DialogInterface.OnClickListener listener) {
        final InputDialog dlg = new InputDialog(ctx);
        if (passwordInput) {
            dlg.setPasswordInputType();
        }
        dlg.setTitle(titleResId);
        dlg.setPositiveButton(R.string.Yc, listener);
        dlg.setNegativeButton(R.string.j0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dlg.dismiss();
            }
        });
        dlg.show();
        // Requested after show() so the input field is already on screen when the keyboard is
        // asked for.
        dlg.showSoftInput();
    }

    /**
     * Same shape as showQuotaExceededDialog, but with a fixed resource message instead of a
     * computed one.
     */
    public static void showNoticeDialog(final Context ctx, final DialogInterface.OnClickListener listener) {
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final MessageDialog2 dlg = new MessageDialog2(ctx);
                dlg.setCanceledOnTouchOutside(true);
                dlg.setKeepMessageSpace(true);
                dlg.setTitle(R.string.fi);
                dlg.setMessage(R.string.hj);
                dlg.setPositiveButton(R.string.Yc, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dlg.dismiss();
                        if (listener != null) {
                            listener.onClick(dialog, which);
                        }
                    }
                });
                dlg.show();
            }
        });
    }

    /**
     * Prefills an OptionInputDialog2 with text and opens the keyboard after showing; Cancel only
     * dismisses.
     */
    public static void showTitledDialog(Context ctx, String title, String text,
                                         DialogInterface.OnClickListener listener) {
        final OptionInputDialog2 dlg = new OptionInputDialog2(ctx);
        dlg.setTitle(title);
        dlg.setInputText(text);
        dlg.setPositiveButton(R.string.Yc, listener);
        dlg.setNegativeButton(R.string.j0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dlg.dismiss();
            }
        });
        dlg.show();
        dlg.showKeyboard();
    }

    /**
     * Creates a CaptchaDialog through UiUtils.runOnUiThread; results reach the caller only through
     * callback, which is handed over even if null.
     */
    public static void showCustomDialog(final Context ctx, final CaptchaDialog.CaptchaCallback callback) {
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final CaptchaDialog dlg = new CaptchaDialog(ctx);
                dlg.setCanceledOnTouchOutside(true);
                dlg.setCallback(callback);
                dlg.show();
            }
        });
    }

    /**
     * Needs an Activity because the positive button starts the charge screen through
     * IntentLauncher; that button does not dismiss the dialog here.
     */
    public static void showChargeDialog(final Activity activity, String title) {
        final MessageDialog2 dlg = new MessageDialog2(activity);
        dlg.setTitle(title);
        dlg.setMessage(R.string.B0);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setPositiveButton(R.string.C0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The event is logged before the launch, on every tap of the positive button.
                DebugLogger.logEvent("charge_page_from_dialog");
                IntentLauncher.startChargeActivity(activity);
            }
        });
        dlg.setNegativeButton(R.string.j0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    /**
     * Outside touches are switched off on the built dialog whatever canceledOnTouchOutside says;
     * that argument and defaultChecked are only handed to the CheckableDialog constructor. Both
     * buttons use the caller's listeners unwrapped.
     */
    public static void showOptionsDialog(Context ctx, String title, String text, boolean canceledOnTouchOutside,
                                          int defaultChecked, DialogInterface.OnClickListener posListener,
                                          DialogInterface.OnClickListener negListener) {
        CheckableDialog dlg = new CheckableDialog(ctx, canceledOnTouchOutside, defaultChecked);
        dlg.setTitle(title);
        dlg.setMessageText(text);
        dlg.setCanceledOnTouchOutside(false);
        dlg.setPositiveButton(R.string.Yc, posListener);
        dlg.setNegativeButton(R.string.j0, negListener);
        dlg.show();
    }

    /**
     * Single-button dialog that outside touches don't close; its button dismisses, then calls
     * listener when it is not null.
     */
    public static void showRetryDialog(Context ctx, final DialogInterface.OnClickListener listener) {
        MessageDialog2 dlg = new MessageDialog2(ctx);
        dlg.setTitle(R.string.k);
        dlg.setMessage(R.string.i);
        dlg.setCanceledOnTouchOutside(false);
        dlg.setPositiveButton(R.string.j, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dlg.dismiss();
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
            }
        });
        dlg.show();
    }

    /**
     * Title and message both come from resource ids; outside touches are off, OK passes to
     * listener unchanged and Cancel only dismisses.
     */
    public static void showTitledMessageDialog(Context ctx, int titleResId, int messageResId,
                                                DialogInterface.OnClickListener listener) {
        MessageDialog2 dlg = new MessageDialog2(ctx);
        dlg.setTitle(titleResId);
        dlg.setMessage(messageResId);
        dlg.setCanceledOnTouchOutside(false);
        dlg.setPositiveButton(R.string.Yc, listener);
        dlg.setNegativeButton(R.string.j0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    /**
     * Title-only dialog with setKeepMessageSpace(true); outside-touch behaviour is left at the
     * dialog's default.
     */
    public static void showTitleOnlyDialog(Context ctx, int titleResId,
                                            DialogInterface.OnClickListener listener) {
        MessageDialog2 dlg = new MessageDialog2(ctx);
        dlg.setTitle(titleResId);
        dlg.setKeepMessageSpace(true);
        dlg.setPositiveButton(R.string.Yc, listener);
        dlg.setNegativeButton(R.string.j0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    /**
     * Both buttons hand straight to the caller's listeners, so nothing here dismisses the dialog
     * on either button.
     */
    public static void showTitleDialogWithCancel(Context ctx, int titleResId,
                                                   DialogInterface.OnClickListener posListener,
                                                   DialogInterface.OnClickListener negListener) {
        MessageDialog2 dlg = new MessageDialog2(ctx);
        dlg.setTitle(titleResId);
        dlg.setPositiveButton(R.string.Yc, posListener);
        dlg.setNegativeButton(R.string.j0, negListener);
        dlg.show();
    }

    /**
     * Delegates to the four-argument showMessageDialog with an empty message.
     */
    public static void showSimpleDialog(Context ctx, String title,
                                         DialogInterface.OnClickListener listener) {
        showMessageDialog(ctx, title, "", listener);
    }

    /**
     * The four-argument showMessageDialog overload; the two-argument one further down instead
     * shows an OK-only dialog with its text as the title.
     */
    public static void showMessageDialog(Context ctx, String title, String message,
                                          DialogInterface.OnClickListener listener) {
        MessageDialog2 dlg = new MessageDialog2(ctx);
        dlg.setTitle(title);
        dlg.setMessageText(message);
        dlg.setCanceledOnTouchOutside(false);
        dlg.setPositiveButton(R.string.Yc, listener);
        dlg.setNegativeButton(R.string.j0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    /**
     * Like showMessageDialog, but the caller also supplies the Cancel listener, so nothing here
     * dismisses on either button.
     */
    public static void showTitledDialogWithCancel(Context ctx, String title, String message,
                                                    DialogInterface.OnClickListener posListener,
                                                    DialogInterface.OnClickListener negListener) {
        MessageDialog2 dlg = new MessageDialog2(ctx);
        dlg.setTitle(title);
        dlg.setMessageText(message);
        dlg.setCanceledOnTouchOutside(false);
        dlg.setPositiveButton(R.string.Yc, posListener);
        dlg.setNegativeButton(R.string.j0, negListener);
        dlg.show();
    }

    /**
     * neutralText labels the positive button, which gets listener; there is no neutral button in
     * this dialog.
     */
    public static void showNeutralDialog(Context ctx, String title, String message,
                                          String neutralText,
                                          DialogInterface.OnClickListener listener) {
        MessageDialog2 dlg = new MessageDialog2(ctx);
        dlg.setTitle(title);
        dlg.setMessageText(message);
        dlg.setCanceledOnTouchOutside(false);
        dlg.setPositiveButton(neutralText, listener);
        dlg.setNegativeButton(R.string.j0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    /**
     * Title-only confirm dialog with default outside-touch handling; showConfirm forwards here.
     */
    public static void showTitleConfirmDialog(Context ctx, int titleResId,
                                               DialogInterface.OnClickListener listener) {
        MessageDialog2 dlg = new MessageDialog2(ctx);
        dlg.setTitle(titleResId);
        dlg.setPositiveButton(R.string.Yc, listener);
        dlg.setNegativeButton(R.string.j0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    /**
     * With showCancel false only the OK button is added. Differs from
     * showTitleDialogOptionalCancel in setting keepMessageSpace rather than turning off outside
     * touches.
     */
    public static void showOptionalCancelDialog(Context ctx, int titleResId,
                                                 DialogInterface.OnClickListener listener,
                                                 boolean showCancel) {
        MessageDialog2 dlg = new MessageDialog2(ctx);
        dlg.setTitle(titleResId);
        dlg.setKeepMessageSpace(true);
        dlg.setPositiveButton(R.string.Yc, listener);
        if (showCancel) {
            dlg.setNegativeButton(R.string.j0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dlg.dismiss();
                }
            });
        }
        dlg.show();
    }

    /**
     * Same as showTitledDialogWithCancel, except outside-touch dismissal is left at the dialog's
     * default.
     */
    public static void showTitledDialogWithListeners(Context ctx, String title, String message,
                                                      DialogInterface.OnClickListener posListener,
                                                      DialogInterface.OnClickListener negListener) {
        MessageDialog2 dlg = new MessageDialog2(ctx);
        dlg.setTitle(title);
        dlg.setMessageText(message);
        dlg.setPositiveButton(R.string.Yc, posListener);
        dlg.setNegativeButton(R.string.j0, negListener);
        dlg.show();
    }

    /**
     * Unlike showOptionalCancelDialog, outside touches are off and keepMessageSpace is not set.
     */
    public static void showTitleDialogOptionalCancel(Context ctx, int titleResId,
                                                      DialogInterface.OnClickListener listener,
                                                      boolean showCancel) {
        MessageDialog2 dlg = new MessageDialog2(ctx);
        dlg.setTitle(titleResId);
        dlg.setCanceledOnTouchOutside(false);
        dlg.setPositiveButton(R.string.Yc, listener);
        if (showCancel) {
            dlg.setNegativeButton(R.string.j0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dlg.dismiss();
                }
            });
        }
        dlg.show();
    }

    /**
     * Prefills an InputDialog with text and shows the keyboard once the dialog is displayed;
     * unlike showConfirmDialog it never switches to password entry.
     */
    public static void showSingleLineDialog(Context ctx, String title, String text,
                                             DialogInterface.OnClickListener listener) {
        final InputDialog dlg = new InputDialog(ctx);
        dlg.setTitle(title);
        dlg.setText(text);
        dlg.setPositiveButton(R.string.Yc, listener);
        dlg.setNegativeButton(R.string.j0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dlg.dismiss();
            }
        });
        dlg.show();
        dlg.showSoftInput();
    }

    /**
     * Mirrors showQuotaExceededDialog but builds the message around BasicConfig.balanceLimit,
     * rounded up the same way, so 1.2 shows as 2.
     */
    public static void showBalanceDialog(final Context ctx, final DialogInterface.OnClickListener listener) {
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final MessageDialog2 dlg = new MessageDialog2(ctx);
                dlg.setCanceledOnTouchOutside(true);
                dlg.setKeepMessageSpace(true);
                dlg.setTitle(R.string.fi);
                dlg.setMessageText(
                        ctx.getString(R.string.Bj)
                                + (int) Math.ceil(BasicConfig.balanceLimit / 1D)
                                + ctx.getString(R.string.Mj)
                );
                dlg.setPositiveButton(R.string.Yc, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dlg.dismiss();
                        if (listener != null) {
                            listener.onClick(dialog, which);
                        }
                    }
                });
                dlg.show();
            }
        });
    }

    /**
     * The positive button opens AccountSaleActivity with an explicit Intent from ctx and does not
     * dismiss the dialog here. There is no negative button, and outside touches are enabled.
     */
    public static void showAccountSaleDialog(final Context ctx) {
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final MessageDialog2 dlg = new MessageDialog2(ctx);
                dlg.setCanceledOnTouchOutside(true);
                dlg.setKeepMessageSpace(true);
                dlg.setTitle(R.string.d6);
                dlg.setMessageText(ctx.getString(R.string.e6));
                dlg.setPositiveButton(R.string.C0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ctx.startActivity(new Intent(ctx, AccountSaleActivity.class));
                    }
                });
                dlg.show();
            }
        });
    }

    /**
     * Same layout as showChargeDialog, but the positive button logs a different event and opens
     * the VIP purchase screen through IntentLauncher.
     */
    public static void showVipDialog(final Activity activity, String title) {
        final MessageDialog2 dlg = new MessageDialog2(activity);
        dlg.setTitle(title);
        dlg.setMessage(R.string.D0);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setPositiveButton(R.string.E0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DebugLogger.logEvent("vip_buy_page_from_dialog");
                IntentLauncher.startVipBuyActivity(activity);
            }
        });
        dlg.setNegativeButton(R.string.j0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    /**
     * Logs a click event, then shows a TutorialDialog whose title formats channelIndex into a
     * resource string. The positive button calls onConfirm and the neutral button calls onCancel,
     * each after dismissing and only when callback is not null.
     */
    public static void showDlnaCourseDialog(final Context ctx, int channelIndex, final ConfirmCallback callback) {
        DebugLogger.logEvent("cinema_dlna_click_course");
        final TutorialDialog dlg = new TutorialDialog(ctx);
        dlg.setTitle(String.format(ctx.getString(R.string.ri), channelIndex));
        ArrayList<String> items = new ArrayList<String>();
        items.add(ctx.getString(R.string.si));
        items.add(ctx.getString(R.string.ti));
        items.add(ctx.getString(R.string.ui));
        items.add(ctx.getString(R.string.vi));
        items.add(ctx.getString(R.string.wi));
        items.add(ctx.getString(R.string.xi));
        dlg.setItemsWithStyle(items, 1);
        dlg.hideCloseButton();
        // Both cancel paths are off, so the outcome comes from the timer-gated positive button or
        // the neutral button.
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        dlg.setPositiveText(R.string.Yc);
        final TextView positiveBtn = dlg.getPositiveButton();
        final TextView neutralBtn = dlg.getNeutralButton();
        // Both footer buttons get the same fixed width of 136 dp, converted to pixels by
        // UiUtils.dpToPx.
        neutralBtn.setWidth(UiUtils.dpToPx(136));
        positiveBtn.setWidth(UiUtils.dpToPx(136));
        positiveBtn.setBackgroundResource(R.drawable.e2);
        // Until the timer finishes, the positive button is not clickable and uses the e2
        // background; onFinish switches it to f2 and enables it.
        positiveBtn.setClickable(false);
        // The positive button stays disabled for 8 seconds and shows a countdown
        new CountDownTimer(8000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // millisUntilFinished / 1000 truncates, so 5400 ms left shows the label followed
                // by (5); onFinish then restores the plain label.
                positiveBtn.setText(ctx.getString(R.string.Yc) + "(" + (int)(millisUntilFinished / 1000L) + ")");
            }

            @Override
            public void onFinish() {
                positiveBtn.setText(R.string.Yc);
                positiveBtn.setClickable(true);
                neutralBtn.setClickable(true);
                positiveBtn.setBackgroundResource(R.drawable.f2);
            }
        }.start();
        // Both listeners dismiss through the dialog argument before the callback, so the callback
        // runs with the dialog already closing.
        dlg.setPositiveListener((dialog, which) -> {
            dialog.dismiss();
            if (callback != null) {
                callback.onConfirm();
            }
        });
        dlg.setNeutralText(R.string.Wh);
        dlg.setNeutralListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        dlg.show();
    }

    /**
     * Single OK button that only dismisses; outside touches also close it. showTipDialog and
     * showMessage forward here.
     */
    public static void showTitleOkDialog(Context ctx, int titleResId) {
        MessageDialog2 dlg = new MessageDialog2(ctx);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setKeepMessageSpace(true);
        dlg.setTitle(titleResId);
        dlg.setPositiveButton(R.string.Yc, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    /**
     * Like showTitleOkDialog, but the title is a String; the two-argument showMessageDialog passes
     * its message here as the title.
     */
    public static void showTextOkDialog(Context ctx, String title) {
        MessageDialog2 dlg = new MessageDialog2(ctx);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setKeepMessageSpace(true);
        dlg.setTitle(title);
        dlg.setPositiveButton(R.string.Yc, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    /**
     * OK-only dialog with a caller-supplied title and message; nothing is reported back when it
     * closes.
     */
    public static void showTitledMessageOkDialog(Context ctx, String title, String message) {
        MessageDialog2 dlg = new MessageDialog2(ctx);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setKeepMessageSpace(true);
        dlg.setTitle(title);
        dlg.setMessageText(message);
        dlg.setPositiveButton(R.string.Yc, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    /**
     * Selection results go straight to listener through StringsSelectDialog; nothing is wrapped
     * here.
     */
    public static void showSelectionDialog(Context ctx, String title, ArrayList<String> items,
                                            StringsSelectDialog.OnSelectListener listener) {
        StringsSelectDialog dlg = new StringsSelectDialog(ctx, title, items, listener);
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
    }

    /**
     * Same as showAccountSaleDialog except for the title and message resources used.
     */
    public static void showAccountSaleNoticeDialog(final Context ctx) {
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final MessageDialog2 dlg = new MessageDialog2(ctx);
                dlg.setCanceledOnTouchOutside(true);
                dlg.setKeepMessageSpace(true);
                dlg.setTitle(R.string.fi);
                dlg.setMessageText(ctx.getString(R.string.aj));
                dlg.setPositiveButton(R.string.C0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ctx.startActivity(new Intent(ctx, AccountSaleActivity.class));
                    }
                });
                dlg.show();
            }
        });
    }

    // ---- the names other screens call these dialogs by ----

    public static void showTipDialog(Context ctx, int titleResId) {
        // showTipDialog and showMessage are identical aliases of showTitleOkDialog.
        showTitleOkDialog(ctx, titleResId);
    }

    public static void showMessage(Context ctx, int titleResId) {
        showTitleOkDialog(ctx, titleResId);
    }

    public static void showConfirm(Context ctx, int titleResId, DialogInterface.OnClickListener listener) {
        showTitleConfirmDialog(ctx, titleResId, listener);
    }

    public static void showVipRequiredDialog(Activity activity) {
        // Uses showVipDialog with a fixed resource title, so the caller has to pass an Activity
        // for the purchase screen launch.
        showVipDialog(activity, activity.getString(R.string.vip_required_title));
    }

    /** A notice with one OK button: it closes the dialog, then calls the listener (may be null). */
    private static void showNotice(final Context ctx, int messageResId, final DialogInterface.OnClickListener listener) {
        final MessageDialog2 dlg = new MessageDialog2(ctx);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setTitle(R.string.fi);
        dlg.setMessage(messageResId);
        // Unlike showNoticeDialog, this runs on the calling thread, and the message is a resource
        // id chosen by the three public wrappers below.
        dlg.setPositiveButton(R.string.Yc, (dialog, which) -> {
            dlg.dismiss();
            if (listener != null) {
                listener.onClick(dialog, which);
            }
        });
        dlg.show();
    }

    public static void showSyncNotAllowedDialog(Context ctx, DialogInterface.OnClickListener listener) {
        showNotice(ctx, R.string.sync_not_allowed, listener);
    }

    public static void showNotFriendDialog(Context ctx, DialogInterface.OnClickListener listener) {
        showNotice(ctx, R.string.not_friend_notice, listener);
    }

    public static void showAccountRestrictedDialog(Context ctx, DialogInterface.OnClickListener listener) {
        showNotice(ctx, R.string.account_restricted_notice, listener);
    }

    /**
     * Overload resolution picks this over the four-argument version by argument count; the message
     * becomes the dialog title, with a single OK button.
     */
    public static void showMessageDialog(Context ctx, String message) {
        showTextOkDialog(ctx, message);
    }

    /**
     * Uses a fixed resource title and the given message, with OK going to listener and Cancel only
     * dismissing.
     */
    public static void showConfirmDialog(Context ctx, String message, DialogInterface.OnClickListener listener) {
        showMessageDialog(ctx, ctx.getString(R.string.fi), message, listener);
    }

    /**
     * The int, int overload of showConfirmDialog; a call with an int and a boolean goes to the
     * input-dialog version instead.
     */
    public static void showConfirmDialog(Context ctx, int titleResId, int messageResId, DialogInterface.OnClickListener listener) {
        showTitledMessageDialog(ctx, titleResId, messageResId, listener);
    }
}
