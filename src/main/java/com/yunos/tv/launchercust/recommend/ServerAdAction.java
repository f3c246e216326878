/*
 * Fetches a recommendation's content from a server URL named in its config, and opens the app it
 * describes on click. The constructor POSTs the item's launcher code and position, so both must be
 * set on the RecommendItem before construction. From the JSON reply it stores the package, app
 * store URL and intent, and fills in the item's title, three picture URLs and verify code. execute
 * launches the intent when the package has a launch intent, and otherwise opens the app store with
 * it.
 */
package com.yunos.tv.launchercust.recommend;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import anetwork.channel.monitor.speed.LauncherLog;

import com.yunos.tv.launchercust.action.app.AppStoreLauncher;
import com.yunos.tv.launchercust.download.HttpClient;
import com.yunos.tv.launchercust.util.StringUtils2;

import java.util.HashMap;

import org.json.JSONObject;

public final class ServerAdAction implements RecommendExecutor {
    /**
     * Null when the URL is blank, the reply is empty or unparseable, or the reply has no intent
     * object; execute does nothing in those cases.
     */
    private IntentRecommend intentAction;
    private String packageName;
    private String appUrl;
    private String url = null;

    public ServerAdAction(final JSONObject jsonObject, final RecommendItem recommendItem) {
        url = StringUtils2.trim(jsonObject.optString("url"));
        if (StringUtils2.isBlank(url)) {
            LauncherLog.error("Server url cannot be blank");
        } else {
            HttpClient client = new HttpClient(false);
            HashMap params = new HashMap();
            params.put("launcher_code", recommendItem.getLauncherCode());
            params.put("position", recommendItem.getPosition());
            String result = client.request(url.trim(), params, "POST");
            if (result == null || result.isEmpty()) {
                this.intentAction = null;
            } else {
                LauncherLog.debug("result=" + result);
                JSONObject json;
                try {
                    json = new JSONObject(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    // An unparseable reply returns early, leaving the item's title, pictures and
                    // verify code untouched.
                    return;
                }
                this.appUrl = StringUtils2.trim(json.optString("appurl"));
                this.packageName = StringUtils2.trim(json.optString("package"));
                JSONObject jsonintent = json.optJSONObject("intent");
                if (jsonintent != null) {
                    this.intentAction = new IntentRecommend(jsonintent);
                }
                String title = StringUtils2.trim(json.optString("title"));
                recommendItem.getExtras().put("title", title);
                recommendItem.setPictureUrls(StringUtils2.trim(json.optString("picUrl0")),
                        StringUtils2.trim(json.optString("picUrl1")), StringUtils2.trim(json.optString("picUrl2")));

                // The key is read as spelled, verfify_code, so the server reply must use that
                // exact name.
                String verify_code = json.optString("verfify_code");
                verify_code = StringUtils2.trim(verify_code);
                recommendItem.setVerifyCode(verify_code);
            }
        }
    }

    @Override
    public final void execute(Context context, RecommendItem recommendItem, String message) {
        if (this.intentAction != null) {
            Intent intent = new Intent();
            PackageManager mpkgManager = context.getPackageManager();
            // A null launch intent means the package is not installed or has no launchable
            // activity. The app store is then opened with the app URL and the configured intent.
            intent = mpkgManager.getLaunchIntentForPackage(this.packageName);
            if (intent == null) {
                AppStoreLauncher launcher = new AppStoreLauncher();
                launcher.openAppStore(context, this.appUrl, true, this.intentAction.buildIntent());
            } else {
                this.intentAction.execute(context, recommendItem, message);
            }
        }
    }
}
