package billing;

import android.content.Context;

import com.elnovio.lover.R;

import app.util.ChatTypeLabels;

/**
 * The words of a bill's detail: how a recharge was paid, its state, and what coins were spent on.
 */
public class ScreenShareManager {

    /** 2 Alipay, 4 WeChat, 0 balance. */
    public static String getRechargeTypeText(Context context, int rechargeType) {
        switch (rechargeType) {
            case 0:
                return context.getString(R.string.account_pay_balance);
            case 2:
                return context.getString(R.string.account_pay_alipay);
            case 4:
                return context.getString(R.string.account_pay_wechat);
            default:
                return context.getString(R.string.account_pay_other);
        }
    }

    public static String getOrderStateText(Context context, int state) {
        return BillStateFormatter.getStateText(context, state);
    }

    /**
     * Paid chats (8 voice, 9 video, 10 watching together) by their labels; 1 VIP, 7 gifts,
     * 14 chat orders; other kinds as consumption.
     */
    public static String getConsumeTypeText(Context context, int bigType, int smallType) {
        switch (bigType) {
            case 8:
            case 9:
            case 10:
                return context.getString(ChatTypeLabels.getLabelRes(bigType));
            case 1:
                return context.getString(R.string.account_consume_vip);
            case 7:
                return context.getString(R.string.account_consume_gift);
            case 14:
                return context.getString(R.string.account_consume_order);
            default:
                return context.getString(R.string.account_consume_other);
        }
    }
}
