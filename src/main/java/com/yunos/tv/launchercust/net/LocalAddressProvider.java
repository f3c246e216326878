/*
 * Looks up the local network address from a remote service once and keeps it for later calls.
 * getLocalAddress signs a timestamped auth_key, sends it by GET through HttpClient and hands the
 * JSON reply to parseAddress. The singleton shares cachedAddress across callers, so the lookup
 * runs again only while no address has been parsed yet.
 */
package com.yunos.tv.launchercust.net;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import anetwork.channel.monitor.speed.LauncherLog;

import com.yunos.tv.launchercust.util.Md5Utils;
import com.yunos.tv.launchercust.util.StringUtils2;

public class LocalAddressProvider {

    private static LocalAddressProvider instance = null;
    private LocalAddress cachedAddress  = null;

    private LocalAddressProvider() {
        super();
    }

    public static LocalAddressProvider getInstance() {
        synchronized (LocalAddressProvider.class) {
            if (instance == null) {
                instance = new LocalAddressProvider();
            }
        }
        return instance;
    }



    /**
     * Missing keys become empty strings through optString; only empty input or JSON that cannot be
     * parsed gives null.
     */
    private static LocalAddress parseAddress(String json){
        if (StringUtils2.isEmpty(json))
            return null;

        LocalAddress result = new LocalAddress();
        JSONObject jSonObj;
        try {
            jSonObj = new JSONObject(json);
            result.setIp(jSonObj.optString("ip"));
            result.setCountry(jSonObj.optString("country"));
            result.setCountryId(jSonObj.optString("country_id"));
            result.setRegion(jSonObj.optString("region"));
            result.setRegionId(jSonObj.optString("region_id"));
            result.setCity(jSonObj.optString("city"));
            result.setCityId(jSonObj.optString("city_id"));
            result.setCounty(jSonObj.optString("county"));
            result.setCountyId(jSonObj.optString("county_id"));
            result.setIsp(jSonObj.optString("isp"));
            result.setIspId(jSonObj.optString("isp_id"));
            LauncherLog.info("local address :" + result);
        } catch (JSONException e) {
            LauncherLog.debug("parse json error:", LocalAddressProvider.class, e);
            result  = null;
        }
        return result;
    }

    public final LocalAddress getLocalAddress(){
        String serviceUrl = "http://geo-lookup.example/tmmh";
        // A failed request or parse leaves cachedAddress null, so the next call tries again.
        if (cachedAddress == null) {
            Map<String, String> params = new HashMap<String, String>();
            // The timestamp is the current epoch seconds plus 1000. At 5,000,000 ms it is 6000,
            // which gives unsigned_key "6000-0-rg" and an auth_key of "6000-0-rg-0-" followed by
            // Md5Utils.md5 of "/tmmh-6000-0-rg" plus a fixed suffix.
            long timestamp = System.currentTimeMillis()/1000 + 1000;
            final String unsigned_key = String.valueOf(timestamp) + "-0-rg";
            final String sigin_key = unsigned_key + "-0-" + Md5Utils.md5("/tmmh-"+ unsigned_key + "-PRIVATE_KEY");
            params.put("auth_key", sigin_key);

            HttpClient httpClient = new HttpClient();
            String addrJson = httpClient.request(serviceUrl, params, "GET");
            cachedAddress = parseAddress(addrJson);
        }
        return cachedAddress;
    }
}
