/*
 * Holds one activity coupon as plain fields, moves it between Android components through
 * Parcelable, and orders coupons for display through Comparable. compareTo first separates usable
 * coupons from unusable ones and passes pairs of usable coupons to compareByType, which ranks by
 * type code and then by the value that matters for that type. isValidTicketCode classifies a
 * coupon id purely by its numeric range. The parcel constructor must read fields in exactly the
 * order writeToParcel writes them.
 */
package com.bravorio.fsds.account;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动领取卡券
 *
 */
public class ActivityTicketBean implements Parcelable, Comparable<ActivityTicketBean> {
    /**
     * Starts at -1, outside the codes 1 to 4 that compareByType switches on, so a coupon whose
     * type was never set compares by type code only and ranks before any of them.
     */
    public int ticketType = -1;
    public String ticketId;
    public int orderType = -1;
    public int ticketDiscount;//优惠券可抵扣 折数
    public float fullPrice;//最低消费价格
    public float reducePrice;//减去价格
    public float fixedPrice;//固定价格
    public int experienceDays;//体验天数
    public String ticketText;
    public long ticketStartTime,//卡券开始时间
            ticketEndTime;//卡券结束时间
    /**
     * Defaults to true, so a coupon built with the no-argument constructor counts as usable in
     * compareTo until setCanUse(false) is called.
     */
    public boolean canUse = true;//卡券启用
    /**
     * Starts as an empty list rather than null, but the parcel constructor replaces it with
     * whatever createStringArrayList returns.
     */
    public List<String> orderIdList = new ArrayList<>();;//允许使用的产品集合
    public int rid = 0;

    /**
     * Accepts only a non-empty, all-digit string whose value lies in 7000 to 7999 inclusive; for
     * example "7042" gives true, while "8000", "70a1" and null give false.
     */
    public static boolean isValidTicketCode(String ticketCode){
        if (TextUtils.isEmpty(ticketCode)) {
            return false;
        }
        if (TextUtils.isDigitsOnly(ticketCode)) {
            int ticketCodeVale = Integer.parseInt(ticketCode);
            return ticketCodeVale >= 7000 && ticketCodeVale < 8000;
        }
        return false;
    }

