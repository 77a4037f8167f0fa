package com.elnovio.baseflutter;

import com.elnovio.basic.AppConfig;
import com.elnovio.im.chat.customsgs.CustomMessageManager;
import com.elnovio.lover.LoverService;
import com.elnovio.lover.models.LoverConfiguration;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

import util.UiUtils;

class BasicFlutterActivity$60 implements OnPermissionCallback {
    final BasicFlutterActivity activity;
    final LoverConfiguration loverConfiguration;

    BasicFlutterActivity$60(final BasicFlutterActivity activity, final LoverConfiguration loverConfiguration) {
        this.activity = activity;
        this.loverConfiguration = loverConfiguration;
    }

    @Override
    public void onDenied(final List<String> list, final boolean b) {
        // Only when the user has denied permanently, open the permission settings page so the
        // permissions can be granted there.
        if (b) {
            XXPermissions.startPermissionActivity(this.activity, list);
        }
    }

    @Override
    public void onGranted(final List<String> list, final boolean b) {
        // Only start types 1 and 2 go on. Both send the config, but only type 1 also starts the
        // service.
        if (this.loverConfiguration.getStartType() != 1 && this.loverConfiguration.getStartType() != 2) {
            return;
        }
        // The config is sent 2000 ms after the grant.
        UiUtils.runDelayed(new Runnable() {
            @Override
            public void run() {
                CustomMessageManager.sendLoverConfigData(loverConfiguration.getZoneId(), loverConfiguration.getLoverId(), loverConfiguration.getNickname(), loverConfiguration.getAvatar(), AppConfig.country, AppConfig.province, AppConfig.city, loverConfiguration.getIsGPSOpen(), loverConfiguration.getIsGeoFenceOpen(), loverConfiguration.getIsBatOpen(), loverConfiguration.getIsWifiOpen(), loverConfiguration.getGeoFences());
                // Throttles service starts. With the last start at 4000 and now at 5000, the gap
                // is 1000 ms, so no start happens.
                if (loverConfiguration.getStartType() == 1 && System.currentTimeMillis() - activity.lastStartLoverServiceTime > 2000L) {
                    activity.lastStartLoverServiceTime = System.currentTimeMillis();
                    // The timestamp is taken when the start is scheduled, and the service starts
                    // 1200 ms later, about 3.2 s after the grant.
                    UiUtils.runDelayed(() -> LoverService.start(activity), 1200L);
                }
            }
        }, 2000L);
    }
}
