package com.bravorio.fsds.account;

import org.json.JSONObject;

/**
 * One VIP package offered by the server (order list of the pay page). The server fields are read by
 * {@link #fromJson(JSONObject)}; count and checked are the page's own selection state.
 */
public class OrderInfo {
    private String id;
    private String type;
    private String subType;
    private String name;
    private String content;
    private String currentPrice;
    private String originPrice;
    private String oldPrice;
    private String cyclePrice;
    private String cycleRule;
    private String priceDesc;
    private String perDayPrice;
    private String days;
    private boolean multiBuy;
    private boolean batchEnabled;
    private int count;
    private boolean checked;

    public OrderInfo() {
    }

    public static OrderInfo fromJson(JSONObject json) {
        OrderInfo info = new OrderInfo();
        info.id = json.optString("id");
        info.type = json.optString("type");
        info.subType = json.optString("sub_type");
        info.name = json.optString("name");
        info.content = json.optString("content");
        info.currentPrice = json.optString("current_price", "0");
        info.originPrice = json.optString("origin_price", info.currentPrice);
        info.oldPrice = json.optString("old_price");
        info.cyclePrice = json.optString("cycle_price");
        info.cycleRule = json.optString("cycle_rule");
        info.priceDesc = json.optString("price_desc");
        info.perDayPrice = json.optString("per_day_price");
        info.days = json.optString("days", "0");
        info.multiBuy = json.optInt("multi_buy") == 1;
        info.batchEnabled = json.optInt("batch") == 1;
        info.checked = json.optInt("checked") == 1;
        return info;
    }

    public String getId() {
        return id;
    }

    /** The order id sent with a payment request: the package id. */
    public String getOrderId() {
        return id;
    }

    public String getType() {
        return type;
    }

    /** Product id as the older order list names it: the package type ("107" ...). */
    public String getProductId() {
        return type;
    }

    public String getSubType() {
        return subType;
    }

    public String getTy() {
        return subType;
    }

    public String getName() {
        return name;
    }

    public String getOrderName() {
        return name;
    }

    public String getTitle() {
        return name;
    }

    /** The period the package buys, as shown in the time column of the order list. */
    public String getTime() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getCurrentPrice() {
        return currentPrice;
    }

    public String getOrderCurrentPrice() {
        return currentPrice;
    }

    public String getPrice() {
        return currentPrice;
    }

    public void setCurrentPrice(String currentPrice) {
        this.currentPrice = currentPrice;
    }

    public String getOriginPrice() {
        return originPrice;
    }

    public void setOriginPrice(String originPrice) {
        this.originPrice = originPrice;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public String getCyclePrice() {
        return cyclePrice;
    }

    public String getCycleRule() {
        return cycleRule;
    }

    public String getPriceDesc() {
        return priceDesc;
    }

    public void setPriceDesc(String priceDesc) {
        this.priceDesc = priceDesc;
    }

    public String getPerDayPrice() {
        return perDayPrice;
    }

    public String getDays() {
        return days;
    }

    public boolean isMultiBuy() {
        return multiBuy;
    }

    public boolean isBatchEnabled() {
        return batchEnabled;
    }

    public int getCount() {
        return count;
    }

    public int getAmount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public String toString() {
        return "OrderInfo{id=" + id + ", type=" + type + ", subType=" + subType + ", name=" + name
                + ", currentPrice=" + currentPrice + ", count=" + count + ", checked=" + checked + "}";
    }
}
