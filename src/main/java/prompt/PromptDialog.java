package prompt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.elnovio.lover.R;

/**
 * Asks the watcher whether to send the gift the sharer asked for; confirm opens the gift picker.
 */
public class PromptDialog extends AlertDialog {

    public PromptDialog(Activity activity) {
        super(activity);
        setTitle(R.string.share_gift_prompt_title);
        setMessage(activity.getString(R.string.share_gift_prompt_message));
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.D6), (DialogInterface.OnClickListener) null);
    }

    public void setConfirmListener(DialogInterface.OnClickListener listener) {
        setButton(BUTTON_POSITIVE, getContext().getString(R.string.share_gift_prompt_confirm), listener);
    }
}
