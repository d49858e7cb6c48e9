package com.bravorio.fsds.account;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the reply of the version check (CommonData.CHECKVERSIONURL with format=json) into an
 * UpdateInfo. The reply is a JSON object, or an object whose "data" holds it, with
 * serverVersionCode, verName, downloadUrl, md5, size, showDialog, updateType, content,
 * targetUpdate, targetId, addGameList (each entry: packageName and condition with
 * updateCondition, rangeStartVersion, rangeEndVersion, breakPoint) and assistantInfo (the 64-bit
 * assistant's apkInfo: versionCode, versionName, url, description, isForce).
 */
public class UpdateInfoParser {
    private static final String TAG = "UpdateInfoParser";
    private static final UpdateInfoParser INSTANCE = new UpdateInfoParser();

    private UpdateInfoParser() {
    }

    public static UpdateInfoParser getInstance() {
        return INSTANCE;
    }

    /** Reads the whole stream (UTF-8) and parses it; null when it cannot be read or parsed. */
    public UpdateInfo parse(InputStream is) {
        if (is == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return parse(out.toString("UTF-8"));
        } catch (Exception e) {
            Log.e(TAG, "parse: " + e.getMessage());
            return null;
        } finally {
            try {
                is.close();
            } catch (Exception ignored) {
            }
        }
    }

    /** Parses the reply; null when it is empty, not JSON or has no serverVersionCode. */
    public UpdateInfo parse(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text.trim());
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                json = data;
            }
            String serverVersionCode = json.optString("serverVersionCode", "");
            if (TextUtils.isEmpty(serverVersionCode)) {
                Log.d(TAG, "parse: no serverVersionCode");
                return null;
            }
            UpdateInfo info = new UpdateInfo();
            info.serverVersionCode = serverVersionCode;
            info.versionName = json.optString("verName", "");
            info.downloadUrl = json.optString("downloadUrl", "");
            info.md5 = json.optString("md5", "");
            info.size = json.optString("size", "0");
            info.showDialog = json.optString("showDialog", "");
            info.updateType = json.optString("updateType", "");
            info.content = json.optString("content", "");
            info.targetUpdate = json.optInt("targetUpdate", 0);
            info.targetId = json.optInt("targetId", 0);
            info.addGameList = parseGames(json.optJSONArray("addGameList"));
            JSONObject assistant = json.optJSONObject("assistantInfo");
            if (assistant != null) {
                info.assistantInfo = new com.google.gson.Gson().fromJson(assistant.toString(), com.galtenor.kxqp.model.AssistantInfoBean.class);
            }
            return info;
        } catch (Exception e) {
            Log.e(TAG, "parse: " + e.getMessage());
            return null;
        }
    }

    private List<UpdateInfo.AddGameItem> parseGames(JSONArray array) {
        List<UpdateInfo.AddGameItem> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            UpdateInfo.AddGameItem game = new UpdateInfo.AddGameItem();
            game.packageName = item.optString("packageName", "");
            JSONObject cond = item.optJSONObject("condition");
            if (cond != null) {
                UpdateInfo.UpdateCondition condition = new UpdateInfo.UpdateCondition();
                condition.updateCondition = cond.optInt("updateCondition", 0);
                condition.rangeStartVersion = cond.optInt("rangeStartVersion", 0);
                condition.rangeEndVersion = cond.optInt("rangeEndVersion", 0);
                condition.breakPoint = new ArrayList<>();
                JSONArray points = cond.optJSONArray("breakPoint");
                if (points != null) {
                    for (int j = 0; j < points.length(); j++) {
                        condition.breakPoint.add(points.optInt(j));
                    }
                }
                game.condition = condition;
            }
            list.add(game);
        }
        return list;
    }
}
