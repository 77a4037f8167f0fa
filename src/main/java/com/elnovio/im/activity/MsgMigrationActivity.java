/*
 * Migrates the user's chat messages with their partner in the current zone. onCreate closes at
 * once without a zone ID; otherwise it binds the views and then requests the zone's info, whose
 * two member records decide which side is the partner. The partner's user ID and type land in
 * package-visible fields that MigrateClickListener reads on click, so migration can begin only
 * after this request has filled them.
 */
package com.elnovio.im.activity;

import logging.Logger;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.elnovio.basic.BasicActivity;
import com.elnovio.data.MigrationZoneInfo;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.webview.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import app.util.StringUtils;
import app.util.ToastUtils;
import util.UiUtils;
import app.util.UserInfoHolder;

public class MsgMigrationActivity extends BasicActivity {

    /**
     * Package-visible so MigrateClickListener and MigrateProgressListener can update the status
     * text and the button.
     */
    TextView statusView;
    Button migrateButton;
    long zoneUserId = 0;
    /**
     * Partner's user type from the zone info; 0 means not yet known, which MigrateClickListener
     * rejects with a toast.
     */
    long peerType = 0;

    @Override
    protected int myLayoutId() {
        return R.layout.Q;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.Jb);
        if(StringUtils.isEmpty(UserInfoHolder.zoneId)){
            ToastUtils.showToastText("未获取到情侣空间ID");
            this.finish();
            return;
        }
        // Views must exist before the request is sent, since both callbacks write to statusView
        // and migrateButton.
        initViews();
        loadZoneInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Posts the zone ID and has ApiRequest parse the reply into MigrationZoneInfo. A failed
     * request and a null parsed result are handled alike: the button is disabled and the same
     * message shows as both toast and status.
     */
    private void loadZoneInfo() {
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("zone_id", UserInfoHolder.zoneId);
        Logger.info("sloth  find_zone_info zoneId:  " + UserInfoHolder.zoneId);
        ApiRequest apiRequest = new ApiRequest("api/crush/find_zone_info", args);
        apiRequest.setResultClass(MigrationZoneInfo.class);
        apiRequest.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest request, int errorNo, String errorString) {
                Logger.info("sloth  find_zone_info requestFailed:  " + errorNo + " errorString: " + errorString);
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(R.string.Qb);
                        migrateButton.setBackgroundResource(R.drawable.j2);
                        migrateButton.setClickable(false);
                        statusView.setText(R.string.Qb);
                    }
                });
            }

            @Override
            public void requestFinished(ApiRequest request) {
                Logger.info("sloth  find_zone_info requestFinished:  " + request.getResponseBody());
                MigrationZoneInfo zoneInfo = (MigrationZoneInfo) request.getParsedData();
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (zoneInfo == null) {
                            ToastUtils.showToast(R.string.Qb);
                            migrateButton.setBackgroundResource(R.drawable.j2);
                            migrateButton.setClickable(false);
                            statusView.setText(R.string.Qb);
                        } else {
                            // The current user is matched against member A first, then B; the
                            // partner is the other member, and that member's type field (ty_user_b
                            // or ty_user_a) becomes peerType. If the user matches neither, nothing
                            // changes, so the button keeps its layout state and peerType stays 0.
                            if (SessionManager.getInstance().getUserId() == zoneInfo.getUa_info().getId()) {
                                zoneUserId = zoneInfo.getUb_info().getId();
                                peerType = zoneInfo.getUb_info().getTy_user_b();
                                migrateButton.setBackgroundResource(R.drawable.f);
                                migrateButton.setClickable(true);
                                statusView.setText(R.string.Lb);
                            } else if (SessionManager.getInstance().getUserId() == zoneInfo.getUb_info().getId()) {
                                zoneUserId = zoneInfo.getUa_info().getId();
                                peerType = zoneInfo.getUa_info().getTy_user_a();
                                migrateButton.setBackgroundResource(R.drawable.f);
                                migrateButton.setClickable(true);
                                statusView.setText(R.string.Lb);
                            }
                        }
                    }
                });
            }
        });
        apiRequest.execute(0);
    }

    private void initViews() {
        statusView = (TextView) this.findViewById(R.id.yd);
        migrateButton = (Button) this.findViewById(R.id.Sp);
        migrateButton.setOnClickListener(new MigrateClickListener(this));
    }
}
