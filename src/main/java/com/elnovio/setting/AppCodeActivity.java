package com.elnovio.setting;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnovio.basic.BasicActivity;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;

import app.util.QrCodeUtils;
import util.UiUtils;

/**
 * The user's own QR code: others scan it to open this user's profile.
 */
public class AppCodeActivity extends BasicActivity {

    private ImageView codeImage;

    @Override
    protected View myLayoutView() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = UiUtils.dpToPx(this, 24);
        root.setPadding(pad, pad, pad, pad);
        TextView hint = new TextView(this);
        hint.setText(R.string.account_code_hint);
        root.addView(hint);
        codeImage = new ImageView(this);
        int side = UiUtils.dpToPx(this, 240);
        root.addView(codeImage, new LinearLayout.LayoutParams(side, side));
        return root;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.account_code_title);
        long userId = SessionManager.getInstance().getUserId();
        if (userId <= 0) {
            UiUtils.showToast(R.string.account_need_login);
            finish();
            return;
        }
        int side = UiUtils.dpToPx(this, 240);
        Bitmap code = QrCodeUtils.createTypeOneQrCode(userId, side, side, null);
        codeImage.setImageBitmap(code);
    }
}
