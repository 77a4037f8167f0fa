/*
 * Pairs a TdtAddressComponent with a formatted_address string and a TdtGps location. All three are
 * null until set, and the getters return the stored objects as they are.
 */
package com.elnovio.lover.models;

public class TdtLocationData {

    private TdtAddressComponent addressComponent;
    private String formatted_address;
    private TdtGps location;

    public TdtAddressComponent getAddressComponent() {
        return addressComponent;
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public TdtGps getLocation() {
        return location;
    }

    public void setAddressComponent(TdtAddressComponent addressComponent) {
        this.addressComponent = addressComponent;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }

    public void setLocation(TdtGps location) {
        this.location = location;
    }
}
