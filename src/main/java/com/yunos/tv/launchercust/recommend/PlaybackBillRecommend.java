/*
 * Opens the playback bill screen for one TV channel. The constructor keeps the channel key, name
 * and logo from the JSON, and execute sends them to the fixed PlaybackBillActivity component with
 * the MAIN action.
 */
package com.yunos.tv.launchercust.recommend;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.yunos.tv.launchercust.util.StringUtils2;

import org.json.JSONObject;

/**
 * @category 回看节目单的推荐
 * 格式如下
 * {
 *     "channelKey": "logo",
 *     "channelName": "name",
 *     "channelLogo": "title logo",
 *     "playType": "",
 *     "playUrl": {
 *     },
 *     "playBackUrl": "url",
 *     "playBackBill": "billtit"
 * }
 *
 */
public final class PlaybackBillRecommend implements RecommendExecutor {
    private String channelKey;
    private String channelLogo;
    private String channelName;

    public PlaybackBillRecommend(JSONObject json) {
        // optString returns an empty string for a missing key before trimming.
        channelKey = StringUtils2.trim(json.optString("channelKey"));
        channelName = StringUtils2.trim(json.optString("channelName"));
        channelLogo = StringUtils2.trim(json.optString("channelLogo"));
        int playType = json.optInt("playType");
        JSONObject playUrl = json.optJSONObject("playUrl");
        if (playUrl != null) {
            String httpUrl = playUrl.optString("httpUrl");
            String channelId = playUrl.optString("channelID");
            String fcccs = playUrl.optString("fccs");
        }
        String playBackUrl = StringUtils2.trim(json.optString("playBackUrl"));
        String playBackBill = StringUtils2.trim(json.optString("playBackBill"));
    }

    @Override
    public final void execute(Context context, RecommendItem recommendItem, String from) {
        ComponentName componentName = new ComponentName("com.yunos.tv.yingshi.publics", "com.yunos.tv.yingshi.activity.PlaybackBillActivity");
        Intent intent = new Intent();
        intent.setComponent(componentName);
        intent.setAction("android.intent.action.MAIN");
        // The extra names differ from the JSON keys; the logo, for example, travels as
        // channel_img.
        intent.putExtra("channel_key", channelKey);
        intent.putExtra("channel_name", channelName);
        intent.putExtra("channel_img", channelLogo);
        // NEW_TASK allows starting from a non-Activity context, and CLEAR_TOP closes any
        // activities above an existing instance of the target in its task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

}
