/*
 * Opens a fixed playback bill activity for one channel, passing the channel's key, name and logo
 * from JSON as string extras.
 */
package com.yunos.tv.launchercust.action;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.yunos.tv.launchercust.util.StringUtils2;

import org.json.JSONObject;

public final class PlaybackBillAction extends LaunchAction {
	private String channelKey;
	private String channelName;
	private String channelLogo;

	/**
	 * Only the three channel fields are kept as state, and launch passes on nothing else.
	 */
	public PlaybackBillAction(JSONObject json){
		this.channelKey = StringUtils2.normalize(json.optString("channelKey"));
		this.channelName = StringUtils2.normalize(json.optString("channelName"));
		this.channelLogo = StringUtils2.normalize(json.optString("channelLogo"));
		int playType = json.optInt("playType");
		String httpUrl = "";
		String channelID = "";
		String fccs = "";

		JSONObject playUrlJsonObject = json.optJSONObject("playUrl");
		if(playUrlJsonObject != null){
			httpUrl = playUrlJsonObject.optString("httpUrl");
			channelID = playUrlJsonObject.optString("channelID");
			fccs = playUrlJsonObject.optString("fccs");
		}
		String playBackUrl = StringUtils2.normalize(json.optString("playBackUrl"));
		String playBackBill = StringUtils2.normalize(json.optString("playBackBill"));
	}
	
	@Override
	public final void  launch(Context ctx, RecommendEntry recommendEntry, String str) {
		ComponentName localComponentName = new ComponentName(
				"com.yunos.tv.yingshi.publics", "com.yunos.tv.yingshi.activity.PlaybackBillActivity");
		Intent playbackBillIntent = new Intent();

		playbackBillIntent.setComponent(localComponentName);
		// This action uses the MAIN action with an explicit component. launch checks none of the
		// fields, so blank values are sent unchanged.
		playbackBillIntent.setAction("android.intent.action.MAIN");
		playbackBillIntent.putExtra("channel_key", channelKey);
		playbackBillIntent.putExtra("channel_name", channelName);
		playbackBillIntent.putExtra("channel_img", channelLogo);
		playbackBillIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// startActivity is called directly, with no installed check before it.
		ctx.startActivity(playbackBillIntent);
		this.intent = playbackBillIntent;
		return;
	}
}
