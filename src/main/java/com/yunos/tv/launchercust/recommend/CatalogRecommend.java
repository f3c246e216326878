/*
 * Opens a catalog node in the video app when a recommended item is clicked. The constructor copies
 * the node fields out of the JSON and turns the node list and the charge object into strings.
 * execute passes them as extras to the fixed YingshiActivity component, or logs and launches
 * nothing when required values are missing.
 */
package com.yunos.tv.launchercust.recommend;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import anetwork.channel.monitor.speed.LauncherLog;

import com.yunos.tv.launchercust.util.StringUtils2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @category 目录的推荐
 * 格式为：
 * {
 *     "nodeId": "node id",
 *     "nodeName": "node title",
 *     "charge": "",
 *     "isRecommend": "true | false",
 *     "filterChannel": "",
 *     "nodeList": []
 * }
 *
 */
public class CatalogRecommend implements RecommendExecutor {
    private String nodeId = null;
    private String nodeName = "";
    private boolean isRecommend = false;
    private String filterChannel = "";
    private String catalogStr = null;
    private String chargeStr = null;

    public CatalogRecommend(JSONObject json) {
        new ArrayList<>();
        nodeId = StringUtils2.trim(json.optString("nodeId"));
        nodeName = StringUtils2.trim(json.optString("nodeName"));
        isRecommend = json.optBoolean("isRecommend");
        filterChannel = StringUtils2.trim(json.optString("filterChannel"));
        JSONArray nodeList = json.optJSONArray("nodeList");
        if (nodeList != null) {
            String nodeListStr = nodeList.toString();
            // Double quotes become single quotes, so a list serialised as [{"id":"1"}] is sent as
            // [{'id':'1'}].
            catalogStr = nodeListStr.replace("\"", "'");
        }
        JSONObject charge = json.optJSONObject("charge");
        if (charge != null) {
            // Stays null when charge is absent or not an object, which makes execute ignore the
            // click.
            chargeStr = charge.toString();
        }
    }

    @Override
    public final void execute(Context context, RecommendItem recommendItem, String from) {
        // Both a node name and a charge string are required before anything is launched.
        if (StringUtils2.isBlank(nodeName) || StringUtils2.isBlank(chargeStr)) {
            LauncherLog.error("NodeName|Charge is EMPTY,ignore this click!");
        } else if (!isRecommend || !StringUtils2.isBlank(nodeId)) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setComponent(new ComponentName("com.yunos.tv.yingshi.boutique", "com.yunos.tv.yingshi.activity.YingshiActivity"));
            intent.putExtra("catalog_str", catalogStr);
            intent.putExtra("nodeId", nodeId);
            intent.putExtra("catalog_name", nodeName);
            intent.putExtra("isRecommend", isRecommend);
            intent.putExtra("filterChannel", filterChannel);
            intent.putExtra("charge_str", chargeStr);
            // NEW_TASK is needed because the context passed in may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } else {
            LauncherLog.error("NodeId is not EMPTY,ignore this click!");
        }
    }

}
