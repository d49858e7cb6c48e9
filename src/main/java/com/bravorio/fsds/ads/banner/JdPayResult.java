package com.bravorio.fsds.ads.banner;

/**
 * The JD Baitiao installment plan the user picked: subPayType is the number of installments
 * (1 pays at once).
 */
public class JdPayResult {

    private final int subPayType;

    public JdPayResult(int subPayType) {
        this.subPayType = subPayType;
    }

    public int getSubPayType() {
        return subPayType;
    }

    @Override
    public String toString() {
        return "JdPayResult{subPayType=" + subPayType + "}";
    }
}
