/*
 * Carries a push message's type, subtype, sender and receiver ids, group flag and history id. It
 * can be passed between Android components as a Parcelable. The public int constants give names to
 * message codes, several of them labelled by the comments beside them. The no-arg constructor and
 * the Parcel constructor set the same six fields, and writeToParcel mirrors the Parcel
 * constructor's read order.
 */
package com.elnovio.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class PushData implements Parcelable {

    /**
     * These are compile-time constants, so Java inlines them into the classes that use them;
     * changing a value means recompiling those classes too.
     */
    public static final int CHAT_TYPE = 9059;
    public static final int CHAT_SIGNAL = 9071;
    public static final int CHAT_ADD_FRIEND = 8003;
    // 好友请求被拒绝
    public static final int CHAT_REFUSE_FRIEND = 8009;
    // 加入群聊请求被拒绝
    public static final int CHAT_REFUSE_TROOP = 8017;
    // 对方同意加为好友
    public static final int CHAT_AGREE_FRIEND = 8007;
    // 同意加群聊
    public static final int CHAT_AGREE_IN_TROOP = 8013;
    // 群聊被解散
    public static final int CHAT_TROOP_IS_GONE = 8025;
    // 请求加群聊
    public static final int CHAT_ADD_TROOP = 8011;
    // 有新的聊天频道
    public static final int CHAT_COME_NEW_TROOP = 8043;
    public static final int SCREEN_TYPE = 5500;

    /**
     * Android uses this to rebuild a PushData from a Parcel through the protected constructor and
     * to allocate typed arrays.
     */
    public static final Parcelable.Creator<PushData> CREATOR = new Parcelable.Creator<PushData>() {

        @Override
        public PushData[] newArray(int size) {
            return new PushData[size];
        }

        @Override
        public PushData createFromParcel(Parcel source) {
            return new PushData(source);
        }
    };

    // 推送类型
    private int mType;
    // 推送子类型
    private int mStype;
    // 发送者ID
    private long mSenderId;
    // 接收者ID
    private long mReceiverId;
    // 是否为群聊
    private int mIsTroop;
    // 历史id
    private String mHistoryId;

    // 推送类型
    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    // 推送子类型
    public int getmStype() {
        return mStype;
    }

    public void setmStype(int mStype) {
        this.mStype = mStype;
    }

    // 发送人id
    public long getmSenderId() {
        return mSenderId;
    }

    public void setmSenderId(long mSenderId) {
        this.mSenderId = mSenderId;
    }

    // 接受人ID
    public long getmReceiverId() {
        return mReceiverId;
    }

    public void setmReceiverId(long mReceiverId) {
        this.mReceiverId = mReceiverId;
    }

    // 是否为群聊
    public int getmIsTroop() {
        return mIsTroop;
    }

    public void setmIsTroop(int mIsTroop) {
        this.mIsTroop = mIsTroop;
    }

    // 历史id
    public String getmHistoryId() {
        return mHistoryId;
    }

    public void setmHistoryId(String mHistoryId) {
        this.mHistoryId = mHistoryId;
    }

    /**
     * Every numeric field starts at 0 and mHistoryId starts at an empty string rather than null,
     * so a fresh instance never holds a null history id.
     */
    public PushData() {
        this.mType = 0;
        this.mStype = 0;
        this.mSenderId = 0;
        this.mReceiverId = 0;
        this.mIsTroop = 0;
        this.mHistoryId = "";
    }

    /**
     * Reads two ints, two longs, an int, then a string, in the same order writeToParcel writes
     * them; reordering either side misaligns every later field. mHistoryId can come back null if a
     * null was set before writing.
     */
    protected PushData(Parcel in) {
        mType = in.readInt();
        mStype = in.readInt();
        mSenderId = in.readLong();
        mReceiverId = in.readLong();
        mIsTroop = in.readInt();
        mHistoryId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mType);
        dest.writeInt(mStype);
        dest.writeLong(mSenderId);
        dest.writeLong(mReceiverId);
        dest.writeInt(mIsTroop);
        dest.writeString(mHistoryId);
    }

    /**
     * mIsTroop is left out of this text, so two instances that differ only in the group flag print
     * the same.
     */
    @NonNull
    @Override
    public String toString() {
        return "PushMessageData " +
                "mType: " + mType +
                " mStype: " + mStype +
                " mSenderId: " + mSenderId +
                " mReceiverId: " + mReceiverId +
                " mHistoryId: " + mHistoryId;
    }
}
