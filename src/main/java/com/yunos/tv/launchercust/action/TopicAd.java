package com.yunos.tv.launchercust.action;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.yunos.tv.launchercust.util.StringUtils2;

import org.json.JSONObject;

import anetwork.channel.monitor.speed.LauncherLog;

/**
 * @category 专辑页的推荐。
 * 格式为：
 * {
 *     "topicId": "topic id",
 *     "name": "topic name",
 *     "picUrl": "img url",
 *     "picUrl2": "img url 2",
 *     "animUrl": "anim url"
 * }
 *
 */
public final class TopicAd extends LaunchAction {
    private String animUrl = "";
    private String name = "专题";
    private String picUrl = "";
    private String picUrl2 = "";
    private String topicId = null;

    public TopicAd(JSONObject topicJSON) {
        topicId = StringUtils2.trim(topicJSON.optString("topicId"));
        name = StringUtils2.trim(topicJSON.optString("name"));
        picUrl = StringUtils2.trim(topicJSON.optString("picUrl"));
        picUrl2 = StringUtils2.trim(topicJSON.optString("picUrl2"));
        animUrl = StringUtils2.trim(topicJSON.optString("animUrl"));
    }

    @Override
    public final void launch(Context context, RecommendEntry recommendEntry, String from) {
        if (StringUtils2.isBlank(topicId) || StringUtils2.isBlank(picUrl)) {
            LauncherLog.error("Data from server is not correct,ignore this click!");
            return;
        }
        ComponentName cn = new ComponentName("com.yunos.tv.yingshi.boutique", "com.yunos.tv.yingshi.activity.TopicActivity");
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setComponent(cn);
        intent.putExtra("topicId", topicId);
        intent.putExtra("name", name);
        intent.putExtra("picUrl", picUrl);
        intent.putExtra("picUrl2", picUrl2);
        intent.putExtra("animUrl", animUrl);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        this.intent = intent;
    }

}
