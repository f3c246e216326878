/*
 * Parses a server JSON object holding a flag, a city array and a package list, then starts an
 * uninstall task for the listed packages. The constructor reads these fields and immediately calls
 * process(), which collects sanitized city IDs and a name-to-version map. The task starts only
 * when that map is non-empty, so city data alone starts nothing.
 */
package com.taobao.cityfilter;

import anetwork.channel.monitor.speed.LauncherLog;

import com.yunos.tv.launchercust.action.app.AppUninstallTask;
import com.yunos.tv.launchercust.action.CatalogAction;
import com.yunos.tv.launchercust.util.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerCityList {
    private JSONArray cities;
    private JSONArray lists;
    private String flag;
    private String tag;
    public ServerCityList() {
    }

    public ServerCityList(JSONObject json, String tag) {
        this.flag = StringUtils2.sanitize(json.optString("flag"));
        this.cities = json.optJSONArray("city");
        this.lists = json.optJSONArray("list");
        this.tag = tag;
        process();
    }


    public void process() {
        List<String> cityList = new ArrayList<String>();
        if (this.cities != null) {
            LauncherLog.debug("City from server:" + cities.toString());
            for (int cityIndex = 0; cityIndex < this.cities.length(); cityIndex++) {
                JSONObject city = null;
                try {
                    city = (JSONObject)this.cities.get(cityIndex);
                    if (city != null) {
                        // optString returns an empty string for a missing city_id, and that value
                        // is still sanitized and added.
                        String cityId = StringUtils2.sanitize(city.optString("city_id"));
                        cityList.add(cityId);
                    }
                } catch (JSONException e) {
                    LauncherLog.error("get json object from array error",CatalogAction.class);
                }
            }
        }
        if (this.lists != null && this.lists.toString() != null) {
            Map<String, String> list = new HashMap<String, String>();
            LauncherLog.debug("List from server:" + lists.toString());
            for (int listIndex = 0; listIndex < this.lists.length(); listIndex++) {
                JSONObject item = null;
                try {
                    Object itemObj = this.lists.get(listIndex);
                    // Non-object entries are skipped rather than failing the whole list.
                    if (itemObj instanceof JSONObject) {
                        item = (JSONObject) itemObj;
                    }
                    if (item != null) {
                        String packageName = StringUtils2.sanitize(item.optString("name"));
                        String version = StringUtils2.sanitize(item.optString("version"));
                        // Duplicate package names keep the last version seen: two entries for one
                        // name with versions 1 and 2 leave 2.
                        list.put(packageName, version);
                    }
                } catch (JSONException e) {
                    LauncherLog.error("get json object from array error",CatalogAction.class);
                }
            }
            // The uninstall task receives the flag, the tag and every collected city ID alongside
            // the map.
            if (!list.isEmpty()) {
                new AppUninstallTask(list, flag, tag, cityList).start();
            }
        }
    }
}
