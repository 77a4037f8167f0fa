package billing;

import android.content.Context;

import com.elnovio.lover.R;

/**
 * The words of a recharge record's state: 1 waiting for payment, 2 paid, 3 failed.
 */
public class BillStateFormatter {

    public static String getStateText(Context context, int state) {
        switch (state) {
            case 1:
                return context.getString(R.string.account_bill_state_pending);
            case 2:
                return context.getString(R.string.account_bill_state_paid);
            case 3:
                return context.getString(R.string.account_bill_state_failed);
            default:
                return String.valueOf(state);
        }
    }
}
