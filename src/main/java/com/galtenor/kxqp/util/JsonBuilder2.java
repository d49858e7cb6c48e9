package com.galtenor.kxqp.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json is null until reset or parse is called. Before that, put does nothing and toJsonString
 * throws.
 */
public class JsonBuilder2 {
    public JSONObject json;

    public static JsonBuilder2 create(){
        return new JsonBuilder2();
    }

    public JsonBuilder2 put(String key, Object value){
        try {
            // JSONObject.put throws for a null key or a non-finite number. The error is logged and
            // the chain continues.
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public JsonBuilder2 putString(String key, String value){
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public String toJsonString(){
        return json.toString();
    }

    public JsonBuilder2 reset() {
        json = new JSONObject();
        return this;
    }

    public JsonBuilder2 parse(String jsonOld) {
        try {
            // Invalid or null input gives an empty object instead of an exception.
            json = new JSONObject(jsonOld);
        } catch (JSONException e) {
            json = new JSONObject();
        }
        return this;
    }
}
