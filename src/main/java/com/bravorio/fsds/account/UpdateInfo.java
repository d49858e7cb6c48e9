package com.bravorio.fsds.account;

import android.text.TextUtils;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.List;

/**
 * An update the server offers. Two replies fill it: the component update list (one
 * {@code <info name= type= url= md5= version= size= force=/>} element per component, read by
 * parse) and the app's own version check (server version code, download URL, dialog mode, notes
 * and per-game update rules).
 */
public class UpdateInfo {

    // ---- component update (XML <info> element) ----

    /** Component name; the key under which its version is cached. */
    public String name;
    /** Kind of component: "main", "zip", "_jar", ... */
    public String type;
    public String url;
    public String md5;
    public String version;
    /** Size in bytes, as text; "0" means nothing to download. */
    public String size = "0";
    /** Download even when large or on a metered network. */
    public boolean force;

    // ---- app version check ----

    public String serverVersionCode;
    public String versionName;
    public String downloadUrl;
    /** "2": show the update dialog unless skipped; "3": always show it; else no dialog. */
    public String showDialog;
    /** "3" forces the update before a game starts. */
    public String updateType;
    public String content;
    public int targetUpdate;
    public int targetId;
    public List<AddGameItem> addGameList;
    /** The 64-bit assistant's offered apk (reply field assistantInfo, asked for with needInfo); null when none. */
    public com.galtenor.kxqp.model.AssistantInfoBean assistantInfo;

    /**
     * Reads the attributes of the {@code <info>} element the parser stands on. Returns null when
     * the element has no url.
     */
    public static UpdateInfo parse(XmlPullParser parser, String tag) {
        UpdateInfo info = new UpdateInfo();
        info.name = parser.getAttributeValue(null, "name");
        info.type = valueOrEmpty(parser.getAttributeValue(null, "type"));
        info.url = parser.getAttributeValue(null, "url");
        info.md5 = valueOrEmpty(parser.getAttributeValue(null, "md5"));
        info.version = valueOrEmpty(parser.getAttributeValue(null, "version"));
        String size = parser.getAttributeValue(null, "size");
        info.size = TextUtils.isEmpty(size) ? "0" : size;
        String force = parser.getAttributeValue(null, "force");
        info.force = "1".equals(force) || "true".equalsIgnoreCase(force);
        if (TextUtils.isEmpty(info.url)) {
            Log.d(tag, "UpdateInfo.parse: no url for " + info.name);
            return null;
        }
        return info;
    }

    private static String valueOrEmpty(String value) {
        return value == null ? "" : value;
    }

    public String getServerVersionCode() {
        return serverVersionCode;
    }

    public String getVersionCode() {
        return serverVersionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getVerName() {
        return versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getMd5() {
        return md5;
    }

    public String getSize() {
        return size;
    }

    public String getVersion() {
        return version;
    }

    public String getShowDialog() {
        return showDialog;
    }

    public String getUpdateType() {
        return updateType;
    }

    public String getContent() {
        return content;
    }

    public int getTargetUpdate() {
        return targetUpdate;
    }

    public int getTargetId() {
        return targetId;
    }

    public List<AddGameItem> getAddGameList() {
        return addGameList;
    }

    @Override
    public String toString() {
        return "UpdateInfo{name=" + name + ", type=" + type + ", url=" + url + ", version=" + version
                + ", size=" + size + ", force=" + force + ", serverVersionCode=" + serverVersionCode
                + ", downloadUrl=" + downloadUrl + ", showDialog=" + showDialog + ", updateType="
                + updateType + "}";
    }

    /**
     * A game in the clone list that this update applies to, with the versions it applies to.
     */
    public static class AddGameItem {
        public String packageName;
        public UpdateCondition condition;

        public String getPackageName() {
            return packageName;
        }

        public UpdateCondition getCondition() {
            return condition;
        }
    }

    /**
     * Which installed versions get the update: 1 the listed break points, 2 the range start..end,
     * 3 from start on, 4 up to end.
     */
    public static class UpdateCondition {
        public int updateCondition;
        public int rangeStartVersion;
        public int rangeEndVersion;
        public List<Integer> breakPoint;

        public int getUpdateCondition() {
            return updateCondition;
        }

        public int getRangeStartVersion() {
            return rangeStartVersion;
        }

        public int getRangeEndVersion() {
            return rangeEndVersion;
        }

        public List<Integer> getBreakPoint() {
            return breakPoint;
        }
    }
}
