package com.elnovio.lover.models;

/**
 * The geofence the partner is in (inside 1), else the first one, with the partner outside it (inside 0).
 */
public class GeoFencingData {
    private long id;
    private String name;
    private int inside;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getInside() {
        return inside;
    }

    public void setInside(int inside) {
        this.inside = inside;
    }
}
