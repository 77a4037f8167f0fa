/*
 * Holds one material type that fastjson fills from the keys id, name and business_id. Its
 * businessId is a long, while MateModel stores the same key as an int.
 */
package com.elnovio.resouce.model;

public class MateTypeModel {
    @com.alibaba.fastjson.annotation.JSONField(name = "business_id")
    private long businessId;
    @com.alibaba.fastjson.annotation.JSONField(name = "id")
    private long id;
    @com.alibaba.fastjson.annotation.JSONField(name = "name")
    private String name;

    public long getBusinessId() {
        return this.businessId;
    }

    public long getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public void setBusinessId(long businessId) {
        this.businessId = businessId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
