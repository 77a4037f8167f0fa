package com.elnovio.account.model;

/**
 * One way to pay shown in the pay list: its id (0 balance, 2 WeChat, 4 Alipay) and name.
 */
public class PayWayModel {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
