/*
 * Opens a fixed program detail activity for the program id and show type read from JSON. It adds
 * isBackYingHome only when that value is set.
 */
package com.yunos.tv.launchercust.action;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.yunos.tv.launchercust.util.StringUtils2;

import anetwork.channel.monitor.speed.LauncherLog;

import org.json.JSONObject;

public final class DetailActivityAction extends LaunchAction {
	private String programId = null;
	private String showType = null;
	private String isBackYingHome = null;
	public DetailActivityAction(JSONObject json) {
		programId = StringUtils2.normalize(json.optString("programId"));
		showType = StringUtils2.normalize(json.optString("showType"));
		isBackYingHome = StringUtils2.normalize(json.optString("isBackYingHome"));
	}

	@Override
	public final void launch(Context ctx, RecommendEntry entry, String str) {
		// programId and showType are both required. If either is blank, nothing starts and intent
		// keeps its previous value.
		if (StringUtils2.isBlank(programId) || StringUtils2.isBlank(showType)) {
			LauncherLog.error("Data from server is not correct,ignore this click!");
			return;
		}
		ComponentName localComponentName = new ComponentName(
				"com.yunos.tv.yingshi.boutique",
				"com.yunos.tv.yingshi.activity.YingshiDetailActivity");

		Intent detailActivityIntent = new Intent("android.intent.action.VIEW");
		detailActivityIntent.setComponent(localComponentName);
		detailActivityIntent.putExtra("program_id", programId);
		detailActivityIntent.putExtra("showType", showType);
		// isBackYingHome is passed as a string extra, not a boolean, and is left out entirely when
		// blank.
		if (!StringUtils2.isBlank(isBackYingHome))
			detailActivityIntent.putExtra("isBackYingHome", isBackYingHome);

		detailActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ctx.startActivity(detailActivityIntent);
		this.intent = detailActivityIntent;

		return;
	}
}
