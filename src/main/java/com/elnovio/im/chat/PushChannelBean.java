package com.elnovio.im.chat;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The device's push channel (vendor), token and language, handed to the chat connection.
 */
public class PushChannelBean implements Parcelable {
    private int device_channel;
    private String device_token;
    private String device_lang;

    public PushChannelBean() {
    }

    protected PushChannelBean(Parcel in) {
        device_channel = in.readInt();
        device_token = in.readString();
        device_lang = in.readString();
    }

    public static final Creator<PushChannelBean> CREATOR = new Creator<PushChannelBean>() {
        @Override
        public PushChannelBean createFromParcel(Parcel in) {
            return new PushChannelBean(in);
        }

        @Override
        public PushChannelBean[] newArray(int size) {
            return new PushChannelBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(device_channel);
        dest.writeString(device_token);
        dest.writeString(device_lang);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getDevice_channel() {
        return device_channel;
    }

    public void setDevice_channel(int device_channel) {
        this.device_channel = device_channel;
    }

    public String getDevice_token() {
        return device_token;
    }

    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }

    public String getDevice_lang() {
        return device_lang;
    }

    public void setDevice_lang(String device_lang) {
        this.device_lang = device_lang;
    }
}
