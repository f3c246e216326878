/*
 * Turns an ad slot's JSON config into either a boot video download or a clickable item ad, and
 * handles the click on it. The constructor does all network work up front: it reads the type,
 * fetches the ad from the exchange gateway with fetchAdData, and takes the first entry with
 * parseAdItem. For a video it hands a download job built by buildVideoAdJson to BootAdLoader. For
 * an item it keeps the AdItem and fills in the RecommendItem's pictures and verify code. execute
 * later turns the stored eurl and aurl into a target URL and opens it either as a taobaosdk deep
 * link through UriAction or in the launcher's WebViewActivity.
 */
package com.yunos.tv.launchercust.recommend;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.yunos.tv.launchercust.data.AdValidator;
import com.yunos.tv.launchercust.download.GatewayConfig;
import com.yunos.tv.launchercust.download.HttpClient;
import com.yunos.tv.launchercust.recommend.assist.AdItem;
import com.yunos.tv.launchercust.tracking.Analytics;
import com.yunos.tv.launchercust.util.AdUtils;
import com.yunos.tv.launchercust.util.DeviceInfo;
import com.yunos.tv.launchercust.util.StringUtils2;

import java.util.HashMap;

import mtopsdk.common.util.TBSdkLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RecommendAdAction implements RecommendExecutor {
    /**
     * Set only by the item branch of the constructor; it stays null for video ads or after any
     * failure, which makes execute do nothing.
     */
    private AdItem adItem;
    /**
     * Trimmed pid1 of an item ad, the id sent to the gateway.
     */
    private String itemPid;
    private String type;

    /**
     * Every failure inside, including runtime exceptions from parsing, is caught at the end,
     * logged and reported as RUNTIME_EXCEPTION, so construction never throws and simply leaves the
     * fields null.
     */
    public RecommendAdAction(final org.json.JSONObject jsonObject, final RecommendItem recommendItem) {
        type = null;
        itemPid = null;
        adItem = null;
        try {
            type = StringUtils2.trim(jsonObject.optString("type"));
            if ("video".equalsIgnoreCase(type)) {
                // While the bootAdReporting flag is set, the whole video refresh is skipped and
                // nothing else in this branch runs.
                if (com.yunos.tv.launchercust.constants.CommonConstants.bootAdReporting) {
                    BootAdLoader.logInfo("Commit data ongoing, skip update boot AD!", null, null);
                } else {
                    String pid = jsonObject.optString("pidv");
                    pid = StringUtils2.trim(pid);
                    // No request is made when Analytics already reports a video ad for this pid;
                    // only a new pid triggers a download.
                    if (Analytics.hasVideoAd(pid)) {
                        BootAdLoader.logInfo("Boot AD already exist, skip download!", null, null);
                    } else {
                        BootAdLoader.logInfo("Refresh latest Boot AD!", null, null);
                        String result = fetchAdData(pid);
                        AdItem item = parseAdItem(result);
                        if (item != null) {
                            String picurl = item.getTbgoodslink();
                            // buildVideoAdJson returns null for a link without mp4, so a non-video
                            // creative stops here and nothing is stored.
                            JSONObject json = buildVideoAdJson(picurl, pid);
                            if (json != null) {
                                // The loader is built from the job JSON and not kept. The pid is
                                // written as the item's title and the stored event is committed
                                // only if that construction did not throw.
                                new BootAdLoader(json);
                                recommendItem.getExtras().put("title", pid);
                                Analytics.commitItemStored(recommendItem);
                            }
                        }
                    }
                }
            } else if ("item".equalsIgnoreCase(type)) {
                String id1 = jsonObject.optString("pid1");
                this.itemPid = StringUtils2.trim(id1);
                String id2 = jsonObject.optString("pid2");
                StringUtils2.trim(id2);
                String id3 = jsonObject.optString("pid3");
                StringUtils2.trim(id3);
                String json = fetchAdData(itemPid);
                adItem = parseAdItem(json);
                // Stays empty when no ad was parsed, so the verify code is always set, to an empty
                // string after a failed fetch.
                String url = "";
                if (adItem != null) {
                    String log = "Position [" + recommendItem.getPosition() + "] success get AD data from server!";
                    BootAdLoader.logInfo(log, null, null);
                    String tgurl = adItem.getTbgoodslink();
                    // The same goods link fills all three aspect-ratio slots, so getPictureUrl
                    // returns it whatever size is asked for.
                    recommendItem.setPictureUrls(tgurl, tgurl, tgurl);
                    url = AdUtils.parseUrl(adItem.getTbgoodslink());
                }
                recommendItem.setVerifyCode(url);
            }
        } catch (Exception e) {
            String log0 = "RecommendAd init exist error!";
            BootAdLoader.logError(log0, null, null);
            Analytics.commitErrorEvent(com.yunos.tv.launchercust.constants.ErrorCode.RUNTIME_EXCEPTION, "RecommendAd init exist Exception!", null);
            e.printStackTrace();
        }
    }

    private static JSONObject buildTaobaoUri(String url) {
        String eshop_id = StringUtils2.matchGroup(url, "(?<=eshop_id=)(\\d+|-1)", 1);
        String eitem_id = StringUtils2.matchGroup(url, "(?<=eitem_id=)(\\d+|-1)", 1);
        StringBuffer buffer = new StringBuffer("taobaosdk://home?");
        if (StringUtils2.isDigits(eshop_id) || StringUtils2.isDigits(eitem_id)) {
            if (StringUtils2.isDigits(eshop_id) && !"0".equalsIgnoreCase(eshop_id) && !"-1".equalsIgnoreCase(eshop_id)) {
                buffer.append("module=shop&shopId=");
                buffer.append(eshop_id);
            } else {
                if ("0".equalsIgnoreCase(eitem_id) || "-1".equalsIgnoreCase(eitem_id)) {
                    return null;
                }
                buffer.append("module=detail&itemId=");
                buffer.append(eitem_id);
            }
            // Copies everything from the last &clickid= to the end of the URL, so the click id and
            // any later parameters carry into the deep link.
            buffer.append(StringUtils2.matchGroup(url, "(.*)(&clickid=.*)", 2));
            buffer.append("&from=home_shell");
            try {
                JSONObject json = new JSONObject();
                json.put("uri", buffer.toString());
                BootAdLoader.logVerbose("final json of item ad: " + json.toString(), null, null);
                return json;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    private static JSONObject buildVideoAdJson(String picurl, String pid) {
        if (picurl != null && !picurl.isEmpty()) {
            if (!picurl.contains("mp4")) {
                BootAdLoader.logError("It is not a video type AD!", null, null);
                return null;
            } else {
                BootAdLoader.logVerbose("picurl from zuanzhan: " + picurl, null, null);
                String url = StringUtils2.matchGroup(picurl, "(?<=.http://)(.*)(?>mp4)", 1);
                String md5 = picurl.subSequence(picurl.length() - 32, picurl.length()).toString();
                try {
                    JSONObject json = new JSONObject();
                    json.put("fileurl", url.toString());
                    json.put("savepath", "/data/data/com.yunos.tv.launchercust/files/bootvideo.mp4");
                    json.put("md5", md5);
                    json.put("type", "video_boot_ad");
                    json.put("pid", pid);
                    BootAdLoader.logVerbose("final json for video ad: " + json.toString(), null, null);
                    return json;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        } else {
            return null;
        }
    }

    /**
     * Sends a GET to the exchange gateway for one pid and returns the raw body, or null for a
     * blank pid or when the request throws. userid is sent only when a login id exists; device ids
     * and the client IP go with every request.
     */
    private static String fetchAdData(String pid) {
        if (StringUtils2.isBlank(pid)) {
            return null;
        }
        HttpClient client = new HttpClient();
        HashMap params = new HashMap();
        params.put("i", pid);
        String loginId = DeviceInfo.getLoginId();
        if (loginId != null) {
            params.put("userid", loginId);
        }
        params.put("st", "android_native");
        params.put("utdid", com.ta.utdid2.device.UTDevice.getUtdid(DeviceInfo.getAppContext()));
        params.put("pvid", DeviceInfo.getCloudUuid());
        params.put("from", "proxy");
        params.put("o", "json");
        params.put("ip", DeviceInfo.getIpAddress());
        try {
            String result = client.request(GatewayConfig.getExchangeUrl(), params, "GET");
            BootAdLoader.logVerbose("current pid is: " + pid, null, null);
            BootAdLoader.logVerbose("current result is: " + result, null, null);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns an AdItem built from the first entry of adList with its three links trimmed, or
     * null. Null, empty or AdValidator-rejected input logs the "null" error; a JSONException or an
     * empty adList returns null without logging.
     */
    private static AdItem parseAdItem(String json) {
        if (!AdValidator.isNullOrEmpty(json)) {
            if (AdValidator.isWellFormed(json)) {
                try {
                    JSONObject obj = new JSONObject(json);
                    JSONArray array = obj.optJSONArray("adList");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject items = (JSONObject) array.get(i);
                        if (items != null) {
                            AdItem ad = new AdItem();
                            String url = items.optString("tbgoodslink");
                            String url1 = StringUtils2.trim(url);
                            ad.setTbgoodslink(url1);
                            String eurl = items.optString("eurl");
                            String eurl1 = StringUtils2.trim(eurl);
                            ad.setEurl(eurl1);
                            String aurl = items.optString("aurl");
                            String aurl1 = StringUtils2.trim(aurl);
                            ad.setAurl(aurl1);
                            return ad;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }
        BootAdLoader.logError("Data from Ad server is null!", null, null);
        return null;

    }

    /**
     * Does nothing unless the constructor stored an ad, and only logs an error when eurl or aurl
     * is blank. A missing application throws IllegalArgumentException to the caller.
     */
    @Override
    public final void execute(Context context, RecommendItem recommendItem, String message) {
        if (this.adItem != null) {
            if (!StringUtils2.isBlank(adItem.getEurl()) && !StringUtils2.isBlank(adItem.getAurl())) {
                BootAdLoader.logVerbose("current Eurl is: " + adItem.getEurl(), null, null);
                BootAdLoader.logVerbose("current Aurl is: " + adItem.getAurl(), null, null);

                Application application = DeviceInfo.getApplication();
                if (application == null) {
                    TBSdkLog.e("Munion", "application is null!");
                    throw new IllegalArgumentException("application is null!");
                }
                com.taobao.a.a.e clickResolver;
                if (com.taobao.a.a.b.class.equals(com.taobao.a.a.d.class)) {
                    clickResolver = new com.taobao.a.a.b(application);
                } else {
                    if (!com.taobao.a.a.d.class.equals(com.taobao.a.a.d.class)) {
                        TBSdkLog.e("Munion", "class not supported!");
                        throw new IllegalArgumentException("class not supported!");
                    }
                    clickResolver = new com.taobao.a.a.d(application);
                }

                // The string produced from eurl and aurl is the only input to both the deep link
                // and the web fallback below.
                String resolveUrl = clickResolver.a(adItem.getEurl(), adItem.getAurl());
                BootAdLoader.logInfo("Real url is: " + resolveUrl, null, null);
                JSONObject uri = buildTaobaoUri(resolveUrl);
                if (uri == null) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.yunos.tv.launchercust", "com.yunos.tv.launchercust.recommend.assist.WebViewActivity"));
                    String realurl = StringUtils2.matchGroup(resolveUrl, "(.+)(?>.eshop_id)", 1);
                    intent.putExtra("web_url", realurl);
                    // NEW_TASK is required because the context passed in may not be an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                } else {
                    // The deep-link JSON holds only the uri key, so UriAction finds no package or
                    // appurl keys in it.
                    UriAction uriActionItem = new UriAction(uri);
                    uriActionItem.execute(context, recommendItem, message);
                }
            } else {
                BootAdLoader.logError("ClickUrl or TargetUrl is empty!", null, null);
            }
        }
    }
}
