/*
 * Prepares a video list for the launcher and routes a click on one video to its configured intent.
 * The constructor walks videoList, replacing each channelid with a play URL fetched from the MTOP
 * service. It moves each entry's intent into a map keyed by program id and keeps the cleaned array
 * as the string returned by getVideoListJson. execute parses the program id from the message and
 * runs that entry's intent, falling back to the list-wide intent.
 */
package com.yunos.tv.launchercust.recommend;

import android.content.Context;

import anetwork.channel.monitor.speed.LauncherLog;

import com.yunos.tv.launchercust.download.HttpClient;
import com.yunos.tv.launchercust.network.MtopClient;
import com.yunos.tv.launchercust.util.DeviceInfo;
import com.yunos.tv.launchercust.util.StringUtils2;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VideoListAction implements RecommendExecutor {
    private static String apiUrl = "http://api.m.taobao.com/rest/api3.do";
    private static String playUrlMethod = "com.taobao.taotv.alitv.service.AlitvService.getPlayUrl";
    /**
     * Entries without an intent still add a key with a null value, and a repeated program id keeps
     * the later entry. A missing program_id becomes the empty-string key.
     */
    private final HashMap intentsByProgramId = new HashMap();
    /**
     * Stays empty when the config has no videoList array.
     */
    private String videoListJson = "";
    /**
     * List-wide fallback intent; it is read only when videoList exists.
     */
    private IntentRecommend intent = null;

    public VideoListAction(final JSONObject jsonObject) {
        JSONArray jsonArray = jsonObject.optJSONArray("videoList");
        if (jsonArray != null) {
            for (int idx = 0; idx < jsonArray.length(); idx++) {
                JSONObject obj = null;
                try {
                    Object json = jsonArray.get(idx);
                    if (json instanceof JSONObject) {
                        obj = (JSONObject) json;
                    }
                    if (obj != null) {
                        String channelId = obj.optString("channelid");
                        String url = VideoListAction.resolveChannelUrl(channelId);
                        // channelid is kept when no URL comes back, so it stays in the JSON sent
                        // out.
                        if (!StringUtils2.isBlank(url)) {
                            obj.put("url", url);
                            obj.remove("channelid");
                        }
                        String programId = obj.optString("program_id");
                        programId = StringUtils2.trim(programId);
                        JSONObject json1 = obj.optJSONObject("intent");
                        if (json1 == null) {
                            this.intentsByProgramId.put(programId, null);
                        } else {
                            this.intentsByProgramId.put(programId, new IntentRecommend(json1));
                        }
                        // Removing the intent keeps it out of the JSON sent to the launcher, which
                        // leaves the map holding the only copy.
                        obj.remove("intent");
                    }
                } catch (JSONException e) {
                    LauncherLog.error("get json object from array error", CatalogRecommend.class);
                }
            }
            String log = "Send array to Launcher:" + jsonArray.toString();
            LauncherLog.info(log);
            this.videoListJson = jsonArray.toString();
            if (jsonObject.optJSONObject("intent") != null) {
                this.intent = new IntentRecommend(jsonObject.optJSONObject("intent"));
            }
        }
    }

    /**
     * Returns the httpUrl field under data.result of the signed POST reply. It returns an empty
     * string for a blank channel id or any failure, because a failed request leaves the body
     * empty, the JSON parse of it throws, and the exception is caught.
     */
    private static String resolveChannelUrl(String channelId) {
        if (StringUtils2.isBlank(channelId)) {
            return "";
        }

        JSONObject params = new JSONObject();
        try {
            LauncherLog.info("channelID:" + channelId);
            params.put("key", channelId);
            params.put("userId", DeviceInfo.getCloudUuid());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String result = "";
        try {
            HttpClient client = new HttpClient();
            // MtopClient gets the method name and the params JSON, and builds the POST parameters
            // from that same string.
            MtopClient signer = new MtopClient("data", params.toString(), playUrlMethod);
            result = client.request(apiUrl, signer.buildSignedParams(params.toString()), "POST");
            LauncherLog.debug("Yingshi =" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String httpUrl = "";
        try {
            JSONObject json = new JSONObject(result);
            JSONObject data = json.getJSONObject("data");
            JSONObject resultJson = data.getJSONObject("result");
            httpUrl = resultJson.optString("httpUrl");
            LauncherLog.debug("httpUrl =" + httpUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return httpUrl;
    }

    public final String getVideoListJson() {
        return this.videoListJson;
    }

    @Override
    public final void execute(Context context, RecommendItem recommendItem, String message) {
        // The check passes whenever any entry was read, even if every mapped value is null, since
        // null values still count as entries.
        if (this.intentsByProgramId.isEmpty() && this.intent == null) {
            LauncherLog.error("VIDEO config error, miss intent?");
        } else {
            LauncherLog.info("Message from Launcher:" + message);
            // The launcher sends "key:programId"; the part after the colon is the program id
            String id = "";
            // Example: "key":"123" loses its quotes, becomes key:123 and gives id 123. A message
            // with more than one colon, or nothing after the colon, leaves id empty.
            if (message != null && message.contains(":")) {
                String stripped = message.replace("\"", "");
                String[] split = stripped.split(":");
                if (split.length == 2) {
                    id = split[1];
                }
            }

            // An id with no entry, or with a null entry, falls back to the list-wide intent, which
            // is given the id as program_id when the id is not blank.
            IntentRecommend intentRecommend = (IntentRecommend) this.intentsByProgramId.get(id);
            if (intentRecommend == null) {
                intentRecommend = this.intent;
                if (intentRecommend != null && !StringUtils2.isBlank(id)) {
                    intentRecommend.addExtra("program_id", id);
                }
            }
            if (intentRecommend == null) {
                LauncherLog.error("Do we miss config intent?");
            } else {
                intentRecommend.execute(context, recommendItem, message);
            }
        }
    }
}
