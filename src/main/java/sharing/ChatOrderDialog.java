package sharing;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnovio.lover.R;
import com.elnovio.synchwall.order.ChatOrderInfo;
import com.elnovio.synchwall.order.OrderUserInfo;

/**
 * A paid chat order between a user and an anchor. Mode 1: the other side asks, this user
 * accepts or refuses. Mode 2: this user asked and waits; one button closes the dialog.
 */
public class ChatOrderDialog extends Dialog {

    private final int mode;
    private final TextView titleView;
    private final TextView detailView;
    private final Button acceptButton;
    private final Button refuseButton;
    private DialogInterface.OnClickListener acceptListener;
    private DialogInterface.OnClickListener refuseListener;
    private DialogInterface.OnClickListener actionListener;

    public ChatOrderDialog(Activity activity, int mode) {
        super(activity);
        this.mode = mode;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);

        titleView = new TextView(activity);
        titleView.setTextSize(17);
        titleView.setTextColor(Color.BLACK);
        titleView.setText(R.string.core_chat_order_title);
        root.addView(titleView);

        detailView = new TextView(activity);
        detailView.setTextSize(15);
        detailView.setTextColor(Color.DKGRAY);
        detailView.setPadding(0, pad, 0, pad);
        root.addView(detailView);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setGravity(Gravity.END);
        refuseButton = new Button(activity);
        acceptButton = new Button(activity);
        buttons.addView(refuseButton);
        buttons.addView(acceptButton);
        root.addView(buttons);

        if (mode == 1) {
            refuseButton.setText(R.string.core_chat_order_refuse);
            acceptButton.setText(R.string.core_chat_order_accept);
        } else {
            refuseButton.setVisibility(View.GONE);
            acceptButton.setText(R.string.core_chat_order_close);
        }
        refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (refuseListener != null) {
                    refuseListener.onClick(ChatOrderDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                DialogInterface.OnClickListener l = ChatOrderDialog.this.mode == 1 ? acceptListener : actionListener;
                if (l != null) {
                    l.onClick(ChatOrderDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
        setContentView(root);
    }

    /** The order and the other side; anchorRequest when the anchor made the order. */
    public void setOrderInfo(boolean anchorRequest, ChatOrderInfo order, OrderUserInfo user) {
        // The order's kind by its type, as the anchor's card names it (1 screen share ... 6 voice call).
        int[] kinds = {R.string.ok, R.string.jj, R.string.kj, R.string.lj, R.string.mj, R.string.nj};
        String kind = getContext().getString(order.getType() >= 1 && order.getType() <= 6
                ? kinds[order.getType() - 1] : R.string.core_chat_order_text);
        String name = user == null ? "" : user.getNickname();
        String detail = getContext().getString(R.string.core_chat_order_detail, kind, name,
                order.getDuration(), order.getPrice());
        if (mode != 1) {
            detail = detail + "\n" + getContext().getString(R.string.core_chat_order_waiting, name);
        }
        detailView.setText(detail);
    }

    public void setOrder(boolean anchorRequest, ChatOrderInfo order, OrderUserInfo user) {
        setOrderInfo(anchorRequest, order, user);
    }

    public void setOnAcceptListener(DialogInterface.OnClickListener listener) {
        this.acceptListener = listener;
    }

    public void setOnRefuseListener(DialogInterface.OnClickListener listener) {
        this.refuseListener = listener;
    }

    public void setOnActionClickListener(DialogInterface.OnClickListener listener) {
        this.actionListener = listener;
    }
}
