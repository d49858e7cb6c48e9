/*
 * Carries per-package settings read from JSON, where two bit masks arrive as strings of binary
 * digits and are turned into longs only when first asked for. The flag getters run the parse
 * before returning, and -1 marks "not parsed yet". The int settings also default to -1 when the
 * JSON omits them. Equality and hashing use the raw strings and ints, not the parsed longs, so two
 * beans built from the same JSON compare equal whether or not either has been parsed.
 */
package com.galtenor.kxqp.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.bravorio.fsds.util.VMFU;

import java.util.Objects;

public class VMFlagBean {

    @Expose
    public long flag = -1L;

    @Expose
    public long flag2 = -1L;

    @SerializedName("pkg")
    private String pkg;

    @SerializedName("atr")
    private String binaryFlagStr;

    @SerializedName("atr2")
    private String binaryFlagStr2;

    @SerializedName("sandbox")
    private int sandbox = -1;

    @SerializedName("useDefault")
    private int useDefault = -1;

    @SerializedName("clearAllFlags")
    private int clearAllFlags = -1;

    @SerializedName("controlType")
    private int controlType = -1;

    public int getClearAllFlags() {
        return clearAllFlags;
    }

    public int getControlType() {
        return controlType;
    }

    public long getFlag() {
        parseFlag();
        return flag;
    }

    public long getFlag2() {
        parseFlag2();
        return flag2;
    }

    public String getPkg() {
        return pkg;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        VMFlagBean vmFlagBean = (VMFlagBean) o;
        return sandbox == vmFlagBean.sandbox &&
                Objects.equals(pkg, vmFlagBean.pkg) &&
                Objects.equals(binaryFlagStr, vmFlagBean.binaryFlagStr) &&
                Objects.equals(binaryFlagStr2, vmFlagBean.binaryFlagStr2) &&
                controlType == vmFlagBean.controlType &&
                useDefault == vmFlagBean.useDefault &&
                clearAllFlags == vmFlagBean.clearAllFlags;
    }

    public int getSandbox() {
        return sandbox;
    }

    public int getUseDefault() {
        return useDefault;
    }

    public final void parseFlag() {
        // Parses only once: after a success flag is no longer -1, so a later setBinaryFlagStr does
        // not change it. Example: "101" becomes 5. A string that is not binary, or does not fit a
        // signed long (64 digits starting with 1), throws and is logged. It then leaves -1 in
        // place, so every later call tries again.
        if (flag == -1 && !TextUtils.isEmpty(binaryFlagStr)) {
            try {
                flag = Long.parseLong(binaryFlagStr, 2);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(pkg, binaryFlagStr, binaryFlagStr2, sandbox, controlType, useDefault, clearAllFlags);
    }

    public final void parseFlag2() {
        // Same one-time radix-2 parse as parseFlag, turning binaryFlagStr2 into flag2.
        if (flag2 == -1 && !TextUtils.isEmpty(binaryFlagStr2)) {
            try {
                flag2 = Long.parseLong(binaryFlagStr2, 2);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    public void setBinaryFlagStr(String binaryFlagStr) {
        this.binaryFlagStr = binaryFlagStr;
    }

    public void setBinaryFlagStr2(String binaryFlagStr2) {
        this.binaryFlagStr2 = binaryFlagStr2;
    }

    public void setClearAllFlags(int clearAllFlags) {
        this.clearAllFlags = clearAllFlags;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setSandbox(int sandbox) {
        this.sandbox = sandbox;
    }

    @NonNull
    @Override
    public String toString() {
        // Forces both parses so the printed masks reflect the strings rather than the -1 defaults.
        getFlag();
        getFlag2();
        return "VMFlagBean{" +
                "pkg='" + pkg + '\'' +
                ", binaryFlagStr='" + binaryFlagStr + '\'' +
                ", flag=" + VMFU.S(flag) +
                ", binaryFlagStr2='" + binaryFlagStr2 + '\'' +
                ", flag2=" + VMFU.S(flag2) +
                ", sandbox=" + sandbox +
                ", controlType=" + controlType +
                ", useDefault=" + useDefault +
                ", clearAllFlags=" + clearAllFlags +
                '}';
    }

}