    /** Tickets of the one-yuan VIP activity carry the codes 7000..7999. */
    public static boolean isOneYuanTicket(String ticketId) {
        return isValidTicketCode(ticketId);
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public void setReducePrice(float reducePrice) {
        this.reducePrice = reducePrice;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public void setTicketDiscount(int ticketDiscount) {
        this.ticketDiscount = ticketDiscount;
    }

    public void setTicketEndTime(long ticketEndTime) {
        this.ticketEndTime = ticketEndTime;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public void setTicketStartTime(long ticketStartTime) {
        this.ticketStartTime = ticketStartTime;
    }

    public void setTicketText(String ticketText) {
        this.ticketText = ticketText;
    }

    public void setTicketType(int ticketType) {
        this.ticketType = ticketType;
    }

    /**
     * Orders first by ticketType ascending, so for two coupons of types 1 and 3 the result is 1 -
     * 3 = -2 and the discount coupon sorts first. For the same type it compares that type's own
     * value in ascending order; types other than 1 to 4 fall through the switch and return 0.
     */
    public final int compareByType(ActivityTicketBean another) {
        Log.d("ActivityTicketBean", "getTicketType = " + getTicketType() + ", another = " + another.getTicketType());
        int compareVal = 0;
        //按照卡券类型升序排列
        if (getTicketType() != another.getTicketType()) {
            compareVal = getTicketType() - another.getTicketType();
        } else {
            switch (getTicketType()) {
                case 1://折扣
                    compareVal = getTicketDiscount() -  another.getTicketDiscount();
                    break;
                case 2://固定价格
                    // The float difference is rounded up before the int cast, so fixed prices 9.5
                    // and 10 give ceil(-0.5) = 0 and count as equal, while 12 and 10 give 2.
                    compareVal = (int)Math.ceil(getFixedPrice() - another.getFixedPrice());
                    break;
                case 3://减免
                    // Same rounding as the fixed-price case: reductions 3.2 and 3.0 give ceil(0.2)
                    // = 1.
                    compareVal = (int)Math.ceil(getReducePrice() - another.getReducePrice());
                    break;
                case 4://试用
                    compareVal = getExperienceDays() - another.getExperienceDays();
                    break;
            }
        }
        return compareVal;
    }

    @Override
    public int compareTo(ActivityTicketBean another) {
        Log.d("ActivityTicketBean", "isCanUse = " + isCanUse() + ", another.isCanUse = " + another.isCanUse());
        if (isCanUse() && another.isCanUse()) {
            return compareByType(another);
        } else if (isCanUse()) {
            return -1;
        } else if (another.isCanUse()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getExperienceDays() {
        return experienceDays;
    }

    public float getFixedPrice() {
        return fixedPrice;
    }

    public float getFullPrice() {
        return fullPrice;
    }

    public List<String> getOrderIdList() {
        return orderIdList;
    }

    public int getOrderType() {
        return orderType;
    }

    public float getReducePrice() {
        return reducePrice;
    }

    public int getRid() {
        return rid;
    }

    public int getTicketDiscount() {
        return ticketDiscount;
    }

    public long getTicketEndTime() {
        return ticketEndTime;
    }

    public String getTicketId() {
        return ticketId;
    }

    public long getTicketStartTime() {
        return ticketStartTime;
    }

    public String getTicketText() {
        return ticketText;
    }

    @Override
    public String toString() {
        return "ActivityTicketBean{" +
                "ticketType=" + ticketType +
                ", ticketId='" + ticketId +
                ", orderType=" + orderType +
                ", ticketDiscount=" + ticketDiscount +
                ", fullPrice=" + fullPrice +
                ", reducePrice=" + reducePrice +
                ", fixedPrice=" + fixedPrice +
                ", experienceDays=" + experienceDays +
                ", ticketText='" + ticketText + '\'' +
                ", ticketStartTime=" + ticketStartTime +
                ", ticketEndTime=" + ticketEndTime +
                ", canUse=" + canUse +
                ", orderIdList=" + orderIdList +
                ", rid=" + rid +
                '}';
    }

    public int getTicketType() {
        return ticketType;
    }

    public boolean isCanUse() {
        return canUse;
    }

    public void setCanUse(boolean canUse) {
        this.canUse = canUse;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ticketType);
        dest.writeString(ticketId);
        dest.writeInt(orderType);
        dest.writeInt(ticketDiscount);
        dest.writeFloat(fullPrice);
        dest.writeFloat(reducePrice);
        dest.writeFloat(fixedPrice);
        dest.writeInt(this.experienceDays);
        dest.writeString(ticketText);
        dest.writeLong(ticketStartTime);
        dest.writeLong(ticketEndTime);
        // canUse travels as a byte of 1 or 0, and the constructor treats any non-zero byte as
        // true.
        dest.writeByte((byte) (canUse ? 1 : 0));
        dest.writeStringList(orderIdList);
        dest.writeInt(rid);
    }

    public void setExperienceDays(int experienceDays) {
        this.experienceDays = experienceDays;
    }

    public void setFixedPrice(float fixedPrice) {
        this.fixedPrice = fixedPrice;
    }

    public void setFullPrice(float fullPrice) {
        this.fullPrice = fullPrice;
    }

    public ActivityTicketBean() {
    }

    public ActivityTicketBean(Parcel in) {
        this.ticketType = in.readInt();
        this.ticketId = in.readString();
        this.orderType = in.readInt();
        this.ticketDiscount = in.readInt();
        this.fullPrice = in.readFloat();
        this.reducePrice = in.readFloat();
        this.fixedPrice = in.readFloat();
        this.experienceDays = in.readInt();
        this.ticketText = in.readString();
        this.ticketStartTime = in.readLong();
        this.ticketEndTime = in.readLong();
        this.canUse = in.readByte() != 0;
        this.orderIdList = in.createStringArrayList();
        this.rid = in.readInt();
        Log.d("ActivityTicketBean", "ActivityTicketBean: rid " + rid);
    }

    /**
     * Required by the Parcelable contract so the framework can rebuild coupons, and arrays of
     * them, from a parcel.
     */
    public static final Parcelable.Creator<ActivityTicketBean> CREATOR = new Parcelable.Creator<ActivityTicketBean>() {
        @Override
        public ActivityTicketBean createFromParcel(Parcel source) {
            return new ActivityTicketBean(source);
        }

        @Override
        public ActivityTicketBean[] newArray(int size) {
            return new ActivityTicketBean[size];
        }
    };
}
