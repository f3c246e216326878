/*
 * Keeps catalog navigation data read from a JSON node. On launch it opens a fixed catalog activity
 * and passes that data as string and boolean extras. The node list and the charge object are
 * stored as JSON text, not as JSON objects, so all fields are plain strings.
 */
package com.yunos.tv.launchercust.action;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.yunos.tv.launchercust.util.StringUtils2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import anetwork.channel.monitor.speed.LauncherLog;

/**
 * Action for catalog list navigation
 *
 */
public class CatalogAction extends LaunchAction {

	private String catalogNodeId = null;
	private String catalogName = "";
	private boolean recommend = false;
	private String filterChannel = "";
	private String catalogJson = null;
	private String chargeJson = null;

	public CatalogAction(JSONObject json) {
		new ArrayList();
		this.catalogNodeId = StringUtils2.normalize(json.optString("nodeId"));
		this.catalogName = StringUtils2.normalize(json.optString("nodeName"));
		this.recommend = json.optBoolean("isRecommend");
		this.filterChannel = StringUtils2.normalize(json.optString("filterChannel"));
		JSONArray catalogListJson = json.optJSONArray("nodeList");

		if (catalogListJson != null) {
			// Double quotes become single quotes, so [{"a":1}] is passed on as [{'a':1}] in
			// catalog_str.
			this.catalogJson = catalogListJson.toString().replace("\"", "'");
		}
		JSONObject charge = json.optJSONObject("charge");

		if (charge != null) {
			this.chargeJson = charge.toString();
		}
	}

	@Override
	public final void launch(Context context, RecommendEntry recommendEntry, String message) {
		// Both the name and the charge text are required. If either is blank, nothing is launched
		// and intent keeps its previous value.
		if (StringUtils2.isBlank(this.catalogName) || StringUtils2.isBlank(this.chargeJson)) {
			LauncherLog.error("NodeName|Charge is EMPTY,ignore this click!");
		} else if (this.recommend && StringUtils2.isBlank(this.catalogNodeId)) {
			LauncherLog.error("NodeId is not EMPTY,ignore this click!");
		} else {
			Intent localIntent = new Intent("android.intent.action.VIEW");
			ComponentName localComponentName = new ComponentName(
					"com.yunos.tv.yingshi.boutique",
					"com.yunos.tv.yingshi.activity.YingshiActivity");

			localIntent.setComponent(localComponentName);
			localIntent.putExtra("catalog_str", this.catalogJson);
			localIntent.putExtra("nodeId", this.catalogNodeId);
			localIntent.putExtra("catalog_name", this.catalogName);
			localIntent.putExtra("isRecommend", this.recommend);
			localIntent.putExtra("filterChannel", this.filterChannel);
			localIntent.putExtra("charge_str", this.chargeJson);
			// NEW_TASK lets startActivity work from a context that is not an activity. CLEAR_TOP
			// finishes any activities above an existing instance of the target.
			localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(localIntent);
			// intent is recorded only when an activity was started, so a click that was turned
			// away leaves it unchanged.
			this.intent = localIntent;
		}
	}
}
