/*
 * Turns a status post's content string into one of six nested model classes, chosen by a type tag.
 * getContent is the entry point. "img" content is a JSON array of URL strings, which is wrapped by
 * hand in ImageContentModels. The other known tags parse a JSON object into their class through
 * fastjson, and @JSONField names map the wire keys to fields. Text posts and unknown tags yield
 * null, so callers get no model for them.
 */
package com.elnovio.interact.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

// Content variants of a status post, parsed from JSON by content type.
public class BaseContentModel implements Serializable {
    /**
     * getContent builds this class by hand because img content is a bare array. The images key
     * applies only when fastjson reads or writes this class as an object.
     */
    public static class ImageContentModels extends BaseContentModel{
        @JSONField(name = "images")
        private List<String> imageUrls;

        public List<String> getImageUrls() {
            return imageUrls;
        }

        public void setImageUrls(List<String> imageUrls) {
            this.imageUrls = imageUrls;
        }
    }

    /**
     * img_url, video_id and video_url map to imageUrl, videoId and videoUrl. A missing video_id
     * leaves videoId at 0.
     */
    public static class VideoContentModels extends BaseContentModel {
        @JSONField(name = "img_url")
        private String imageUrl;

        @JSONField(name = "video_id")
        private long videoId;

        @JSONField(name = "video_url")
        private String videoUrl;


        public String getImageUrl() {
            return imageUrl;
        }

        public long getVideoId() {
            return videoId;
        }

        public String getVideoUrl() {
            return videoUrl;
        }


        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setVideoId(long videoId) {
            this.videoId = videoId;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }

    }

    /**
     * title and content carry no annotation, so their JSON keys are the field names themselves.
     */
    public static class LinkContentModels extends BaseContentModel {
        /**
         * The blank line below does not detach the annotation, so icon still maps to iconUrl.
         */
        @JSONField(name = "icon")

        private String iconUrl;

        @JSONField(name = "link")
        private String linkUrl;

        private String title;

        private String content;




        public String getContent() {
            return content;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public String getTitle() {
            return title;
        }


        public void setContent(String content) {
            this.content = content;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public void setLinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
        }

        public void setTitle(String title) {
            this.title = title;
        }

    }

    /**
     * Shares the img_url and video_url keys with the video variant. It reads video_id as liveId,
     * tag as tags and time as startTime.
     */
    public static class LiveContentModels extends BaseContentModel {
        @JSONField(name = "img_url")
        private String imageUrl;


        @JSONField(name = "video_id")
        private long liveId;

        private String title;

        @JSONField(name = "tag")
        private String tags;

        private int type;

        @JSONField(name = "url_id")
        private String urlId;

        @JSONField(name = "video_url")
        private String videoUrl;

        @JSONField(name = "time")
        private java.util.Date startTime;

        /**
         * Stays -1 when the JSON has no stateType key, so an absent value can be told apart from
         * an explicit 0.
         */
        private int stateType = -1;

        public String getImageUrl() {
            return imageUrl;
        }

        public long getLiveId() {
            return liveId;
        }

        public Date getStartTime() {
            return startTime;
        }

        public int getStateType() {
            return stateType;
        }

        public String getTags() {
            return tags;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        public String getUrlId() {
            return urlId;
        }

        public String getVideoUrl() {
            return videoUrl;
        }



        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setLiveId(long liveId) {
            this.liveId = liveId;
        }

        public void setStartTime(Date startTime) {
            this.startTime = startTime;
        }

        public void setStateType(int stateType) {
            this.stateType = stateType;
        }

        public void setTags(String tags) {
            this.tags = tags;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setUrlId(String urlId) {
            this.urlId = urlId;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }


    }

    /**
     * The keys carry a music_ prefix, plus img_one for the cover. musicPayload has no annotation
     * and keeps whatever JSON value sits under that key as an untyped Object.
     */
    public static class AudioContentModels extends BaseContentModel {
        @JSONField(name = "img_one")
        private String coverImageUrl;

        @JSONField(name = "music_id")
        private long audioId;

        @JSONField(name = "music_name")
        private String name;

        @JSONField(name = "music_singer")
        private String author;

        @JSONField(name = "music_path")
        private String url;

        private Object musicPayload;

        public long getAudioId() {
            return audioId;
        }

        public String getAuthor() {
            return author;
        }

        public String getCoverImageUrl() {
            return coverImageUrl;
        }


        public Object getMusicPayload() {
            return musicPayload;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public void setAudioId(long audioId) {
            this.audioId = audioId;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public void setCoverImageUrl(String coverImageUrl) {
            this.coverImageUrl = coverImageUrl;
        }

        public void setMusicPayload(Object musicPayload) {
            this.musicPayload = musicPayload;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Every field reads a sync_ prefixed key, matching the "sync" tag in getContent. sync_room
     * becomes the numeric id and sync_message becomes intro.
     */
    public static class RoomContentModels extends BaseContentModel{
        @JSONField(name = "sync_room")
        private long id;
        @JSONField(name = "sync_title")
        private String title;
        @JSONField(name = "sync_type")
        private int type;
        @JSONField(name = "sync_content")
        private String content;
        @JSONField(name = "sync_message")
        private String intro;
        @JSONField(name = "sync_icon")
        private String icon;

        public String getContent() {
            return content;
        }

        public String getIcon() {
            return icon;
        }

        public long getId() {
            return id;
        }

        public String getIntro() {
            return intro;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }


        public void setContent(String content) {
            this.content = content;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Tags are matched exactly and case-sensitively, so a null or unknown type returns null.
     * Content goes straight to fastjson, so malformed JSON raises fastjson's exception instead of
     * returning null.
     */
    public static BaseContentModel getContent(String content, String type) {
        if ("img".equals(type)){
            ImageContentModels contentModel = new ImageContentModels();
            // For example, content ["a.jpg","b.jpg"] gives a model whose getImageUrls returns
            // those two strings in order.
            List<String> list = JSON.parseArray(content, String.class);
            contentModel.setImageUrls(list);
            return contentModel;
        }else if("video".equals(type)){
            return JSON.parseObject(content, VideoContentModels.class);
        }else if ("text".equals(type)){
            // "text" returns null just like an unknown tag, so the result alone cannot tell the
            // two apart.
            return null;
        }else if ("link".equals(type)){
            return JSON.parseObject(content, LinkContentModels.class);
        }else if ("live".equals(type)){
            return JSON.parseObject(content, LiveContentModels.class);
        }else if ("music".equals(type)){
            return JSON.parseObject(content, AudioContentModels.class);
        }else if ("sync".equals(type)) {
            return JSON.parseObject(content, RoomContentModels.class);
        }
        return null;
    }

}
