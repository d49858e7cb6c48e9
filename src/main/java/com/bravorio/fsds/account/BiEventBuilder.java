package com.bravorio.fsds.account;

import android.content.Context;
import android.util.Log;

import com.android.staticslio.StatisticsManager;
import com.galtenor.kxqp.info.DualaidApkInfoUser;

import org.json.JSONException;
import org.json.JSONObject;

import app.config.GlobalConfig;

/**
 * Builds one statistics event (ids, names, keys, page and area, extra JSON ...) and uploads it
 * through the statistics SDK, either at once or batched. Every setter stores its value under the
 * setter's name ("eventId", "primaryKey", "extra" ...) and returns the same builder.
 *
 * {@link #getInstance()} is the shared entry; {@link #newEvent()}, {@link #builder()},
 * {@link #create()} and {@link #createEvent()} start a new, empty event.
 */
public class BiEventBuilder {
    private static final String TAG = "BiEventBuilder";
    private static final BiEventBuilder INSTANCE = new BiEventBuilder();

    private final JSONObject fields = new JSONObject();

    public static BiEventBuilder getInstance() {
        return INSTANCE;
    }

    public static BiEventBuilder builder() {
        return new BiEventBuilder();
    }

    public static BiEventBuilder create() {
        return new BiEventBuilder();
    }

    public BiEventBuilder newEvent() {
        return new BiEventBuilder();
    }

    public BiEventBuilder createEvent() {
        return new BiEventBuilder();
    }

    /** Clears every field of this builder. */
    public BiEventBuilder reset() {
        synchronized (fields) {
            java.util.Iterator<String> keys = fields.keys();
            java.util.List<String> names = new java.util.ArrayList<>();
            while (keys.hasNext()) {
                names.add(keys.next());
            }
            for (String name : names) {
                fields.remove(name);
            }
        }
        return this;
    }

    public BiEventBuilder build() {
        return this;
    }

    private BiEventBuilder put(String key, Object value) {
        synchronized (fields) {
            try {
                fields.put(key, value == null ? JSONObject.NULL : value);
            } catch (JSONException e) {
                Log.e(TAG, "put " + key + ": " + e.getMessage());
            }
        }
        return this;
    }

    // ---------------- identity of the event ----------------

    public BiEventBuilder setEventId(Object value) { return put("eventId", value); }
    public BiEventBuilder setEventName(Object value) { return put("eventName", value); }
    public BiEventBuilder setEventType(Object value) { return put("eventType", value); }
    public BiEventBuilder setType(Object value) { return put("type", value); }
    public BiEventBuilder setName(Object value) { return put("name", value); }
    public BiEventBuilder setDescription(Object value) { return put("description", value); }
    public BiEventBuilder setContent(Object value) { return put("content", value); }
    public BiEventBuilder setCategory(Object value) { return put("category", value); }
    public BiEventBuilder setFlowId(Object value) { return put("flowId", value); }
    public BiEventBuilder setSubId(Object value) { return put("subId", value); }
    public BiEventBuilder setExtraId(Object value) { return put("extraId", value); }
    public BiEventBuilder setItemId(Object value) { return put("itemId", value); }
    public BiEventBuilder setTargetId(Object value) { return put("targetId", value); }
    public BiEventBuilder setCode(Object value) { return put("code", value); }
    public BiEventBuilder setBp(Object value) { return put("bp", value); }
    public BiEventBuilder setPtype(Object value) { return put("ptype", value); }

    // ---------------- keys and values ----------------

    public BiEventBuilder setPrimaryKey(Object value) { return put("primaryKey", value); }
    public BiEventBuilder setSecondaryKey(Object value) { return put("secondaryKey", value); }
    public BiEventBuilder setTertiaryKey(Object value) { return put("tertiaryKey", value); }
    public BiEventBuilder setValue(Object value) { return put("value", value); }
    public BiEventBuilder setIndex(Object value) { return put("index", value); }
    public BiEventBuilder setParam(Object value) { return put("param", value); }
    public BiEventBuilder setParams(Object value) { return put("params", value); }
    public BiEventBuilder setExtra(Object value) { return put("extra", value); }
    public BiEventBuilder setExtraInfo(Object value) { return put("extraInfo", value); }
    public BiEventBuilder setTarget(Object value) { return put("target", value); }
    public BiEventBuilder setSource(Object value) { return put("source", value); }
    public BiEventBuilder setAppKey(Object value) { return put("appKey", value); }

    // ---------------- where it happened ----------------
    public BiEventBuilder setModule(Object value) { return put("module", value); }
    public BiEventBuilder setNavigation(Object value) { return put("navigation", value); }
    public BiEventBuilder setId(Object value) { return put("id", value); }
    public BiEventBuilder setTag(Object value) { return put("tag", value); }
    public BiEventBuilder setVersion(Object value) { return put("version", value); }


