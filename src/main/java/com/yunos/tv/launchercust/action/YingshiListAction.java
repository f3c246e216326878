/*
 * Opens a fixed list activity, passing the list's id, name, picture URL, type and hasProgram value
 * read from JSON.
 */
package com.yunos.tv.launchercust.action;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.yunos.tv.launchercust.util.StringUtils2;

import org.json.JSONObject;

public final class YingshiListAction extends LaunchAction {
	private final String listId;
	private final String listName;
	private final String listPicUrl;
	private final String listType;
	private final String listHasProgram;

	/**
	 * All five values are kept as strings, hasProgram included, and are passed to the activity as
	 * string extras.
	 */
	public YingshiListAction(JSONObject json) {
		this.listId = StringUtils2.normalize(json.optString("id"));
		this.listName = StringUtils2.normalize(json.optString("name"));
		this.listType = StringUtils2.normalize(json.optString("type"));
		this.listPicUrl = StringUtils2.normalize(json.optString("picUrl"));
		this.listHasProgram = StringUtils2.normalize(json.optString("hasProgram"));
	}

	@Override
	public final void launch(Context ctx, RecommendEntry entry, String str) {
		ComponentName localComponentName = new ComponentName(
				"com.yunos.tv.yingshi.publics",
				"com.yunos.tv.yingshi.activity.YingshiListActivity");

		// No action is set, so the intent relies on the explicit component alone. No field is
		// checked for blank before launch.
		Intent listActivityIntent = new Intent();
		listActivityIntent.setComponent(localComponentName);

		listActivityIntent.putExtra("id", this.listId);
		listActivityIntent.putExtra("name", this.listName);
		listActivityIntent.putExtra("picUrl", this.listPicUrl);
		listActivityIntent.putExtra("type", this.listType);
		listActivityIntent.putExtra("hasProgram", this.listHasProgram);

		listActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// startActivity runs with no installed check before it.
		ctx.startActivity(listActivityIntent);
		this.intent = listActivityIntent;
		return;
	}
}
