/*
 * Opens a URI with a VIEW intent when the named package is installed. Otherwise it hands the
 * intent and a store URL to the app store launcher.
 */
package com.yunos.tv.launchercust.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.yunos.tv.launchercust.util.StringUtils2;
import com.yunos.tv.launchercust.action.app.AppStoreLauncher;
import com.yunos.tv.launchercust.action.app.PackageChecker;

import org.json.JSONObject;

public final class UriAction extends LaunchAction {
	private final String uri;
	private final String packageName;
	private final String appUrl;

	public UriAction(JSONObject json) {
		this.uri = StringUtils2.normalize(json.optString("uri"));
		this.packageName = StringUtils2.normalize(json.optString("package"));
		StringUtils2.normalize(json.optString("version"));
		this.appUrl = StringUtils2.normalize(json.optString("appurl"));
	}

    /**
     * Actions built this way always have a null appUrl, so the store fallback receives no store
     * URL.
     */
    public UriAction(String uri, String packageName, String version) {
				this.uri = uri;
				this.packageName = packageName;
				this.appUrl = null;
				return;
		}

	@Override
	public final void launch(Context ctx, RecommendEntry entry, String str) {
		Intent localIntent = new Intent().setAction("android.intent.action.VIEW");
		localIntent.setData(Uri.parse(this.uri));
		localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PackageChecker pkgChecker = new PackageChecker();

		if (PackageChecker.isPackageInstalled(ctx, this.packageName)) {
			ctx.startActivity(localIntent);
		} else {
			AppStoreLauncher l = new AppStoreLauncher();
			// The intent returned by openAppStore replaces the VIEW intent, so getIntent reports
			// whatever the store launcher returned.
			localIntent = l.openAppStore(ctx, this.appUrl, true, localIntent);
		}
		// intent is recorded on both paths.
		this.intent = localIntent;
	}
}