    public BiEventBuilder setPage(Object value) { return put("page", value); }
    public BiEventBuilder setPageId(Object value) { return put("pageId", value); }
    public BiEventBuilder setArea(Object value) { return put("area", value); }
    public BiEventBuilder setSubArea(Object value) { return put("subArea", value); }
    public BiEventBuilder setLocation(Object value) { return put("location", value); }
    public BiEventBuilder setPosition(Object value) { return put("position", value); }

    // ---------------- ads ----------------

    public BiEventBuilder setPlat(Object value) { return put("plat", value); }
    public BiEventBuilder setAdPlat(Object value) { return put("adPlat", value); }

    // ---------------- what happened ----------------

    public BiEventBuilder setAction(Object value) { return put("action", value); }
    public BiEventBuilder setActionId(Object value) { return put("actionId", value); }

    /** Action 1: shown. */
    public BiEventBuilder withShowAction() { return put("action", 1); }

    /** Action 2: clicked. */
    public BiEventBuilder withClickAction() { return put("action", 2); }

    public BiEventBuilder markShow() { return withShowAction(); }

    public BiEventBuilder markClick() { return withClickAction(); }

    /** The event is counted (a tally) rather than a click. */
    public BiEventBuilder countType() { return put("kind", "count"); }

    public BiEventBuilder clickType() { return put("kind", "click"); }

    /** The event is also a report (server-side "report" flag). */
    public BiEventBuilder setReport() { return put("report", true); }

    // Which entry of the "me" page was used.
    public BiEventBuilder itemEntry() { return put("entry", "item"); }
    public BiEventBuilder vipEntry() { return put("entry", "vip"); }
    public BiEventBuilder vipMemberEntry() { return put("entry", "vip_member"); }
    public BiEventBuilder userInfoEntry() { return put("entry", "user_info"); }
    public BiEventBuilder loginEntry() { return put("entry", "login"); }
    public BiEventBuilder aboutEntry() { return put("entry", "about"); }

    // The value slot (1..7) that the event's index counts in.
    public BiEventBuilder useSlot1() { return put("slot", 1); }
    public BiEventBuilder useSlot2() { return put("slot", 2); }
    public BiEventBuilder useSlot3() { return put("slot", 3); }
    public BiEventBuilder useSlot4() { return put("slot", 4); }
    public BiEventBuilder useSlot5() { return put("slot", 5); }
    public BiEventBuilder useSlot6() { return put("slot", 6); }
    public BiEventBuilder useSlot7() { return put("slot", 7); }

    /** Adds the apk version and channel ids. */
    public BiEventBuilder withCommonParams() {
        Context context = GlobalConfig.getAppContext();
        if (context != null) {
            put("vc", DualaidApkInfoUser.getApkVersion(context));
            put("chid", DualaidApkInfoUser.getMainChId(context));
            put("subchid", DualaidApkInfoUser.getSubChId(context));
        }
        return this;
    }

    public String toJsonString() {
        synchronized (fields) {
            return fields.toString();
        }
    }

    // ---------------- sending ----------------

    private void upload(Context context, boolean realtime) {
        if (context == null) {
            Log.e(TAG, "upload: no context, " + toJsonString());
            return;
        }
        JSONObject event;
        synchronized (fields) {
            try {
                event = new JSONObject(fields.toString());
            } catch (JSONException e) {
                return;
            }
        }
        try {
            event.put("time", System.currentTimeMillis());
        } catch (JSONException ignored) {
        }
        StatisticsManager.getInstance(context.getApplicationContext()).uploadStaticData(event, realtime);
    }

    /** Uploads at once. */
    public void sendRealtime(Context context) { upload(context, true); }
    public void sendNow(Context context) { upload(context, true); }
    public void reportImmediately(Context context) { upload(context, true); }

    /** Uploads with the next batch. */
    public void sendDelayed(Context context) { upload(context, false); }
    public void reportDelayed(Context context) { upload(context, false); }

    // Ordinary sends go with the next batch.
    public void send(Context context) { upload(context, false); }
    public void report(Context context) { upload(context, false); }
    public void submit(Context context) { upload(context, false); }
    public void post(Context context) { upload(context, false); }
    public void reportEvent(Context context) { upload(context, false); }
    public void reportStatistic(Context context) { upload(context, false); }
    public void upload(Context context) { upload(context, false); }

    public void reportShow(Context context) {
        withShowAction();
        upload(context, false);
    }

    public void reportClick(Context context) {
        withClickAction();
        upload(context, false);
    }
}
