package com.elnovio.im.chat;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;

import java.util.UUID;

/**
 * Body of a request/answer on the Get channel (GetService): each request body gets a random uuid,
 * the answer carries the same uuid, type and an error code (0 ok). Bodies travel as JSON (keys =
 * field names); a parcel holds that JSON.
 */
public abstract class MessageGetBody implements Parcelable {

    protected String uuid = UUID.randomUUID().toString();
    protected int error;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public abstract int getType();

    public abstract void setType(int type);

    /** Broadcast telling the contact lists that this answer changed them (type = body type). */
    public Intent gainBroadCastIntent() {
        Intent intent = new Intent(SlothChat.getInstance().getContactUpdateBroAction());
        intent.putExtra(SlothChat.BROADCAST_PARAM_TYPE, getType());
        return intent;
    }

    /** Not sent; kept for callers that tag a request. */
    private transient int insertType;

    public int getInsertType() {
        return insertType;
    }

    public void setInsertType(int insertType) {
        this.insertType = insertType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JSON.toJSONString(this));
    }

    /** CREATOR of a body class that parcels as JSON. */
    protected static <T extends MessageGetBody> Creator<T> creator(final Class<T> cls) {
        return new Creator<T>() {
            @Override
            public T createFromParcel(Parcel in) {
                return JSON.parseObject(in.readString(), cls);
            }

            @Override
            @SuppressWarnings("unchecked")
            public T[] newArray(int size) {
                return (T[]) java.lang.reflect.Array.newInstance(cls, size);
            }
        };
    }
}
