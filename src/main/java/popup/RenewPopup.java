package popup;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The renew offer shown near the end of a paid screen-share section: the time left counting down
 * and the price of one more section; the button asks for the renewal and closes the offer.
 */
public class RenewPopup extends FrameLayout {
    private final TextView timeText;
    private CountDownTimer timer;

    public RenewPopup(Context context, long price, long remainingMs, final View.OnClickListener onRenew) {
        super(context);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setBackgroundColor(0xEE263238);
        box.setPadding(32, 32, 32, 32);
        timeText = new TextView(context);
        timeText.setTextColor(Color.WHITE);
        TextView priceText = new TextView(context);
        priceText.setTextColor(0xFFFFC107);
        priceText.setText("Renew for " + price + " coins");
        Button renew = new Button(context);
        renew.setText("Renew");
        renew.setOnClickListener(v -> {
            if (onRenew != null) onRenew.onClick(v);
            dismiss();
        });
        box.addView(timeText);
        box.addView(priceText);
        box.addView(renew);
        addView(box);
        showRemaining(remainingMs);
        timer = new CountDownTimer(Math.max(remainingMs, 0), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                showRemaining(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                dismiss();
            }
        };
        timer.start();
    }

    private void showRemaining(long ms) {
        timeText.setText("Time left: " + (ms / 1000) + "s");
    }

    private void dismiss() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        setVisibility(GONE);
    }
}
