/*
 * Opens one program's detail page in the Yingshi boutique app, using the programId and showType
 * read from the config.
 */
package com.yunos.tv.launchercust.recommend;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import anetwork.channel.monitor.speed.LauncherLog;

import com.yunos.tv.launchercust.util.StringUtils2;

import org.json.JSONObject;

public final class YingshiDetailAction implements RecommendExecutor {
    private String programId = null;
    private String showType = null;

    public YingshiDetailAction(final JSONObject jsonObject) {
        this.programId = StringUtils2.trim(jsonObject.optString("programId"));
        this.showType = StringUtils2.trim(jsonObject.optString("showType"));
    }

    @Override
    public final void execute(Context context, RecommendItem recommendItem, String message) {
        // Both values are required; a click with either one blank is only logged, and nothing
        // opens.
        if (StringUtils2.isBlank(programId) || StringUtils2.isBlank(showType)) {
            LauncherLog.error("Data from server is not correct,ignore this click!");
        } else {
            // The activity is named by explicit package and class, so if that app lacks it,
            // startActivity throws ActivityNotFoundException. NEW_TASK is needed because the
            // context may not be an Activity.
            ComponentName cn = new ComponentName("com.yunos.tv.yingshi.boutique", "com.yunos.tv.yingshi.activity.YingshiDetailActivity");
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setComponent(cn);
            intent.putExtra("program_id", programId);
            intent.putExtra("showType", showType);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }
}
