/*
 * Holds one discount ticket parsed by Gson from snake_case JSON keys, with each field bound
 * through its SerializedName. The public fields are read directly, ticket type and value are read
 * through getters, and the rest stay package-visible.
 */
package com.galtenor.kxqp.model;

import com.google.gson.annotations.SerializedName;

public class DiscountInfo {

    @SerializedName("ticket_id")
    public long ticketId;

    @SerializedName("dialog_status")
    public int dialogStatus;

    @SerializedName("is_use")
    public int isUse;

    @SerializedName("dialog_right")
    String dialogRight;

    @SerializedName("ticket_type")
    int ticketType;

    @SerializedName("ticket_val")
    float ticketVal;

    @SerializedName("dialog_superscript")
    String dialogSuperscript;

    @SerializedName("order_type")
    int orderType;


    public int getTicketType() {
        return ticketType;
    }

    public float getTicketVal() {
        return ticketVal;
    }

    @Override
    public String toString() {
        // Prints every mapped field for logging, including the package-visible ones that have no
        // getter.
        return "DiscountInfo{" +
                "ticketId=" + ticketId +
                ", ticketType=" + ticketType +
                ", ticketVal=" + ticketVal +
                ", dialogRight='" + dialogRight + '\'' +
                ", isUse=" + isUse +
                ", dialogStatus=" + dialogStatus +
                ", dialogSuperscript=" + dialogSuperscript +
                ", orderType=" + orderType +
                '}';
    }
}
