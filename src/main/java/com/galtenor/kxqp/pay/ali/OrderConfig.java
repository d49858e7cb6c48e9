package com.galtenor.kxqp.pay.ali;

import java.util.List;

/**
 * Order configuration the server sends before an order screen is filled (stored by
 * NetRequestUtil.prepareOrder): the pay types offered, in display order.
 */
public class OrderConfig {

    private List<PayTypeConfig> payTypes;

    public List<PayTypeConfig> getPayTypes() {
        return payTypes;
    }

    @Override
    public String toString() {
        return "OrderConfig{payTypes=" + payTypes + "}";
    }

    /**
     * One offered pay type: type 1 Alipay, 2 WeChat; id is the pay type id sent with the order;
     * defaultChecked 1 marks the preselected one; extra is shown beside it (e.g. a promotion).
     */
    public static class PayTypeConfig {
        private int id;
        private int type;
        private int defaultChecked;
        private String extra;

        public int getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public int getDefaultChecked() {
            return defaultChecked;
        }

        public String getExtra() {
            return extra;
        }

        @Override
        public String toString() {
            return "PayTypeConfig{id=" + id + ", type=" + type + ", defaultChecked=" + defaultChecked
                    + ", extra=" + extra + "}";
        }
    }
}
