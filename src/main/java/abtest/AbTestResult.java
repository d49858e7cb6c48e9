package abtest;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * The pay-page discount the server assigns to this user's A/B group (the "data" of the discount
 * query reply). discounts maps an order type to its discount, which is an amount off
 * (ticketType 1) or a percentage (ticketType 2).
 */
public class AbTestResult {

    private String group;
    private String layer;
    private DiscountConfig subGroup;
    /** 0 active; -1 no discount for this group. */
    private int state;
    /** End of the offer, in seconds since the epoch. */
    private long expireTime;
    private long countdownSeconds;
    private int ticketType;
    private long ticketId;
    private float discount;
    private JsonObject discounts;
    private String title;
    private String prefix;
    private String buttonText;
    /** 1 when this user may get the discount. */
    private int authority;
    /** Days the discount stays valid after its dialog was shown. */
    private int effectiveTime;
    /** Order types the discount applies to, when no per-type discounts are given. */
    private List<Integer> discountTypes;

    public String getGroup() {
        return group;
    }

    public String getLayer() {
        return layer;
    }

    public DiscountConfig getSubGroup() {
        return subGroup;
    }

    public int getState() {
        return state;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public long getCountdownSeconds() {
        return countdownSeconds;
    }

    /** 1 an amount off, 2 a percentage. */
    public int getTicketType() {
        return ticketType;
    }

    public int getDiscountType() {
        return ticketType;
    }

    public long getTicketId() {
        return ticketId;
    }

    /** The discount when no per-order-type discounts are given. */
    public float getDiscount() {
        return discount;
    }

    public JsonObject getDiscounts() {
        return discounts;
    }

    public JsonObject getOrderDiscounts() {
        return discounts;
    }

    public JsonObject getDiscountMap() {
        return discounts;
    }

    public String getTitle() {
        return title;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getButtonText() {
        return buttonText;
    }

    public int getAuthority() {
        return authority;
    }

    public int getEffectiveTime() {
        return effectiveTime;
    }

    public List<Integer> getDiscountTypes() {
        return discountTypes;
    }

    @Override
    public String toString() {
        return "AbTestResult{group=" + group + ", layer=" + layer + ", state=" + state
                + ", expireTime=" + expireTime + ", ticketType=" + ticketType + ", discounts="
                + discounts + "}";
    }

    /**
     * The sub-group within the A/B group, kept for the reports.
     */
    public static class DiscountConfig {
        private String name;

        public String getName() {
            return name;
        }
    }
}
