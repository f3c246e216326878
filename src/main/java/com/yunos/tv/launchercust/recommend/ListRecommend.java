package com.yunos.tv.launchercust.recommend;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
public final class ListRecommend implements RecommendExecutor {
    private final ArrayList items = new ArrayList();

    public ListRecommend(JSONObject json) {
        JSONArray items = json.optJSONArray("list");
        if (items != null) {
            String list = items.toString();
            if (list != null) {
                BootAdLoader.logVerbose("List from server:" + list, (Class) null, (Object) null);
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
                        BootAdLoader.logError("get json object from array error", CatalogRecommend.class, (Throwable) null);
                    }
                }
            }
        }
    }


    public final ArrayList getList2() {
        BootAdLoader.logVerbose("called getList():" + items.toString(), (Class) null, (Object) null);
        return items;
    }

    @Override
    public final void execute(Context context, RecommendItem recommendItem, String from) {
    }

}
