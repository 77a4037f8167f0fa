package com.elnovio.im.chat;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the chat connection logs in with: user id, session, and the push channel of the device.
 */
public class LoginData implements Parcelable {
    private long client_user_id;
    private String session;
    private int device_channel;
    private String device_token;
    private String device_lang;

    public LoginData(long client_user_id, String session) {
        this.client_user_id = client_user_id;
        this.session = session;
    }

    protected LoginData(Parcel in) {
        client_user_id = in.readLong();
        session = in.readString();
        device_channel = in.readInt();
        device_token = in.readString();
        device_lang = in.readString();
    }

    public static final Creator<LoginData> CREATOR = new Creator<LoginData>() {
        @Override
        public LoginData createFromParcel(Parcel in) {
            return new LoginData(in);
        }

        @Override
        public LoginData[] newArray(int size) {
            return new LoginData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(client_user_id);
        dest.writeString(session);
        dest.writeInt(device_channel);
        dest.writeString(device_token);
        dest.writeString(device_lang);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getClient_user_id() {
        return client_user_id;
    }

    public String getSession() {
        return session;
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
