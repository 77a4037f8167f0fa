package com.elnovio.lover;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.elnovio.im.chat.customsgs.CustomMessageManager;
import com.elnovio.lover.models.BatteryData;
import com.elnovio.lover.models.GeoFencingData;
import com.elnovio.lover.models.GeoFencingInfo;
import com.elnovio.lover.models.GpsData;
import com.elnovio.lover.models.LoverConfiguration;
import com.elnovio.lover.models.LoverCurrentData;
import com.elnovio.lover.models.ServiceTimeData;
import com.elnovio.lover.models.WifiData;
import com.elnovio.manager.SessionManager;

import app.util.LocationUtils;

/**
 * Partner tracking: while running (a foreground service on the "lover_info" channel) it reports,
 * every configDuration seconds (at least 60), the parts the partner configuration switches on —
 * battery, Wi-Fi, GPS position and the geofence it is in — to the partner over IM.
 */
public class LoverService extends Service {

    private static LoverConfiguration configuration;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long startTime;
    private final Runnable report = this::report;

    /** The configuration the next start reports with (set when Flutter starts the collection). */
    public static void setConfiguration(LoverConfiguration config) {
        configuration = config;
    }

    public static void start(Context context) {
        context.startService(new Intent(context, LoverService.class));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, LoverService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = new Notification.Builder(this, "lover_info")
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(getString(R.string.sb))
                .build();
        startForeground(1002, notification);
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
        handler.removeCallbacks(report);
        handler.post(report);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(report);
        super.onDestroy();
    }

    private void report() {
        final LoverConfiguration config = configuration;
        if (config == null) {
            stopSelf();
            return;
        }
        final LoverCurrentData data = new LoverCurrentData();
        data.setUser_id(SessionManager.getInstance().getUserId());
        data.setZone_id(config.getZoneId());
        data.setTime(System.currentTimeMillis());
        ServiceTimeData serv = new ServiceTimeData();
        serv.setStart(startTime);
        serv.setDuration(System.currentTimeMillis() - startTime);
        data.setServ(serv);
        if (config.getIsBatOpen() == 1) {
            Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            BatteryData bat = new BatteryData();
            if (battery != null) {
                int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                bat.setLevel(scale > 0 ? battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale : 0);
                bat.setCharging(battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0 ? 1 : 0);
            }
            data.setBat(bat);
        }
        if (config.getIsWifiOpen() == 1) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiData wifi = new WifiData();
            WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
            wifi.setConnected(info != null && info.getNetworkId() != -1 ? 1 : 0);
            wifi.setSsid(info == null ? "" : info.getSSID());
            data.setWifi(wifi);
        }
        if (config.getIsGPSOpen() == 1 || config.getIsGeoFenceOpen() == 1) {
            LocationUtils.getLocation(this, false, new LocationUtils.LocationCallback() {
                @Override
                public void onLocationGot(Location location) {
                    addPosition(config, data, location);
                    send(config, data);
                }

                @Override
                public void onFailed() {
                    send(config, data);
                }

                @Override
                public void onLocationChanged(Location location) {
                }
            });
        } else {
            send(config, data);
        }
    }

    private static void addPosition(LoverConfiguration config, LoverCurrentData data, Location location) {
        if (location == null) {
            return;
        }
        if (config.getIsGPSOpen() == 1) {
            GpsData gps = new GpsData();
            gps.setLat(location.getLatitude());
            gps.setLng(location.getLongitude());
            gps.setAccuracy(location.getAccuracy());
            data.setGps(gps);
        }
        if (config.getIsGeoFenceOpen() == 1 && config.getGeoFences() != null) {
            for (GeoFencingInfo fence : config.getGeoFences()) {
                float[] distance = new float[1];
                Location.distanceBetween(location.getLatitude(), location.getLongitude(), fence.getLat(), fence.getLng(), distance);
                boolean in = distance[0] <= fence.getRadius();
                if (in || data.getFence() == null) {
                    GeoFencingData inside = new GeoFencingData();
                    inside.setId(fence.getId());
                    inside.setName(fence.getName());
                    inside.setInside(in ? 1 : 0);
                    data.setFence(inside);
                }
                if (in) {
                    break;
                }
            }
        }
    }

    private void send(LoverConfiguration config, LoverCurrentData data) {
        CustomMessageManager.sendLoverCurrentData(config.getLoverId(), data);
        handler.postDelayed(report, Math.max(60, config.getConfigDuration()) * 1000L);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
