package com.elnovio.im.chat.customsgs;

import com.alibaba.fastjson.JSON;
import com.elnovio.im.chat.SlothChatManager;
import com.elnovio.lover.models.GeoFencingInfo;
import com.elnovio.lover.models.LoverConfiguration;
import com.elnovio.lover.models.LoverCurrentData;

import java.util.ArrayList;

/**
 * Custom messages to the paired lover over the chat connection's custom channel
 * (SlothChatManager.sendCustomMsg), never shown in a chat: the sharing settings (a
 * LoverConfiguration, type 1) and the current location/battery/wifi data (a LoverCurrentData,
 * type 2), as the models write them.
 */
public final class CustomMessageManager {

    private CustomMessageManager() {
    }

    public static boolean sendLoverConfigData(String zoneId, long loverId, String nickname, String avatar, String country,
                                              String province, String city, int isGPSOpen, int isGeoFenceOpen, int isBatOpen,
                                              int isWifiOpen, ArrayList<GeoFencingInfo> geoFences) {
        LoverConfiguration config = new LoverConfiguration();
        config.setZoneId(zoneId);
        config.setLoverId(loverId);
        config.setNickname(nickname);
        config.setAvatar(avatar);
        config.setCountry(country);
        config.setProvince(province);
        config.setCity(city);
        config.setIsGPSOpen(isGPSOpen);
        config.setIsGeoFenceOpen(isGeoFenceOpen);
        config.setIsBatOpen(isBatOpen);
        config.setIsWifiOpen(isWifiOpen);
        config.setGeoFences(geoFences);
        return loverId > 0 && SlothChatManager.getInstance().sendCustomMsg(JSON.toJSONString(config));
    }

    public static boolean sendLoverCurrentData(long loverId, LoverCurrentData current) {
        return loverId > 0 && SlothChatManager.getInstance().sendCustomMsg(JSON.toJSONString(current));
    }
}
