/*
 * Turns the channel list response into TitleInfo objects. parse accepts a bare array, or an object
 * holding the array in "data". It skips entries without a name and always returns a list. That
 * list is empty when the input is empty, lacks the array, or cannot be parsed.
 */
package com.oa.eastfirst.util;

import android.text.TextUtils;

import com.oa.eastfirst.domain.TitleInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Parses the channel list from AppUrls.columnsUrl: a JSON array (or {"data":[...]}) of
 * {"type","name","url","isup"} objects, the same fields ChannelSyncUploader sends; "isup" 1 marks
 * a default user channel, optional "issearch"/"isdiy" mark keyword channels.
 */
public class TitleParser {

    public static ArrayList<TitleInfo> parse(String json) {
        ArrayList<TitleInfo> titles = new ArrayList<TitleInfo>();
        if (TextUtils.isEmpty(json)) {
            return titles;
        }
        try {
            String text = json.trim();
            JSONArray array;
            if (text.startsWith("{")) {
                // An object without a "data" array gives null here and so an empty list.
                array = new JSONObject(text).optJSONArray("data");
            } else {
                array = new JSONArray(text);
            }
            if (array == null) {
                return titles;
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Entries that are not objects, or have an empty name, are dropped; a missing
                // "type" or "url" becomes "".
                if (item == null || TextUtils.isEmpty(item.optString("name"))) {
                    continue;
                }
                TitleInfo title = new TitleInfo(item.optString("type"), item.optString("name"),
                        item.optString("url"), item.optInt("isup", 0));
                title.setSearch(item.optInt("issearch", 0));
                title.setDiy(item.optInt("isdiy", 0));
                titles.add(title);
            }
        } catch (Exception e) {
            // Any exception ends parsing and the entries added so far are returned; malformed JSON
            // fails before the loop and so gives an empty list.
            e.printStackTrace();
        }
        return titles;
    }
}
