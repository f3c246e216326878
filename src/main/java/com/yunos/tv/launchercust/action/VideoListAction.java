/*
 * Prepares a video list for the launcher and routes a click on an item to that item's own intent.
 * The constructor walks videoList and, for each item, replaces the channel id with a play URL
 * fetched by a signed remote call. It stores each item's intent under its program id, removes
 * intents from the items, and keeps the remaining list as JSON text. launch reads the program id
 * from the launcher's message and starts the matching IntentAction, or else the list-wide one with
 * program_id added.
 */
package com.yunos.tv.launchercust.action;

import android.content.Context;

import com.yunos.tv.launchercust.util.DeviceInfo;
import com.yunos.tv.launchercust.util.StringUtils2;
import com.yunos.tv.launchercust.net.HttpClient;
import com.yunos.tv.launchercust.network.MtopClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import anetwork.channel.monitor.speed.LauncherLog;

public class VideoListAction extends LaunchAction {

    /**
     * JSON text of the list, with intents removed and channel ids replaced by URLs where a URL was
     * fetched. It stays empty when videoList is missing.
     */
    public String videoListJson = "";
    /**
     * A null value marks an item without its own intent. When several items share a program id,
     * the last one seen is kept.
     */
    private final HashMap actionsByProgramId = new HashMap<>(); // Action for each list item
    private IntentAction defaultIntentAction = null; // action for whole video list

    @SuppressWarnings("unchecked")
    public VideoListAction(JSONObject json) {
        JSONArray array = json.optJSONArray("videoList");

        if (array != null) {
            JSONObject item = null;

            for (int i = 0; i < array.length(); i++) {
                try {
                    Object o = array.get(i);
                    item = o instanceof JSONObject ? (JSONObject) o : null;
                    if (item != null) {
                        String channelId = item.optString("channelid");
                        // One request is made per item that has a channel id, and each waits for
                        // its result before the loop moves on.
                        String url = fetchPlayUrl(channelId);
                        // channelid is removed only when a URL came back, so a failed lookup
                        // leaves the item unchanged.
                        if (!(StringUtils2.isBlank(url))) {
                            item.put("url", url);
                            item.remove("channelid");
                        }

                        String programId = StringUtils2.normalize(item
                                .optString("program_id"));

                        JSONObject intent = item.optJSONObject("intent");
                        // Storing null still makes the map non-empty, so launch does not stop at
                        // its config check. The lookup for this id then yields null and falls back
                        // to the list-wide intent.
                        if (intent == null) {
                            this.actionsByProgramId.put(programId, null);
                        } else {
                            this.actionsByProgramId.put(programId, new IntentAction(
                                    intent));
                        }
                        // The intent object is removed so that it is not part of the text sent to
                        // the launcher.
                        item.remove("intent"); // remove the "intent" JSONObject
                                               // from each item
                    }
                } catch (JSONException e) {
                    // An item that fails is logged and skipped, and later items are still
                    // processed.
                    LauncherLog.error("get json object from array error", VideoListAction.class);
                }
            }
            LauncherLog.info("Send array to Launcher:" + array.toString());
            this.videoListJson = array.toString();

            // The list-wide intent is read only when videoList exists.
            JSONObject intent = json.optJSONObject("intent");
            if (intent != null) {
                // Action for intentList
                this.defaultIntentAction = new IntentAction(json.optJSONObject("intent"));
            }
        }
    }

	/**
	 * Asks a remote service for a channel's play URL. It builds a body holding the channel key and
	 * the device cloud uuid, signs it with MtopClient, POSTs it, and reads data.result.httpUrl
	 * from the reply. A failed request or an unparsable reply leaves the result empty.
	 */
	private static String fetchPlayUrl(String channelId)
	{
		if(StringUtils2.isBlank(channelId)){
			return "";
		}
		JSONObject body = new JSONObject();
		try {
            LauncherLog.info("channelID:" + channelId);
			body.put("key", channelId);
			body.put("userId", DeviceInfo.getCloudUuid());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		String httpResult = "";
		try {
			HttpClient client = new HttpClient();
			MtopClient mtopClient = new MtopClient("data",
					body.toString(),
					"com.taobao.taotv.alitv.service.AlitvService.getPlayUrl");
			Map<String, String> params = mtopClient.buildSignedParams(
					body.toString());
			httpResult = client.request(
					"http://api.m.taobao.com/rest/api3.do", params, "POST");
			LauncherLog.debug("Yingshi =" + httpResult);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// parse data to get playUrl
		String playUrl = "";
		try {
			JSONObject mtopResult = new JSONObject(httpResult);
			JSONObject data = mtopResult.getJSONObject("data");
			JSONObject result = data.getJSONObject("result");
			playUrl = result.optString("httpUrl");
			LauncherLog.debug("httpUrl =" + playUrl);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return playUrl;
	}

    @Override
    public final void launch(Context ctx, RecommendEntry recommendEntry, String param) {
        // Stops only when there is neither a per-item entry nor a list-wide intent.
        if (this.actionsByProgramId.isEmpty() && this.defaultIntentAction == null) {
            LauncherLog.error("VIDEO config error, miss intent?");
            return;
        }

        // get the correct json
        LauncherLog.info("Message from Launcher:" + param);

        String programId = "";
        // The message is expected as key:value, possibly quoted. For example, "program_id":"123"
        // becomes program_id:123 and yields 123. Extra colons or an empty value leave programId
        // empty.
        if (param != null && param.contains(":")) {
            String cleanedParam = param.replace("\"", "");
            String[] splitParams = cleanedParam.split(":");
            if (splitParams.length == 2)
                programId = splitParams[1];
        }
        IntentAction action = (IntentAction) this.actionsByProgramId.get(programId);

        // When there is no per-program intent, the list-wide one is used with program_id added.
        // addExtra stores the id in that shared action, so it stays there for later clicks and
        // each click appends another program_id entry.
        if (action == null) {
            action = this.defaultIntentAction;
            if (action != null && !StringUtils2.isBlank(programId))
                action.addExtra("program_id", programId);
        }

        if (action == null) {
            LauncherLog.error("Do we miss config intent?");
            return;
        }
        action.launch(ctx, recommendEntry, param);
        // The wrapper reports the intent that the chosen IntentAction used.
        this.intent = action.intent;
    }
}
