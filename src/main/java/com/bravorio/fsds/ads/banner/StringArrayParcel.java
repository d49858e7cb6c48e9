/*
 * Wraps a String array as a Parcelable. writeToParcel writes values with writeStringArray, and
 * CREATOR rebuilds an instance through the Parcel constructor, which reads them back with
 * createStringArray.
 */
package com.bravorio.fsds.ads.banner;

import android.os.Parcel;
import android.os.Parcelable;

public class StringArrayParcel implements Parcelable {
    public String[] values;

    public static final Creator<StringArrayParcel> CREATOR = new Creator<StringArrayParcel>() {
        @Override
        public StringArrayParcel createFromParcel(Parcel source) {
            return new StringArrayParcel(source);
        }

        @Override
        public StringArrayParcel[] newArray(int size) {
            return new StringArrayParcel[size];
        }
    };

    public StringArrayParcel(Parcel in){
        // Must read exactly what writeToParcel writes, in the same order.
        values = in.createStringArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(values);
    }
};
