package com.galtenor.kxqp.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's notices for starting or adding particular apps (stored as
 * "start_app_config_value"): per package, a notice dialog to show first.
 */
public class StartAppConfigBean {
    @SerializedName("list")
    private List<StartAppItem> list;

    public List<StartAppItem> getList() {
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    @Override
    public String toString() {
        return "StartAppConfigBean{list=" + list + "}";
    }

    /** The notice of one package. */
    public static class StartAppItem {
        @SerializedName("pkg")
        private String pkg;

        @SerializedName("notice")
        private StartAppNotice notice;

        public String getPkg() {
            return pkg;
        }

        public StartAppNotice getNotice() {
            return notice;
        }

        @Override
        public String toString() {
            return "StartAppItem{pkg=" + pkg + ", notice=" + notice + "}";
        }

        /**
         * A notice dialog. version 0 shows nothing; a new version shows again. forceFlag 1 keeps
         * showing until the user ticks "never remind". type says what the dialog offers (4: open a
         * store page, with openMode 1 for Google Play; 5: a permission); the addresses and
         * targetPkg are what its button opens.
         */
        public static class StartAppNotice {
            @SerializedName("version")
            private int version;

            @SerializedName("type")
            private int type;

            @SerializedName("force_flag")
            private int forceFlag;

            @SerializedName("open_mode")
            private int openMode;

            @SerializedName("title")
            private String title;

            @SerializedName("image_url")
            private String imageUrl;

            @SerializedName("app_url")
            private String appUrl;

            @SerializedName("web_url")
            private String webUrl;

            @SerializedName("target_pkg")
            private String targetPkg;

            public int getVersion() {
                return version;
            }

            public int getType() {
                return type;
            }

            public int getForceFlag() {
                return forceFlag;
            }

            public int getOpenMode() {
                return openMode;
            }

            public String getTitle() {
                return title;
            }

            public String getImageUrl() {
                return imageUrl;
            }

            public String getAppUrl() {
                return appUrl;
            }

            public String getWebUrl() {
                return webUrl;
            }

            public String getTargetPkg() {
                return targetPkg;
            }

            @Override
            public String toString() {
                return "StartAppNotice{version=" + version + ", type=" + type + ", forceFlag=" + forceFlag
                        + ", openMode=" + openMode + ", title=" + title + "}";
            }
        }
    }
}
