package com.yunos.tv.launchercust.action;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import anetwork.channel.monitor.speed.LauncherLog;

/**
 * 显示字符串的列表，每个字符串都是一个可以点击的内容
 * 格式为：
 * {
 *     "list": [
 *         { "name": "Name" }
 *     ]
 * }
 *
 */
public final class PackageListAd extends LaunchAction {
    private final ArrayList items = new ArrayList();

    public PackageListAd(JSONObject json) {
        JSONArray items = json.optJSONArray("list");
        if (items != null) {
            String list = items.toString();
            if (list != null) {
                LauncherLog.debug("List from server:" + list);
                for (int i = 0; i < items.length(); i++) {
                    try {
                        Object jobj = items.get(i);
                        JSONObject obj = null;
                        if (jobj instanceof JSONObject) {
                            obj = (JSONObject) jobj;
                        }
                        if (obj != null) {
                            String str = obj.optString("name").trim();
                            if (!str.isEmpty()) {
                                this.items.add(str);
                            }
                        }
                    } catch (JSONException e) {
                        LauncherLog.error("get json object from array error", CatalogAction.class);
                    }
                }
            }
        }
    }


    public final ArrayList getList2() {
        LauncherLog.debug("called getList():" + items.toString());
        return items;
    }

    @Override
    public final void launch(Context context, RecommendEntry recommendEntry, String from) {
    }

}
