package com.elnovio.im.chat;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.baseflutter.BasicFlutterActivity;
import com.elnovio.basic.LoverApplication;
import com.elnovio.lover.LoverService;
import com.elnovio.room.RoomMember;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.flutter.plugin.common.FlutterHostBridge;
import stub.server.core.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Partner tracking started from Flutter: the settings (type 1), then the current data (type 2) reach the partner; the partner's reach the app's Flutter. */
@RunWith(RobolectricTestRunner.class)
public class PartnerTrackingTest extends ChatServerJob {

    private static JSONObject nextContent(OtherUser phone) throws Exception {
        JSONObject[] got = new JSONObject[1];
        assertTrue(RoomMember.idleUntil(() -> {
            for (JSONObject f; got[0] == null && (f = phone.frames.poll()) != null; ) {
                if (f.getIntValue("type") == 9080) got[0] = JSON.parseObject(f.getString("content"));
            }
            return got[0] != null;
        }));
        return got[0];
    }

    @Test
    public void settingsThenCurrentDataReachThePartner() throws Exception {
        OtherUser phone = loggedInWith("13900000071", "13900000072", "Bob");
        Accounts.User me = user("13900000071");
        Accounts.User partner = user("13900000072");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.231);
        here.setLongitude(121.471);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        List<String> toFlutter = new CopyOnWriteArrayList<>();
        FlutterHostBridge.setListener((channel, message) -> toFlutter.add(JSON.toJSONString(message)) ? null : null);
        Robolectric.buildActivity(BasicFlutterActivity.class).setup();

        FlutterHostBridge.invoke(LoverApplication.chatMethodChannel, "loverCollectStart", JSON.parseObject("{\"startType\":1,\"zoneId\":7,\"loverId\":"
                + partner.id + ",\"nickname\":\"Ann\",\"isGPSOpen\":1,\"isGeoFenceOpen\":1,\"isBatOpen\":1,\"isWifiOpen\":1,\"configDuration\":60,"
                + "\"geoFences\":[{\"id\":1,\"name\":\"Home\",\"lat\":31.23,\"lng\":121.47,\"radius\":500}]}"));
        JSONObject settings = nextContent(phone);
        assertEquals(1, settings.getIntValue("type"));
        assertEquals("7", settings.getString("zoneId"));
        Intent[] tracking = new Intent[1];
        assertTrue(RoomMember.idleUntil(() -> {
            for (Intent i; tracking[0] == null && (i = shadowOf(app).getNextStartedService()) != null; ) {
                if (i.getComponent().getClassName().equals(LoverService.class.getName())) tracking[0] = i;
            }
            return tracking[0] != null;
        }));
        Robolectric.buildService(LoverService.class, tracking[0]).create().startCommand(0, 1);
        JSONObject current = nextContent(phone);
        assertEquals(2, current.getIntValue("type"));
        assertEquals(me.id, current.getLongValue("user_id"));
        assertEquals(31.231, current.getJSONObject("gps").getDoubleValue("lat"), 1e-6);
        assertEquals(1, current.getJSONObject("fence").getIntValue("inside"));

        phone.send("{\"type\":9080,\"content\":\"{\\\"type\\\":1,\\\"zoneId\\\":\\\"7\\\",\\\"loverId\\\":" + me.id + "}\"}");
        assertTrue(RoomMember.idleUntil(() -> toFlutter.stream().anyMatch(m -> m.contains("\"loverId\":" + me.id) && m.contains("\"type\":1"))));
        phone.closeBlocking();
    }
}
