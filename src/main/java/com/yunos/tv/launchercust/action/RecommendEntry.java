/*
 * Holds one recommended launcher slot: its codes, position, action name, executor action, a
 * free-form entry map, and picture URLs keyed by aspect rate. Picture URLs travel as JSON text.
 * setPictureUrls and setPictureUrl write that text, and loadPictureUrls parses such text into the
 * rate map that getPictureUrl reads. getPictureUrl returns the URL for the exact rate, or else for
 * the nearest numeric rate. The setters replace only the text; the map and the default URL change
 * only through loadPictureUrls.
 */
package com.yunos.tv.launchercust.action;

import com.yunos.tv.launchercust.util.StringUtils2;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import anetwork.channel.monitor.speed.LauncherLog;

public class RecommendEntry {
	private String launcherCode;
	private String metaId;
	private String position;
	private String verifyCode;
	/**
	 * JSON text of rate-to-URL pairs. It starts empty, and each setPictureUrls or setPictureUrl
	 * call replaces it rather than merging into it.
	 */
	private String pictureUrls = "";
	/**
	 * The first usable URL seen by loadPictureUrls. It is returned when no rate key fits or when
	 * the height is zero.
	 */
	private String defaultPictureUrl = "";
	private String action;
	private LaunchAction executor;
	/**
	 * The map data
	 */
	private final HashMap entry = new HashMap();
	private final HashMap pictureUrlMap = new HashMap();// store [rate /
										// picture URL] key-value data
	
	private String findNearestPictureUrl(int rate) {
		// Scans every numeric key for the smallest absolute difference. On a tie the key seen
		// first wins, and that order depends on HashMap iteration. For example, rate 100 against
		// keys 75 and 133 gives differences of 25 and 33, so 75 is picked.
		int minimumRateDiff = Integer.MAX_VALUE;
		int currentRateDiff = 0;

		Iterator<String> it = pictureUrlMap.keySet().iterator(); // all rate
		Object closestRate = "";
		while (it.hasNext()) // find the closest rate
		{
			Object key = it.next();

			if (StringUtils2.isNumeric((String) key)) {
                int currentRate = Integer.valueOf((String) key);
				currentRateDiff = Math.abs(rate - currentRate);

				if (currentRateDiff < minimumRateDiff) {
					minimumRateDiff = currentRateDiff;
					closestRate = key;
				}
			}
		}

		// With no numeric key, closestRate stays the empty string, and the result of this lookup
		// is replaced by defaultPictureUrl just below.
		String baseUrl = (String) pictureUrlMap.get(closestRate);

		if (StringUtils2.isEmpty((String) closestRate)) {
			baseUrl = defaultPictureUrl;
		}

		return baseUrl;
	}
	/**
	 * Turns the requested size into a rate of width times 100 divided by height, using integer
	 * division. For example, 400 wide by 300 high gives 133. A URL stored under that exact key is
	 * returned; otherwise the nearest rate is used. Note that height comes before width in the
	 * parameter list.
	 */
	public final String getPictureUrl(String pictureKey, int picHeight, int picWidth) {
		LauncherLog.info("Picture rate from launcher: position=" + pictureKey
				+ " width=" + picWidth + " height=" + picHeight,
				RecommendEntry.class);

		String pictureUrl = "";

		// A zero height would divide by zero, so the default URL is returned instead.
		if (picHeight == 0) {
			LauncherLog.error("Height should not equal 0, return default picture!",
					RecommendEntry.class);
			pictureUrl = defaultPictureUrl;
		} else {
			// avoid rounding problem when width/height
			int rate = (picWidth * 100) / picHeight;
			pictureUrl = (String) pictureUrlMap.get(String.valueOf(rate));
			// key="rate", value="The pictureUrl with the key rate"
			if (StringUtils2.isEmpty(pictureUrl)) // called when exact rate not found
			{
				pictureUrl = findNearestPictureUrl(rate);
			}
		}

		return pictureUrl;
	}

	/**
	 * Returns the live map; WebUrlAction, for example, puts the title straight into it.
	 */
	public final HashMap getEntry() {
		return this.entry;
	}

	public final void setExecutor(LaunchAction executor) {
		this.executor = executor;

	}

	public final void setLauncherCode(String launcherCode) {
		this.launcherCode = launcherCode;
	}

	/**
	 * Writes JSON text keyed by the rates 133, 150 and 75. It does not touch pictureUrlMap, so
	 * getPictureUrl sees these URLs only after the text is passed through loadPictureUrls.
	 */
	public final void setPictureUrls(String url133, String url150, String url75) {

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("133", url133);
			jsonObject.put("150", url150);
			jsonObject.put("75", url75);
			this.pictureUrls = jsonObject.toString();
			LauncherLog.debug("setPictureUrls:" + this.pictureUrls);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public final String getLauncherCode() {
		return launcherCode;
	}

	public final void setMetaId(String metaId) {
		this.metaId = metaId;
	}

	public final String getMetaId() {
		return metaId;
	}

	public final void setAction(String action) {
		this.action = action;
	}

	public final LaunchAction getExecutor() {
		return executor;
	}

	public final void setPosition(String position) {
		this.position = position;
	}

	public final String getAction() {
		return action;
	}

	public final void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}

	@Override
	public String toString() {
		return "Recommend [entry=" + entry + ", metaId=" + metaId
				+ ", position=" + position + ", verifyCode=" + verifyCode + ", action="
				+ action + "executor=" + executor + "]";
	}

	public final String getPosition() {
		return position;
	}

	/**
	 * Writes a single URL under key 0 and replaces any earlier text. If that text is loaded back,
	 * this URL also becomes the default.
	 */
	public final void setPictureUrl(String pictureUrl) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("0", pictureUrl);
			this.pictureUrls = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public final String getVerifyCode() {
		return verifyCode;
	}

	/**
	 * Parses JSON text into the rate map, adding to earlier entries rather than clearing them.
	 * Text that does not parse leaves both the map and the default unchanged.
	 */
	public final void loadPictureUrls(String pictureUrls) {
		String key = null;
		String value = null;
		JSONObject jsonObject = null;

		try {
			jsonObject = new JSONObject(pictureUrls);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (jsonObject == null) {
			LauncherLog.error("DB data error: url not json format!");
			return;
		}

		@SuppressWarnings("unchecked")
		Iterator<String> keys = jsonObject.keys();
		while (keys.hasNext()) {
			key = keys.next();
			value = jsonObject.optString(key);
			// Pairs with an empty key or an empty value are skipped.
			if (StringUtils2.isEmpty(key) || StringUtils2.isEmpty(value)) {
				continue;
			}
			// Only the first usable pair becomes the default, and which pair comes first follows
			// the order keys() returns.
			if (StringUtils2.isEmpty(defaultPictureUrl)) {
				defaultPictureUrl = value;
			}
			this.pictureUrlMap.put(key, value);
			LauncherLog.debug("load picture url with rate:[" + key + "], url:[" + value);
		}
	}

	/**
	 * Returns the JSON text, not the parsed map. Pass it to loadPictureUrls to rebuild rate
	 * lookups.
	 */
	public final String getPictureUrls() {
		return this.pictureUrls;
	}
}
