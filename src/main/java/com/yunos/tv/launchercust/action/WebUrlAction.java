/*
 * Fetches a slot's content from a server while the action is being constructed. It POSTs the
 * launcher code and position to the given URL, builds an IntentAction from the reply, and writes
 * the title, picture URL and verify code back into the RecommendEntry. On launch it starts that
 * intent when the reply's package has a launch intent; otherwise it opens the app store with the
 * built intent.
 */
package com.yunos.tv.launchercust.action;

import android.content.Context;
import android.content.Intent;

import com.yunos.tv.launchercust.util.StringUtils2;
import com.yunos.tv.launchercust.net.HttpClient;
import com.yunos.tv.launchercust.action.app.AppStoreLauncher;

import java.util.HashMap;

import org.json.JSONObject;

import anetwork.channel.monitor.speed.LauncherLog;

public final class WebUrlAction extends LaunchAction {
	private String url;
	private String appUrl;
	private IntentAction intentAction;
	private String packageName;

	public WebUrlAction(JSONObject json, RecommendEntry r) {
		this.url = StringUtils2.normalize(json.optString("url"));
		if (StringUtils2.isBlank(this.url)) {
			LauncherLog.error("Server url cannot be blank");
			return;
		}

        HttpClient client = new HttpClient(false);

		HashMap baseParams = new HashMap();
		baseParams.put("launcher_code", r.getLauncherCode());
		baseParams.put("position", r.getPosition());

		// The request runs inside the constructor and its result is waited for, so building this
		// action takes a full server round trip.
		String postResult = client.request(this.url.trim(), baseParams, "POST");
		// An empty reply leaves intentAction null, so launch does nothing; the entry is not
		// updated either.
		if ((postResult == null) || (postResult.isEmpty())) {
			this.intentAction = null;
			return;
		}

		LauncherLog.debug("result=" + postResult);
		JSONObject response = null;
		try {
			response = new JSONObject(postResult);
		} catch (Exception e) {
			e.printStackTrace();

			// A reply that does not parse also returns here, before any entry fields are written.
			return;
		}

		this.appUrl = StringUtils2.normalize(response.optString("appurl"));
		this.packageName = StringUtils2.normalize(response.optString("package"));

		JSONObject intentJson = response.optJSONObject("intent");
		if (intentJson != null) {
			this.intentAction = new IntentAction(intentJson);
		}

		r.getEntry().put("title", StringUtils2.normalize(response.optString("title")));
		// The entry's picture text is replaced with a single URL under key 0.
		r.setPictureUrl(StringUtils2.normalize(response.optString("picUrl")));
		r.setVerifyCode(StringUtils2.normalize(response.optString("verfify_code")));
	}

	@Override
	public final void launch(Context ctx, RecommendEntry entry, String str) {
		// With no intent from the server, nothing happens and intent keeps its previous value.
		if (this.intentAction == null) {
			return;
		}
		Intent pkgCheckIntent = new Intent();
		// Whether the package is present is judged by whether it has a launch intent, not by
		// PackageChecker.
		if (ctx.getPackageManager().getLaunchIntentForPackage(this.packageName) != null) {
			this.intentAction.launch(ctx, entry, str);
			this.intent = this.intentAction.intent;
		} else {
			AppStoreLauncher l = new AppStoreLauncher();
			// A freshly built intent goes to the store launcher, and its return value becomes this
			// action's intent.
			this.intent = AppStoreLauncher.openAppStore(ctx, this.appUrl,
					true, this.intentAction.buildIntent());
		}
		return;
	}
}
