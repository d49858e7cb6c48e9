package com.galtenor.kxqp.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Which start notices (StartAppConfigBean) the user has already seen: per package the notice
 * version handled, stored as "used_start_app_config_value".
 */
public class UsedStartAppConfigBean {
    private List<UsedStartAppItem> list = new ArrayList<>();

    public List<UsedStartAppItem> getList() {
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    @Override
    public String toString() {
        return "UsedStartAppConfigBean{list=" + list + "}";
    }

    /** The notice version handled for one package; {@code count} how often it was shown since. */
    public static class UsedStartAppItem {
        private String pkg;
        private int version;
        private int count;

        public UsedStartAppItem() {
        }

        public UsedStartAppItem(String pkg, int version, int count) {
            this.pkg = pkg;
            this.version = version;
            this.count = count;
        }

        public String getPkg() {
            return pkg;
        }

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public int getCount() {
            return count;
        }

        @Override
        public String toString() {
            return "UsedStartAppItem{pkg=" + pkg + ", version=" + version + ", count=" + count + "}";
        }
    }
}
