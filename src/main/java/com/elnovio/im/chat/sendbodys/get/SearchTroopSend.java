/*
 * Builds the group-search request: a search text plus paging that starts at page 1 with 10 per
 * page, sent with command type 9043 by default. It is passed around as a Parcelable, so
 * writeToParcel and the private Parcel constructor must agree on one field order.
 */
package com.elnovio.im.chat.sendbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnovio.im.chat.MessageGetBody;

/**
 * @Describe: 查找群请求体
 */

public class SearchTroopSend extends MessageGetBody implements Parcelable {

    public static final Creator<SearchTroopSend> CREATOR = new Creator<SearchTroopSend>() {
        @Override
        public SearchTroopSend createFromParcel(Parcel in) {
            return new SearchTroopSend(in);
        }

        @Override
        public SearchTroopSend[] newArray(int size) {
            return new SearchTroopSend[size];
        }
    };

    private int type = 9043;
    private int page = 1;
    private int per_page = 10;
    private String search_content;

    /**
     * search_content stays null until setSearch_content is called, and a null string is written to
     * and read back from the Parcel as null.
     */
    public SearchTroopSend() {
    }

    /**
     * Mirrors writeToParcel exactly: type, search text, page, per_page, then error and uuid from
     * the parent class. Moving any read shifts every later one.
     */
    private SearchTroopSend(Parcel in) {
        type = in.readInt();
        search_content = in.readString();
        page = in.readInt();
        per_page = in.readInt();
        error = in.readInt();
        uuid = in.readString();
    }

    public String getSearch_content() {
        return search_content;
    }

    public void setSearch_content(String search_content) {
        this.search_content = search_content;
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

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(search_content);
        dest.writeInt(page);
        dest.writeInt(per_page);
        dest.writeInt(error);
        dest.writeString(uuid);
    }

}
