/*
 * Builds the friend-search request: a search string, paging values and app and visibility ids,
 * with command type 9003 unless changed. It is passed around as a Parcelable. writeToParcel
 * flattens ten values and CREATOR rebuilds the object through the private Parcel constructor, so
 * both must keep one field order. app_id and is_public are taken from AppConfig when the object is
 * created, not when it is sent.
 */
package com.elnovio.im.chat.sendbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnovio.basic.AppConfig;
import com.elnovio.im.chat.MessageGetBody;

/**
 * @Describe: 查找好友请求体
 */

public class SearchFriSend extends MessageGetBody implements Parcelable {

    public static final Creator<SearchFriSend> CREATOR = new Creator<SearchFriSend>() {
        @Override
        public SearchFriSend createFromParcel(Parcel in) {
            return new SearchFriSend(in);
        }

        @Override
        public SearchFriSend[] newArray(int size) {
            return new SearchFriSend[size];
        }
    };

    private int type = 9003;
    /**
     * transient keeps insertType out of Java serialization, but writeToParcel still writes it, so
     * it survives a Parcel round trip.
     */
    private transient int insertType = 0;
    /**
     * Captured once per instance, so a later change in AppConfig does not reach an existing
     * request.
     */
    private int app_id = AppConfig.getTabIndex();
    private int is_public = AppConfig.defaultTab;
    private String search_data;
    /**
     * page and per_page stay 0 unless set.
     */
    private int page;
    private int per_page;

    public SearchFriSend(String search_data) {
        this.search_data = search_data;
    }

    /**
     * Reads the ten values in exactly the order writeToParcel writes them. type and insertType
     * appear twice, so the second read of each is the value that remains; uuid belongs to the
     * parent class.
     */
    private SearchFriSend(Parcel in) {
        type = in.readInt();
        search_data = in.readString();
        insertType = in.readInt();
        page = in.readInt();
        per_page = in.readInt();

        type = in.readInt();
        uuid = in.readString();
        insertType = in.readInt();

        app_id = in.readInt();
        is_public = in.readInt();
    }

    public String getSearch_data() {
        return search_data;
    }

    public void setSearch_data(String search_data) {
        this.search_data = search_data;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPer_page() {
        return per_page;
    }

    public void setPer_page(int per_page) {
        this.per_page = per_page;
    }

    public int getApp_id() {
        return app_id;
    }

    public void setApp_id(int app_id) {
        this.app_id = app_id;
    }

    public int getIs_public() {
        return is_public;
    }

    public void setIs_public(int is_public) {
        this.is_public = is_public;
    }

    @Override
    public int getInsertType() {
        return insertType;
    }

    @Override
    public void setInsertType(int insertType) {
        this.insertType = insertType;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int cmd) {
        this.type = cmd;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(search_data);
        dest.writeInt(insertType);
        dest.writeInt(page);
        dest.writeInt(per_page);

        dest.writeInt(type);
        dest.writeString(uuid);
        dest.writeInt(insertType);
        dest.writeInt(app_id);
        dest.writeInt(is_public);

    }

    /**
     * Reads only the first two values of the layout writeToParcel produces and leaves every other
     * field as it was.
     */
    public void readFromParcel(Parcel in) {
        type = in.readInt();
        search_data = in.readString();
    }

}
