/*
 * Parcelable description of one permission or permission group: its identifying name, a display
 * label and the permission names it covers. Instances are compared and hashed by name alone, so
 * the same name with different labels or lists counts as equal.
 */
package com.mibelor.permissions.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class SinglePermission implements Parcelable {
    /**
     * 权限组/权限
     */
    public String name;
    /**
     * 权限组/权限名称
     */
    public String label;
    /**
     * 权限名列表
     */
    public String[] permissionNames;

    /**
     * Reads the fields in the order writeToParcel writes them; changing one order without the
     * other corrupts unparcelling.
     */
    public SinglePermission(Parcel in) {
        name = in.readString();
        label = in.readString();
        permissionNames = in.createStringArray();
    }

    public static final Creator<SinglePermission> CREATOR = new Creator<SinglePermission>() {
        @Override
        public SinglePermission createFromParcel(Parcel in) {
            return new SinglePermission(in);
        }

        @Override
        public SinglePermission[] newArray(int size) {
            return new SinglePermission[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SinglePermission that = (SinglePermission) o;
        // Only name decides equality, which matches hashCode, so set and map lookups ignore label
        // and permissionNames.
        return Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(label);
        dest.writeStringArray(permissionNames);
    }
}
