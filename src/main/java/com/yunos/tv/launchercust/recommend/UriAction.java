package com.yunos.tv.launchercust.recommend;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.yunos.tv.launchercust.recommend.assist.AppInstallChecker;
import com.yunos.tv.launchercust.recommend.assist.AppLauncher;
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
        Uri getUri = Uri.parse(this.uri);
        intent.setData(getUri);
        intent.addFlags(335544320);
        AppInstallChecker installChecker = new AppInstallChecker();
        if (installChecker.isInstalled(context, this.packageName)) {
            context.startActivity(intent);
        } else {
            AppLauncher launcher = new AppLauncher();
            launcher.launchOrDownload(context, this.appUrl, true, intent);
        }
    }
}
