package com.elnovio.setting;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnovio.basic.BasicActivity;
import com.elnovio.lover.R;
import com.elnovio.setting.model.VersionModel;
import com.elnovio.webview.ApiRequest;

import util.UiUtils;

/**
 * About the app: its version, and a check for a newer one on the server.
 */
public class AppAboutActivity extends BasicActivity {

    private TextView versionText;

    /** Asks the server for the newest version; the result is a VersionModel. */
    public static void requestVersion(ApiRequest.RequestCallback callback) {
        ApiRequest request = new ApiRequest("api/common/get_version");
        request.addParam("os", 2);
        request.setResultClass(VersionModel.class);
        request.setCallback(callback);
        request.send(0);
    }

    static int currentVersionCode(android.content.Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return (int) info.getLongVersionCode();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    protected View myLayoutView() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = UiUtils.dpToPx(this, 24);
        root.setPadding(pad, pad, pad, pad);
        versionText = new TextView(this);
        root.addView(versionText);
        Button check = new Button(this);
        check.setText(R.string.account_about_check);
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkVersion();
            }
        });
        root.addView(check);
        return root;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.account_about_title);
        String name = "";
        try {
            name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            name = "";
        }
        versionText.setText(getString(R.string.account_about_version, name));
    }

    private void checkVersion() {
        requestVersion(new ApiRequest.RequestCallback() {
            @Override
            public void requestFinished(ApiRequest request) {
                VersionModel model = (VersionModel) request.getResult();
                if (model != null && model.getVersion() > currentVersionCode(AppAboutActivity.this)) {
                    UiUtils.showToast(getString(R.string.account_about_newer, model.getName()));
                } else {
                    UiUtils.showToast(R.string.account_about_latest);
                }
            }

            @Override
            public void requestFailed(ApiRequest request, int code, String msg) {
                UiUtils.showToast(msg);
            }
        });
    }
}
