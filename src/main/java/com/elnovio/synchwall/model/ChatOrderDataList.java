package com.elnovio.synchwall.model;

import java.util.List;

/**
 * A page of chat orders.
 */
public class ChatOrderDataList {
    private List<ChatOrderModel> dataList;

    public List<ChatOrderModel> getDataList() {
        return dataList;
    }

    public void setDataList(List<ChatOrderModel> dataList) {
        this.dataList = dataList;
    }
}
