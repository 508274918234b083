/*
 * Turns server response text into model objects. parseJsonList and parseSubTypeList expect an
 * envelope with code, message and a data array, and convert each array element with Gson, skipping
 * elements that fail. parseExtraConfig maps the whole text onto ExtraConfig.
 */
package com.lorrelio.manly_pro.common;

import com.google.gson.Gson;
import com.lorrelio.manly_pro.utils.data_service.ExtraConfig;
import com.lorrelio.manly_pro.utils.data_service.SubTypeInfoEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    public static <T> List<T> parseJsonList(Class<T> itemClass, String jsonStr) {
        List<T> list = new ArrayList<>();
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // The values are thrown away, but these lookups throw JSONException when code or
            // message is missing or cannot be converted. That ends parsing with an empty list.
            jsonObj.getInt("code");
            jsonObj.getString("message");
            JSONArray dataArray = jsonObj.getJSONArray("data");
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject obj = dataArray.getJSONObject(i);
                // Each element has its own try, so a malformed element is skipped while the rest
                // are still added; the list may be shorter than data.
                try {
                    String str = obj.toString();
                    list.add(new Gson().fromJson(str, itemClass));
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Same envelope handling as parseJsonList, fixed to SubTypeInfoEntity.
     */
    public static List<SubTypeInfoEntity> parseSubTypeList(String jsonStr) {
        List<SubTypeInfoEntity> list = new ArrayList<>();
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            jsonObj.getInt("code");
            jsonObj.getString("message");
            JSONArray dataArray = jsonObj.getJSONArray("data");
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject obj = dataArray.getJSONObject(i);
                try {
                    String str = obj.toString();
                    list.add(new Gson().fromJson(str, SubTypeInfoEntity.class));
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static ExtraConfig parseExtraConfig(String jsonStr) {
        ExtraConfig result = new ExtraConfig();
        try {
            // Parsing into a JSONObject first rejects text that is not a JSON object; in that case
            // a default ExtraConfig is returned rather than null.
            JSONObject jsonObj = new JSONObject(jsonStr);
            result = new Gson().fromJson(jsonObj.toString(), ExtraConfig.class);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
