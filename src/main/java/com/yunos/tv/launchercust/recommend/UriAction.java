/*
 * Opens a configured URI with a VIEW intent, going through the app store instead when the named
 * package is not installed. The URI, package and app store URL come from the JSON at construction
 * and are trimmed; optString reads a missing key as an empty string.
 */
package com.yunos.tv.launchercust.recommend;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.yunos.tv.launchercust.action.app.AppStoreLauncher;
import com.yunos.tv.launchercust.action.app.PackageChecker;
import com.yunos.tv.launchercust.util.StringUtils2;

import org.json.JSONObject;

public final class UriAction implements RecommendExecutor {
    private final String appUrl;
    private final String packageName;
    private final String uri;

    public UriAction(final JSONObject jsonObject) {
        uri = StringUtils2.trim(jsonObject.optString("uri"));
        packageName = StringUtils2.trim(jsonObject.optString("package"));
        StringUtils2.trim(jsonObject.optString("version"));
        appUrl = StringUtils2.trim(jsonObject.optString("appurl"));
    }

    @Override
    public final void execute(Context context, RecommendItem recommendItem, String message) {
        Intent intent = new Intent().setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(this.uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PackageChecker installChecker = new PackageChecker();
        // The intent is built before the check, so the same one is either started directly or
        // passed to openAppStore together with appUrl.
        if (installChecker.isPackageInstalled(context, this.packageName)) {
            context.startActivity(intent);
        } else {
            AppStoreLauncher launcher = new AppStoreLauncher();
            launcher.openAppStore(context, this.appUrl, true, intent);
        }
    }
}
