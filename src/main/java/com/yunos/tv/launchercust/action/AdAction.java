/*
 * Builds a click action from the first element of an ad list. It collects the non-empty click and
 * impression tracking URLs, sets all of the entry's picture URLs to the ad image, and wraps either
 * a UriAction or an IntentAction as the real target. On launch it delegates to the wrapped action,
 * copies the Intent that action used, and then sends a GET to every click URL.
 */
package com.yunos.tv.launchercust.action;

import android.content.Context;

import com.yunos.tv.launchercust.util.StringUtils2;
import com.yunos.tv.launchercust.net.HttpClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import anetwork.channel.monitor.speed.LauncherLog;

public final class AdAction extends LaunchAction {
	/**
	 * Stays null when the JSON is incomplete or names no usable target; launch checks this before
	 * doing anything else.
	 */
	private LaunchAction action = null;
	private final ArrayList clickUrls = new ArrayList();
	private final ArrayList impressionUrls = new ArrayList();

	@SuppressWarnings("unchecked")
	public AdAction(JSONObject json, RecommendEntry entry) {
		JSONArray adList = json.optJSONArray("adList");
		try {
			// On an empty adList, get(0) throws JSONException. The catch at the end swallows it,
			// so nothing is collected and action stays null.
			JSONObject recommendAdMETA = (adList != null && adList.get(0) instanceof JSONObject) ? (JSONObject) adList.get(0) : null;
			if (recommendAdMETA == null) {
				LauncherLog.error("RecommendAdMETA data not valid!");
				return;
			}
			Object fileItem = recommendAdMETA.getJSONArray("fileList").get(0);
			JSONObject recommendAdRec = (fileItem instanceof JSONObject) ?
					(JSONObject) fileItem : null;
			if (recommendAdRec == null) {
				LauncherLog.error("RecommendAdRec data not valid !");
				return;
			}
			// A missing monitor object or click array throws here. The picture URLs and the action
			// are then never set, and every later click is ignored.
			JSONArray clickList = recommendAdMETA.getJSONObject("monitor").getJSONArray("click");
			for (int i = 0; i < clickList.length(); i++) {
				String temp = (String) clickList.get(i);
				if(StringUtils2.isEmpty(temp))
					continue;
				this.clickUrls.add(temp);
			}

			JSONArray impressionlist = recommendAdMETA.getJSONObject("monitor").getJSONArray("impression");
			for (int i = 0; i < impressionlist.length(); i++) {
				String temp = (String) impressionlist.get(i);
				if(StringUtils2.isEmpty(temp))
					continue;
				this.impressionUrls.add(temp);
			}
			String picUrl = StringUtils2.normalize(recommendAdRec
					.optString("url"));
			// The same URL fills all three rate slots (133, 150 and 75), so any requested aspect
			// ratio resolves to this one image.
			entry.setPictureUrls(picUrl, picUrl, picUrl);
			String url = StringUtils2.normalize(recommendAdRec
					.optString("intentUrl"));
			// A non-blank intentUrl takes precedence over an INTENT action. If neither applies,
			// action stays null.
			if (!(StringUtils2.isBlank(url))) {
				LauncherLog.info("Create RecommendUri for AD intent!");
				this.action = new UriAction(url, null, null);
			} else if (recommendAdMETA.optString("action").equalsIgnoreCase("INTENT")) {
				JSONObject optJSONObject = recommendAdMETA
						.optJSONObject("extra");
				this.action = new IntentAction(optJSONObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return;
	}

	@Override
	public final void launch(Context ctx, RecommendEntry entry, String str) {
		if (this.action == null) {
			LauncherLog.error("Data from server is not correct,ignore this click!");
			return;
		}
		this.action.launch(ctx, entry, str);
		// Copying the delegate's intent lets getIntent on this wrapper report what was actually
		// started.
		this.intent = this.action.intent;

        // Click URLs are requested only after the wrapped action has launched. They are sent one
        // by one in list order, and the responses are not used.
        HttpClient client = new HttpClient();
		for (int i = 0; i < this.clickUrls.size(); i++) {
			client.request((String) this.clickUrls.get(i),
                    null, "GET");
		}
		LauncherLog.info("Submit click event to 3rd AD statistic platform!");
	}

	/**
	 * Returns the live list, not a copy, so a caller that changes it affects every later caller.
	 */
	public final ArrayList getImpressionUrls() {
		LauncherLog.debug("getImpression:" + this.impressionUrls.toString());
		return this.impressionUrls;
	}
}
