package com.elnovio.im.chat.chatbodys;

import com.elnovio.im.chat.MessageChatBody;

/**
 * Location message (7009).
 */
public class MsgLocation extends MessageChatBody {

    private double latitude;
    private double longitude;
    private String address;

    public MsgLocation() {
        setMessage_type(7009);
    }


    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
