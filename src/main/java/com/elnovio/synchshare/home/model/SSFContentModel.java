/*
 * Carries one content item for fastjson. Annotated fields read snake_case JSON keys such as
 * source_url or view_num, while unannotated fields (title, content, source, price, score, shop,
 * duration) are matched by their own names. The getters and setters only store and return values
 * with no checks, so keys missing from the JSON leave object fields null, numbers 0 and hasGallery
 * false.
 */
package com.elnovio.synchshare.home.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class SSFContentModel {

    @JSONField(name = "source_url")
    private String url;

    private String title;

    private String content;

    /**
     * abstract is a Java keyword, so the field is spelled abstrac and the annotation maps it back
     * to the JSON key abstract.
     */
    @JSONField(name = "abstract")
    private String abstrac;

    @JSONField(name = "user_name")
    private String userName;

    @JSONField(name = "view_num")
    private int viewNumber;

    @JSONField(name = "like_num")
    private int likeNumber;

    @JSONField(name = "image_url")
    private String imageUrl;

    @JSONField(name = "image_list")
    private ArrayList<String> imageList;

    /**
     * Read from icon_text; its accessors are named getiText and setiText, keeping the lowercase i
     * of the field name.
     */
    @JSONField(name = "icon_text")
    private String iText;

    private String source;

    /**
     * price and score are kept as strings, so whatever text the JSON holds is stored as is and
     * nothing here parses it as a number.
     */
    private String price;

    private String score;

    @JSONField(name = "coupon_info")
    private String couponInfo;

    @JSONField(name = "coupon_url")
    private String couponUrl;

    private String shop;

    /**
     * Unannotated, so it is read from the key duration; being an int it stays 0 when that key is
     * missing.
     */
    private int duration;

    /**
     * Stays false when has_gallery is absent; its getter uses the boolean is prefix, giving the
     * name isHasGallery.
     */
    @JSONField(name = "has_gallery")
    private boolean hasGallery;

    public String getAbstrac() {
        return abstrac;
    }

    public String getContent() {
        return content;
    }

    public String getCouponInfo() {
        return couponInfo;
    }

    public String getCouponUrl() {
        return couponUrl;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Returns the stored list itself, not a copy, and null when image_list was absent.
     */
    public ArrayList<String> getImageList() {
        return imageList;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getLikeNumber() {
        return likeNumber;
    }

    public String getPrice() {
        return price;
    }

    public String getScore() {
        return score;
    }

    public String getShop() {
        return shop;
    }

    public String getSource() {
        return source;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getUserName() {
        return userName;
    }

    public int getViewNumber() {
        return viewNumber;
    }

    public String getiText() {
        return iText;
    }

    public boolean isHasGallery() {
        return hasGallery;
    }

    public void setAbstrac(String abstrac) {
        this.abstrac = abstrac;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCouponInfo(String couponInfo) {
        this.couponInfo = couponInfo;
    }

    public void setCouponUrl(String couponUrl) {
        this.couponUrl = couponUrl;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setHasGallery(boolean hasGallery) {
        this.hasGallery = hasGallery;
    }

    public void setImageList(ArrayList<String> imageList) {
        this.imageList = imageList;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLikeNumber(int likeNumber) {
        this.likeNumber = likeNumber;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setShop(String shop) {
        this.shop = shop;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setViewNumber(int viewNumber) {
        this.viewNumber = viewNumber;
    }

    public void setiText(String iText) {
        this.iText = iText;
    }

}
