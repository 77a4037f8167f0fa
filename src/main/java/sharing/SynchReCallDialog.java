package sharing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.elnovio.lover.R;
import com.elnovio.synchwall.model.SSWallRuleModel;
import com.elnovio.synchwall.order.OrderUserInfo;

import app.call2.QualityModeManager;

/**
 * An anchor asks this user back into an unfinished paid share: who asks, and the rule (type,
 * price, minutes) it would run under; accept or refuse.
 */
public class SynchReCallDialog extends AlertDialog {
    public SynchReCallDialog(Activity activity, int mode) {
        super(activity);
        setTitle(R.string.share_recall_title);
    }

    public void setRecallInfo(SSWallRuleModel rule, OrderUserInfo user) {
        String typeName = QualityModeManager.getModeName(getContext(), rule.getType());
        int price = rule.getType() == 2 ? rule.getStartPrice() : rule.getRenewPrice();
        setMessage(getContext().getString(R.string.share_recall_message, user.getNickname(), typeName, price, rule.getTpDuration() / 60));
    }

    public void setOnAcceptListener(DialogInterface.OnClickListener listener) {
        setButton(BUTTON_POSITIVE, getContext().getString(R.string.C6), listener);
    }

    public void setOnRefuseListener(DialogInterface.OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, getContext().getString(R.string.D6), listener);
    }
}
