/*
 * Turns a JSON intent description into an Android Intent and launches it, falling back to the app
 * store when the app package is not installed. The constructor copies the intent fields and extras
 * as text. buildIntent assembles a fresh Intent from them on every call and converts extra values
 * to typed values. launch builds the Intent, then either starts it or passes it to
 * AppStoreLauncher together with the store URL. addExtra lets callers such as VideoListAction
 * attach extras before the next build.
 */
package com.yunos.tv.launchercust.action;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.yunos.tv.launchercust.util.StringUtils2;
import com.yunos.tv.launchercust.action.app.AppStoreLauncher;
import com.yunos.tv.launchercust.action.app.PackageChecker;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import anetwork.channel.monitor.speed.LauncherLog;

public final class IntentAction extends LaunchAction {
	private final String action;
	private final String data;
	private final String categories; // JSON text: org.json.JSONArray is not Serializable
	private final String mimeType;
	private final String packageName;
	private final String activityName;
	private final String appUrl;
	private final String appPackage;
	/**
	 * extras holds the latest value for each key, and extraKeys keeps the order in which keys were
	 * added. A key added twice appears twice in extraKeys.
	 */
	private final HashMap extras = new HashMap();
	private final ArrayList extraKeys = new ArrayList();

	public IntentAction(JSONObject json) {
		this.action = StringUtils2.normalize(json.optString("intent_action"));
		this.data = StringUtils2.normalize(json.optString("intent_data"));
		JSONArray categories = json.optJSONArray("intent_category");
		this.categories = categories == null ? null : categories.toString();
		this.mimeType = StringUtils2.normalize(json.optString("intent_mime"));
		this.packageName = StringUtils2.normalize(json.optString("intent_package"));
		this.activityName = StringUtils2.normalize(json.optString("intent_activity"));
		this.appUrl = StringUtils2.normalize(json.optString("appurl"));
		this.appPackage = StringUtils2.normalize(json.optString("package"));

		// Every extra value is stored as text through optString. buildIntent later decides whether
		// it becomes an int, a boolean or a string.
		if (json.has("intent_extra")) {
			JSONObject tempJsonObject = json.optJSONObject("intent_extra");
			@SuppressWarnings("unchecked")
			Iterator<String> keysItr = tempJsonObject.keys();
			while (keysItr.hasNext()) {
				String key = keysItr.next();
				this.extraKeys.add(key);
				this.extras.put(key, tempJsonObject.optString(key));
			}
		}
	}

	@Override
	public final void launch(Context ctx, RecommendEntry entry, String str) {
		Intent intent = buildIntent();
		PackageChecker pkgChecker = new PackageChecker();

		// The installed check uses the package field, not intent_package, which only names the
		// component.
		if (PackageChecker.isPackageInstalled(ctx, this.appPackage)) {
			ctx.startActivity(intent);
		} else {
			AppStoreLauncher l = new AppStoreLauncher();
			// The built intent is passed along, so the store launcher receives both the store URL
			// and the target intent. Its return value is not kept.
			AppStoreLauncher.openAppStore(ctx, this.appUrl, true, intent);
		}
		// intent is recorded whether the app itself was started or the store was opened.
		this.intent = intent;
	}

	/**
	 * Added extras stay in this object and are applied by every later buildIntent. Adding the same
	 * key again appends a second entry to extraKeys, so the extra is put twice, both times with
	 * the latest value.
	 */
	public final void addExtra(String key, String value) {
		this.extraKeys.add(key);
		this.extras.put(key, value);
	}

	/**
	 * Builds a new Intent on each call. A component is set only when both package and activity are
	 * non-empty. Action, MIME type and data are set when present, then categories from the stored
	 * text, then typed extras and launch flags.
	 */
	public final Intent buildIntent() {
		String category = null;
		JSONObject currCategory = null;
		Intent intent = new Intent();

		if ((this.packageName != null) && (!this.packageName.equalsIgnoreCase("")))
			{
			if ((this.activityName != null) && (!this.activityName.equalsIgnoreCase("")))
			    {
				ComponentName cn = new ComponentName(this.packageName, this.activityName);
				intent.setComponent(cn);
				LauncherLog.debug("Component Package:" + this.packageName + " Component Activity:" + this.activityName);
			    }
			}
		if ((this.action != null) && (!this.action.equalsIgnoreCase("")))
			{
				intent.setAction(this.action);
				LauncherLog.debug("Component Action:" + this.action);
			}
		if ((this.mimeType != null) && (!this.mimeType.equalsIgnoreCase("")))
			{
				intent.setType(this.mimeType);
				LauncherLog.debug("Intent MIME Type:" + this.mimeType);
			}
		if ((this.data != null) && (!this.data.equalsIgnoreCase("")))
			{
				Uri uri = Uri.parse(this.data);
				intent.setData(uri);
				LauncherLog.debug("Intent Data:" + this.data);
			}

		// The categories are an array of objects that each carry a name. A name that is empty
		// after trimming is skipped; for example, a name of " android.intent.category.DEFAULT " is
		// added in its trimmed form.
		if (this.categories != null) {
			JSONArray categories = new JSONArray();
			try {
				// If the stored text does not parse, the empty array created just above is used
				// and no categories are added.
				categories = new JSONArray(this.categories);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			for (int i = 0; i < categories.length(); i++) {
				try {
					currCategory = (JSONObject) categories.get(i);
					if (currCategory != null) {
						category = currCategory.optString("name").trim();
						if (!category.isEmpty()) {
							intent.addCategory(category);
							LauncherLog.debug("Intent Category:" + category);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// Extras are applied in extraKeys order. Each string value is converted by the first rule
		// below that matches.
		for (int i = 0; i < this.extraKeys.size(); i++)
			{
				Object key = this.extraKeys.get(i);
				Object value = this.extras.get(key);
				LauncherLog.debug("Extra data key:" + key + " Extra data value:" + value);

				// For any package name containing publics, every extra stays a string and none are
				// converted.
				if ((this.packageName != null) && (this.packageName.contains("publics")))
					{
						intent.putExtra((String) key, (String) value);
					}
				else if (((String) key).equalsIgnoreCase("program_id"))
					{
						intent.putExtra((String) key, (String) value);
					}
				else if (StringUtils2.isNumeric((String) value) && new BigInteger((String) value).bitLength() < 32)
					{
						intent.putExtra((String) key, Integer.valueOf((String) value));
					}
				else if ((((String) value).equals("true")) || (((String) value).equals("false")))
					{
						intent.putExtra((String) key, Boolean.valueOf((String) value));
					}
				else {
						intent.putExtra((String) key, (String) value);
					}
			}
		// The flags are added on every build, including intents that are later handed to the app
		// store.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
}
