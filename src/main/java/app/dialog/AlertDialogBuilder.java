package app.dialog;

import android.content.Context;

/**
 * The app's two-button alert: a MessageDialog2 whose message can be given as text.
 */
public class AlertDialogBuilder extends MessageDialog2 {

    public AlertDialogBuilder(Context context) {
        super(context);
    }

    public void setMessage(CharSequence message) {
        setMessageText(message);
    }
}
