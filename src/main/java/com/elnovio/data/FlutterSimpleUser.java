package com.elnovio.data;

/**
 * A user as the Flutter side passes one: id, name, avatar and the couple-space zone id.
 */
public class FlutterSimpleUser {
    private long id;
    private String name;
    private String avatar;
    private String zoneId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }
}
