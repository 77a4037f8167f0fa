/*
 * Flat holder of address parts: text fields such as address, road, poi, county, city, province and
 * nation with their code strings, plus three int distances and two position strings. Each getter
 * and setter only moves one field with no parsing, so values come back exactly as supplied.
 */
package com.elnovio.lover.models;

public class TdtAddressComponent {

    private String address;
    /**
     * The three distance fields are ints that start at 0, so a distance of 0 cannot be told apart
     * from one that was never set.
     */
    private int address_distance;
    /**
     * address_position and poi_position are kept as raw Strings. Nothing here splits them into
     * numbers, so whatever format a caller stores comes back unchanged.
     */
    private String address_position;
    private String city;
    /**
     * Each code field is a String rather than a number, so leading zeros or letters in a code are
     * kept as given.
     */
    private String city_code;
    private String county;
    private String county_code;
    private String nation;
    private String poi;
    private int poi_distance;
    private String poi_position;
    private String province;
    private String province_code;
    /**
     * road has a distance in road_distance but, unlike address and poi, no position string.
     */
    private String road;
    private int road_distance;

    public String getAddress() {
        return address;
    }

    public int getAddress_distance() {
        return address_distance;
    }

    public String getAddress_position() {
        return address_position;
    }

    public String getCity() {
        return city;
    }

    public String getCity_code() {
        return city_code;
    }

    public String getCounty() {
        return county;
    }

    public String getCounty_code() {
        return county_code;
    }

    public String getNation() {
        return nation;
    }

    public String getPoi() {
        return poi;
    }

    public int getPoi_distance() {
        return poi_distance;
    }

    public String getPoi_position() {
        return poi_position;
    }

    public String getProvince() {
        return province;
    }

    public String getProvince_code() {
        return province_code;
    }

    public String getRoad() {
        return road;
    }

    public int getRoad_distance() {
        return road_distance;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddress_distance(int address_distance) {
        this.address_distance = address_distance;
    }

    public void setAddress_position(String address_position) {
        this.address_position = address_position;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCity_code(String city_code) {
        this.city_code = city_code;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public void setCounty_code(String county_code) {
        this.county_code = county_code;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public void setPoi(String poi) {
        this.poi = poi;
    }

    public void setPoi_distance(int poi_distance) {
        this.poi_distance = poi_distance;
    }

    public void setPoi_position(String poi_position) {
        this.poi_position = poi_position;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setProvince_code(String province_code) {
        this.province_code = province_code;
    }

    public void setRoad(String road) {
        this.road = road;
    }

    public void setRoad_distance(int road_distance) {
        this.road_distance = road_distance;
    }
}
