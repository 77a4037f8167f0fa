/*
 * Keeps the partner user's id, name, avatar URL and zone id in static fields shared across the
 * process. syncLoverInfo fills them from a JSON string. Empty input resets all four fields to 0 or
 * empty strings. A parse failure, or a parsed user whose id is 0 or below, leaves the previous
 * values in place.
 */
package app.util;

import logging.Logger;

import com.alibaba.fastjson.JSON;
import com.elnovio.data.FlutterSimpleUser;

public abstract class UserInfoHolder {
    /**
     * 0 means no partner is loaded, since only positive ids are ever stored here.
     */
    public static long userId;
    public static String userName;
    public static String avatarUrl;
    public static String zoneId;

    public static void syncLoverInfo(String userInfo)
    {
        try {
            Logger.info("otter, 从flutter获取到情侣用户信息 syncLoverInfo： " + userInfo);
            if(StringUtils.isEmpty(userInfo))
            {
                userId =  0;
                userName = "";
                avatarUrl = "";
                zoneId = "";
                return;
            }

            FlutterSimpleUser user = JSON.parseObject(userInfo, FlutterSimpleUser.class);

            // Fields change only for a positive id. Otherwise the earlier user stays, unlike the
            // explicit reset for empty input.
            if(user != null && user.getId() > 0)
            {
                userId =  user.getId();
                userName = user.getName();
                avatarUrl = user.getAvatar();
                zoneId = user.getZoneId();
                Logger.info("otter, 从flutter获取到情侣用户信息： " + userId + " name: " + userName +" zoneId: "+zoneId);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
