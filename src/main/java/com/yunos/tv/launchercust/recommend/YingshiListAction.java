/*
 * Opens a program list page in the Yingshi app, passing the config's id, name, type, picture URL
 * and hasProgram values as string extras.
 */
package com.yunos.tv.launchercust.recommend;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.yunos.tv.launchercust.util.StringUtils2;

import org.json.JSONObject;

public final class YingshiListAction implements RecommendExecutor {
    private final String id;
    private final String name;
    private final String picUrl;
    private final String type;
    private final String hasProgram;

    /**
     * optString gives an empty string for a missing key, so no field is null before trimming.
     */
    public YingshiListAction(final JSONObject jsonObject) {
        id = StringUtils2.trim(jsonObject.optString("id"));
        name = StringUtils2.trim(jsonObject.optString("name"));
        type = StringUtils2.trim(jsonObject.optString("type"));
        picUrl = StringUtils2.trim(jsonObject.optString("picUrl"));
        hasProgram = StringUtils2.trim(jsonObject.optString("hasProgram"));
    }

    @Override
    public final void execute(Context context, RecommendItem recommendItem, String message) {
        // Unlike YingshiDetailAction, nothing is checked here; the activity starts even when every
        // field is blank.
        ComponentName cn = new ComponentName("com.yunos.tv.yingshi.publics", "com.yunos.tv.yingshi.activity.YingshiListActivity");
        Intent intent = new Intent();
        intent.setComponent(cn);
        intent.putExtra("id", id);
        intent.putExtra("name", name);
        intent.putExtra("picUrl", picUrl);
        intent.putExtra("type", type);
        intent.putExtra("hasProgram", hasProgram);
        // NEW_TASK lets this start from a non-Activity context; CLEAR_TOP clears any activities
        // above an existing list activity in that task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
