/*
 * One withdrawal record parsed from a JSON object, with every field kept as a string.
 */
package com.quavonex.im.Entity;

import org.json.JSONObject;

/**
 * 提现记录
 */
public class PutForwardBean {
    public String wid;
    public String bankCard;
    public String amount;
    public String status;
    public String create_time;

    /**
     * Missing keys read as "" through optString, so no field here is ever null.
     */
    public PutForwardBean(JSONObject obj) {
        wid = obj.optString("wid");
        bankCard = obj.optString("bankCard");
        amount = obj.optString("amount");
        status = obj.optString("status");
        create_time = obj.optString("create_time");
    }
}
