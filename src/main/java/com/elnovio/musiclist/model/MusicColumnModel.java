/*
 * Holds one music entry that fastjson fills from snake_case JSON keys, each mapped by its
 * JSONField annotation, with plain getters and setters over every field. The model can pass
 * between Android components in two ways: Serializable keeps every non-transient field, while
 * Parcelable carries only ten of them. After a parcel round trip, the counters, flags, tags, area,
 * times, publisher and download values are back at their Java defaults. getDuration derives a
 * display string from the length field on each call.
 */
package com.elnovio.musiclist.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

import app.util.StringUtils;

public class MusicColumnModel implements Serializable, Parcelable {

    @JSONField(name = "can_download")
    private String canDownload;
    @JSONField(name = "favorite_times")
    private int favoriteTimes;
    /**
     * The key is "Id" with a capital letter, unlike the snake_case names used for every other
     * field.
     */
    @JSONField(name = "Id")
    private long id;
    @JSONField(name = "music_name")
    private String musicName;
    @JSONField(name = "singer")
    private String singer;
    @JSONField(name = "intro")
    private String intro;
    @JSONField(name = "album")
    private String album;
    @JSONField(name = "img_one")
    private String image;
    @JSONField(name = "channel_id")
    private long channelId;
    @JSONField(name = "channel_name")
    private String channelName;
    @JSONField(name = "is_approved")
    private String isApproved;
    @JSONField(name = "is_recommend")
    private int isRecommend;
    @JSONField(name = "length")
    private int length;
    @JSONField(name = "music_area")
    private String musicArea;
    @JSONField(name = "music_format")
    private String musicFormat;
    @JSONField(name = "music_path")
    private String musicPath;
    @JSONField(name = "music_tags")
    private String musicTags;
    @JSONField(name = "play_times")
    private int playTimes;
    @JSONField(name = "praise_times")
    private int praiseTimes;
    @JSONField(name = "publish_time")
    private long publishTime;
    @JSONField(name = "publisher_id")
    private long publisherId;
    @JSONField(name = "space_music_id")
    private String spaceMusicId;
    /**
     * This field has no JSONField annotation and is not written to the parcel, so it is lost when
     * the model is parceled. Java serialization of the model also needs whatever object is stored
     * here to be serializable, or it throws NotSerializableException.
     */
    private Object musicPayload;

    /**
     * fastjson needs this no-arg constructor to create an instance before it calls the setters.
     */
    public MusicColumnModel() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: a long, five strings, a long, then three
     * strings. A change on one side must be mirrored on the other, or values land in the wrong
     * fields. Fields not read here keep their defaults: 0 for numbers and null for strings.
     */
    protected MusicColumnModel(Parcel in) {
        id = in.readLong();
        musicName = in.readString();
        singer = in.readString();
        intro = in.readString();
        album = in.readString();
        image = in.readString();
        channelId = in.readLong();
        channelName = in.readString();
        musicFormat = in.readString();
        musicPath = in.readString();
    }

    /**
     * Android uses this to rebuild instances from a Parcel through the protected constructor and
     * to allocate typed arrays for parceled lists.
     */
    public static final Creator<MusicColumnModel> CREATOR = new Creator<MusicColumnModel>() {
        @Override
        public MusicColumnModel createFromParcel(Parcel in) {
            return new MusicColumnModel(in);
        }

        @Override
        public MusicColumnModel[] newArray(int size) {
            return new MusicColumnModel[size];
        }
    };

    public String getCanDownload() {
        return canDownload;
    }

    public void setCanDownload(String canDownload) {
        this.canDownload = canDownload;
    }

    public int getFavoriteTimes() {
        return favoriteTimes;
    }

    public void setFavoriteTimes(int favoriteTimes) {
        this.favoriteTimes = favoriteTimes;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getIsApproved() {
        return isApproved;
    }

    public void setIsApproved(String isApproved) {
        this.isApproved = isApproved;
    }

    public int getIsRecommend() {
        return isRecommend;
    }

    public void setIsRecommend(int isRecommend) {
        this.isRecommend = isRecommend;
    }

    public String getMusicArea() {
        return musicArea;
    }

    public void setMusicArea(String musicArea) {
        this.musicArea = musicArea;
    }

    public String getMusicFormat() {
        return musicFormat;
    }

    public void setMusicFormat(String musicFormat) {
        this.musicFormat = musicFormat;
    }

    public String getMusicTags() {
        return musicTags;
    }

    public void setMusicTags(String musicTags) {
        this.musicTags = musicTags;
    }

    public int getPlayTimes() {
        return playTimes;
    }

    public void setPlayTimes(int playTimes) {
        this.playTimes = playTimes;
    }

    public int getPraiseTimes() {
        return praiseTimes;
    }

    public void setPraiseTimes(int praiseTimes) {
        this.praiseTimes = praiseTimes;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public long getPublisherId() {
        return publisherId;
    }

    public void setPublisherId(long publisherId) {
        this.publisherId = publisherId;
    }

    public String getSpaceMusicId() {
        return spaceMusicId;
    }

    public void setSpaceMusicId(String spaceMusicId) {
        this.spaceMusicId = spaceMusicId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    /**
     * Computed from length on each call rather than stored, so it follows setLength. Length is 0
     * when the JSON key is absent or after unparceling, since it is not parceled.
     */
    public String getDuration() {
        return StringUtils.formatClockWithOption(getLength(), false);
    }

    public String getMusicPath() {
        return musicPath;
    }

    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public Object getMusicPayload() {
        return musicPayload;
    }

    public void setMusicPayload(Object musicPayload) {
        this.musicPayload = musicPayload;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only these ten fields travel; null strings are allowed, because writeString accepts null and
     * readString returns it as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(musicName);
        dest.writeString(singer);
        dest.writeString(intro);
        dest.writeString(album);
        dest.writeString(image);
        dest.writeLong(channelId);
        dest.writeString(channelName);
        dest.writeString(musicFormat);
        dest.writeString(musicPath);
    }
}
