package com.bravorio.fsds.account;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A coupon or trial ticket of the user's ticket list (My tickets). Its fields are those of
 * {@link ActivityTicketBean}, so a ticket of this list can be chosen on the pay page.
 */
public class Ticket extends ActivityTicketBean {

    public Ticket() {
    }

    public Ticket(Parcel in) {
        super(in);
    }

    /**
     * Tickets of the one-yuan activity (codes 7000..7999) are bound to the account that first
     * takes them, so tapping one may lead to login.
     */
    public static boolean isFirstBind(String ticketId) {
        return isValidTicketCode(ticketId);
    }

    public static final Parcelable.Creator<Ticket> CREATOR = new Parcelable.Creator<Ticket>() {
        @Override
        public Ticket createFromParcel(Parcel source) {
            return new Ticket(source);
        }

        @Override
        public Ticket[] newArray(int size) {
            return new Ticket[size];
        }
    };
}
