/*
 * Holds one album image record parsed by fastjson, with the url and folder_name keys mapped to
 * differently named fields. compareTo orders items newest first and places items with no time
 * after timed ones. The remaining getters derive epoch milliseconds, a readable size and a
 * day-only upload date from the raw fields.
 */
package com.elnovio.interact.model;

import format.AudioDurationFormat;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

// Uploaded album item used in user space lists.
public class AlbumModel implements Serializable, Comparable<AlbumModel> {


    private String id;

    private String name;

    private Date  time;

    @JSONField(name = "url")
    private String imageUrl;

    private int size;

    private String from;

    private String pixel;

    @JSONField(name = "folder_name")
    private String folderName;




    @Override
    public int compareTo(AlbumModel model) {
        // A null argument sorts after this item. When both times are set, comparing the argument's
        // time to this one yields descending order.
        if (model == null) {
            return -1;
        } else {

            if (model.getTime() != null && getTime() != null) {

                return model.getTime().compareTo(getTime());//倒序

            } else if (model.getTime() == null && getTime() == null) {
                return 0;
            } else if (getTime() == null) {
                return 1;
            }
            return -1;
        }
    }

    public String getFolderName() {
        return folderName;
    }

    public String getFrom() {
        return from;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }


    /**
     * Returns 0 when time is null. AlbumList stores this value from its last item as the next
     * page's cursor.
     */
    public long getLongTime() {
        if (this.time == null){
            return 0;
        }
        return this.time.getTime();
    }

    public String getName() {
        return name;
    }

    /**
     * The size in bytes as AudioDurationFormat.formatSize shows it, for example 1.5KB.
     */
    public String getPicSize() {
        return AudioDurationFormat.formatSize(size);
    }

    public String getPixel() {
        return pixel;
    }

    public int getSize() {
        return size;
    }

    public Date getTime() {
        return time;
    }


    public String getUploadTime(){
        // Formats with the default locale and time zone as year-month-day, and requires a non-null
        // time.
        return new SimpleDateFormat("yyyy-MM-dd").format(time);

    }


    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPixel(String pixel) {
        this.pixel = pixel;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
