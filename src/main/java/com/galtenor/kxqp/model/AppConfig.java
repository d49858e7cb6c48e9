package com.galtenor.kxqp.model;

import android.content.Context;
import android.text.TextUtils;

import com.bravorio.fsds.common.SpM;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Per-app configuration from the server: groups of apps (by package) that need extra handling
 * when they are added or started (for example a helper package for their CPU ABI), and whether
 * the start-up prompt is on. Stored as JSON under "app_config"/"value".
 */
public class AppConfig {
    private static final String FILE = "app_config";
    private static final String KEY = "value";

    private static volatile AppConfig sCurrent;

    @SerializedName("prompt")
    private int prompt;

    @SerializedName("groups")
    private List<AppConfigGroup> groups;

    public List<AppConfigGroup> getGroups() {
        if (groups == null) {
            groups = new ArrayList<>();
        }
        return groups;
    }

    /** Reads the stored configuration. */
    public static void init(Context context) {
        String json = SpM.getString(context, FILE, KEY, "");
        if (TextUtils.isEmpty(json)) {
            sCurrent = null;
            return;
        }
        try {
            sCurrent = new Gson().fromJson(json, AppConfig.class);
        } catch (Exception e) {
            sCurrent = null;
        }
    }

    /** Keeps a configuration the server sent. */
    public static void save(Context context, String json) {
        SpM.putString(context, FILE, KEY, json);
        init(context);
    }

    public static boolean isPromptEnabled(Context context) {
        if (sCurrent == null) {
            init(context);
        }
        AppConfig config = sCurrent;
        return config != null && config.prompt == 1;
    }

    /** Apps that share one kind of handling. */
    public static class AppConfigGroup {
        @SerializedName("type")
        private int type;

        @SerializedName("items")
        private List<AppConfigItem> items;

        public int getType() {
            return type;
        }

        public List<AppConfigItem> getItems() {
            if (items == null) {
                items = new ArrayList<>();
            }
            return items;
        }

        /** One app of a group and the package that serves it. */
        public static class AppConfigItem {
            @SerializedName("pkg")
            private String packageName;

            @SerializedName("url")
            private String url;

            @SerializedName("md5")
            private String md5;

            public String getPackageName() {
                return packageName;
            }

            public String getUrl() {
                return url;
            }

            public String getMd5() {
                return md5;
            }
        }
    }
}
