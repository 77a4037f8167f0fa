/*
 * Adds one string, read by fastjson from the trade_info key, to the order fields inherited from
 * OrderInfoModel.
 */
package com.elnovio.account.model;

import com.alibaba.fastjson.annotation.JSONField;

public class AlipayModel extends OrderInfoModel {

    @JSONField(
            name = "trade_info"
    )
    private String tradeInfo;

    public String getTradeInfo() {
        return this.tradeInfo;
    }

    public void setTradeInfo(String tradeInfo) {
        this.tradeInfo = tradeInfo;
    }
}
