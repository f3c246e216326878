/*
 * Fetches the device's geolocation once over HTTP and caches it in a process-wide singleton.
 * getLocalAddress builds a time-based auth key and issues a GET through HttpClient. It then hands
 * the body to parseAddress, which maps the JSON fields onto a LocalAddress.
 */
package com.yunos.tv.launchercust.download;

import anetwork.channel.monitor.speed.LauncherLog;

import com.yunos.tv.launchercust.util.Md5Utils;
import com.yunos.tv.launchercust.util.StringUtils2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalAddressProvider {
    private static LocalAddressProvider instance = null;
    private LocalAddress cachedAddress = null;
    private LocalAddressProvider() {}
    
    /**
     * Creation is synchronized on the class, so concurrent first calls receive the same instance.
     */
    public static LocalAddressProvider getInstance() {
        synchronized(LocalAddressProvider.class){
            if (instance == null) {
                instance = new LocalAddressProvider();
            }
        }
        return instance;
    }
    
    public LocalAddress getLocalAddress() {
        // Only a non-null result is cached; a failed request or parse leaves cachedAddress null,
        // so the next call repeats the lookup.
        if (cachedAddress == null) {
            Map param = new HashMap();
            
            // The key is epoch seconds plus 1000 joined with fixed parts, with an MD5 of that key,
            // wrapped in fixed text, appended. For example, at 5,000,000 ms the time is 6000 and
            // the key is 6000-0-rg. It then becomes 6000-0-rg-0- followed by the MD5 of
            // /tmmh-6000-0-rg-1234.
            long time = System.currentTimeMillis() / 1000L + 1000L ;
            String key = String.valueOf(time) + "-0-rg";
            key = key + "-0-" + Md5Utils.md5("/tmmh-" + key + "-1234");
            param.put("auth_key", key);
            HttpClient httpClient = new HttpClient();
            String result = httpClient.request("http://geo-lookup.example/tmmh",
                    param, "GET");
            cachedAddress = parseAddress(result);
        }
        
        return cachedAddress;
    }
    
    /**
     * Blank input returns null without parsing, and invalid JSON also returns null. Missing fields
     * become empty strings through optString instead of causing a failure.
     */
    private static LocalAddress parseAddress(String json) {
        LocalAddress address = null;
        if (!StringUtils2.isBlank(json)) {
            address = new LocalAddress();
            try {
                JSONObject config = new JSONObject(json);
                address.setIp(config.optString("ip"));
                address.setCountry(config.optString("country"));
                address.setCountryId(config.optString("country_id"));
                address.setRegion(config.optString("region"));
                address.setRegionId(config.optString("region_id"));

                address.setCity(config.optString("city"));
                address.setCityId(config.optString("city_id"));
                address.setCounty(config.optString("county"));
                address.setCountyId(config.optString("county_id"));
                address.setIsp(config.optString("isp"));
                address.setIspId(config.optString("isp_id"));
                LauncherLog.info("local address :" + address);
            } catch (JSONException e) {
                address = null;
                LauncherLog.debug("parse json error:", LocalAddressProvider.class, e);
            }
        }
        return address;
    }
}
