package com.yunos.tv.launchercust.recommend;

import android.content.Context;
import android.content.Intent;

import com.yunos.tv.launchercust.recommend.assist.AppInstallChecker;
import com.yunos.tv.launchercust.recommend.assist.AppLauncher;
import com.yunos.tv.launchercust.util.StringUtils2;

import org.json.JSONObject;

/**
 * 通过包名启动app的推荐
 * 格式为：
 * {
 *     "package": "com.example.package",
 *     "version": "1.0.0.17usnv5",
 *     "appurl": "http://xxx.apk"
 * }
 */
public class AppLaunchRecommend implements RecommendExecutor {
    private final String packageName;
    private final String appUrl2;

    public AppLaunchRecommend(JSONObject json) {
        packageName = StringUtils2.trim(json.optString("package"));
        String trim = StringUtils2.trim(json.optString("version"));
        appUrl2 = StringUtils2.trim(json.optString("appurl"));
    }

    @Override
    public final void execute(Context context, RecommendItem recommendItem, String from) {
        BootAdLoader.logVerbose("=onclick=" + packageName, AppLaunchRecommend.class, (Object) null);
        new AppInstallChecker();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.setAction("android.intent.action.MAIN");
            intent.addFlags(268435456);
        } else {
            intent = null;
        }
        if (intent != null) {
            context.startActivity(intent);
        } else {
            new AppLauncher();
            AppLauncher.launch(context, appUrl2, false, (Intent) null);
        }
    }

}
