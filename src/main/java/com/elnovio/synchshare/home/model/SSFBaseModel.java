/*
 * Holds one block of a feed response as a fastjson bean: each field is filled from the JSON key
 * named in its annotation, and the content key becomes a list of SSFContentModel items.
 */
package com.elnovio.synchshare.home.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class SSFBaseModel {

    @JSONField(name = "category")
    private int category;

    @JSONField(name = "apps")
    private int[] apps;

    @JSONField(name = "content_type")
    private int contentType;

    /**
     * Read from the JSON key content, not contentList; the getter hands back this same list, so
     * callers that change it change the model.
     */
    @JSONField(name = "content")
    private ArrayList<SSFContentModel> contentList;

    public int[] getApps() {
        return apps;
    }

    public int getCategory() {
        return category;
    }

    public ArrayList<SSFContentModel> getContentList() {
        return contentList;
    }

    public int getContentType() {
        return contentType;
    }

    public void setApps(int[] apps) {
        this.apps = apps;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setContentList(ArrayList<SSFContentModel> contentList) {
        this.contentList = contentList;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }
}
