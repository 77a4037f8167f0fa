/*
 * Shows a captcha puzzle view in a dialog and relays its start, failure and success events to an
 * optional CaptchaCallback. onCreate inflates the layout and wires one listener whose three
 * handlers return the status text the Captcha view displays. It also sizes the panel to 80% of the
 * shorter screen side. A success dismisses the dialog, and a failure turns off retrying on the
 * view.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.elnovio.customview.captcha.Captcha;
import com.elnovio.lover.R;

import app.util.ScreenUtil;

public class CaptchaDialog extends Dialog {

    private Context ownerContext;

    private View contentView;
    private Captcha captchaView;

    /**
     * Null until setCallback is called; every handler checks it, so the dialog works without one.
     */
    private CaptchaCallback callback;

    public CaptchaDialog(Context context) {
        this(context, 0);
    }

    public CaptchaDialog(Context context, int defStyleAttr) {
        super(context, defStyleAttr);
        this.ownerContext = context;
    }

    /**
     * Can be called before or after show, because the handlers read the field each time they fire.
     */
    public void setCallback(CaptchaCallback cb) {
        this.callback = cb;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCanceledOnTouchOutside(true);
        setContentView(R.layout.h1);

        contentView = findViewById(R.id.i2);

        captchaView = (Captcha) findViewById(R.id.h2);
        captchaView.setMode(2);
        captchaView.setCaptchaListener(new Captcha.CaptchaListener() {
            @Override
            public String onStart() {
                if (callback != null) {
                    callback.onStart();
                }
                // The returned string is the text the Captcha view displays.
                return getContext().getString(R.string.Ym);
            }

            @Override
            public String onFailure(int failCount) {
                if (callback != null) {
                    callback.onFailed();
                }
                // Retrying is switched off after the first failed attempt, and failCount is
                // appended to the message, so a first failure shows the text followed by 1.
                captchaView.setRetryable(false);
                return getContext().getString(R.string.Xm) + failCount;
            }

            @Override
            public String onSuccess(long totalTime) {
                if (callback != null) {
                    callback.onSuccess();
                }
                // The callback runs before this dismiss, so onSuccess sees the dialog still
                // showing.
                dismiss();
                return getContext().getString(R.string.Wm);
            }
        });

        // Using the shorter side keeps the width the same in portrait and landscape; for example,
        // 1080 x 1920 gives 1080 * 0.8 = 864 px.
        int screenWidth = Math.min(ScreenUtil.screenWidth, ScreenUtil.screenHeight);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = (int) (screenWidth * 0.8);
        contentView.setLayoutParams(layoutParams);
    }

    public interface CaptchaCallback {

        void onStart();

        void onFailed();

        void onSuccess();

    }
}
