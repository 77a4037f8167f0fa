package com.elnovio.im.chat.customsgs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.im.chat.MessageChatBody;
import com.elnovio.im.chat.SlothChat;
import com.elnovio.im.chat.SlothChatManager;
import com.elnovio.im.table.SlothMsg;
import com.elnovio.lover.models.GeoFencingInfo;
import com.elnovio.lover.models.LoverCurrentData;

import java.util.ArrayList;

/**
 * Custom messages to the paired lover (chat type 7023, JSON content, never shown in a chat): the
 * sharing settings ("lover_config") and the current location/battery/wifi data ("lover_current").
 */
public final class CustomMessageManager {
    public static final int CUSTOM_TYPE = 7023;

    private CustomMessageManager() {
    }

    public static boolean sendLoverConfigData(String zoneId, long loverId, String nickname, String avatar, String country,
                                              String province, String city, int isGPSOpen, int isGeoFenceOpen, int isBatOpen,
                                              int isWifiOpen, ArrayList<GeoFencingInfo> geoFences) {
        JSONObject data = new JSONObject();
        data.put("kind", "lover_config");
        data.put("zone_id", zoneId);
        data.put("nickname", nickname);
        data.put("avatar", avatar);
        data.put("country", country);
        data.put("province", province);
        data.put("city", city);
        data.put("gps", isGPSOpen);
        data.put("geo_fence", isGeoFenceOpen);
        data.put("battery", isBatOpen);
        data.put("wifi", isWifiOpen);
        data.put("geo_fences", geoFences);
        return send(loverId, data);
    }

    public static boolean sendLoverCurrentData(long loverId, LoverCurrentData current) {
        JSONObject data = new JSONObject();
        data.put("kind", "lover_current");
        data.put("data", JSON.toJSON(current));
        return send(loverId, data);
    }

    private static boolean send(long loverId, JSONObject data) {
        if (loverId <= 0) {
            return false;
        }
        MessageChatBody body = new MessageChatBody();
        body.setMessage_type(CUSTOM_TYPE);
        body.setSender_id(SlothChat.getInstance().getUserId());
        body.setReceiver_id(loverId);
        body.setContent(data.toJSONString());
        SlothMsg msg = new SlothMsg();
        msg.allotBody(body);
        msg.setIsSend(1);
        return SlothChatManager.getInstance().sendSlothMsg(msg);
    }
}
