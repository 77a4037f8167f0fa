/*
 * Pairs a coin count with its price, kept as a string. Plain fields with getters and setters and
 * no JSON key annotations.
 */
package com.elnovio.account.model;

public class ChargeItemModel {
    private int coin;
    private String price;

    public int getCoin() {
        return coin;
    }

    public String getPrice() {
        return price;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
