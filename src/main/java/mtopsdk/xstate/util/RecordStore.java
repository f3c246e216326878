/*
 * Batches locally stored records into upload packages of under 3072 bytes and deletes them once
 * they have been sent, using the package store taken from the cache provider. buildPackage walks
 * record keys in comparator order, filters them by the skip list, the background flag and the
 * upload filter, and concatenates their encoded bytes into one shared buffer. clearUploaded later
 * removes exactly the keys that the package recorded. trimCache runs from the two-argument
 * constructor and drops a share of keys marked _1_ to _5_ when the store grows large. Static
 * helpers build a client description string and read, or create and persist, device and subscriber
 * identifiers.
 */
package mtopsdk.xstate.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.b.ResourceStore;
import android.support.v4.view.a_2;
import android.telephony.TelephonyManager;
import android.util.Base64;

import anetwork.channel.dns.DualPrefs;

import com.taobao.statistic.common.Logger;
import com.taobao.statistic.common.UploadFilter;
import com.taobao.statistic.module.upload.KeyComparator;
import com.taobao.statistic.module.upload.UploadPackage;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import mtopsdk.common.util.StringUtils;
import mtopsdk.common.util.TBSdkLog;

import org.garnevio.codec.StringCodec;

public class RecordStore {

	/**
	 * Scratch space reused by every buildPackage call; it is reset before and after each build, so
	 * nothing carries over between calls.
	 */
	private ByteArrayOutputStream	buffer;

	private ResourceStore	cacheProvider	= null;

	private UploadFilter			uploadFilter	= null;

	private KeyComparator	keyComparator;

	/**
	 * Set by trimCache to three quarters of the total character length of string records; it is
	 * left unchanged when that total is 0.
	 */
	private int						dataThreshold	= 0;

	public RecordStore(ResourceStore cacheProvider,UploadFilter uploadFilter) {
		// Initial capacity matches the 3 * 1024 byte package limit enforced in buildPackage.
		buffer = new ByteArrayOutputStream(1024 * 3);
		keyComparator = new KeyComparator();
		this.cacheProvider = cacheProvider;
		this.uploadFilter = uploadFilter;
		// Runs last because it needs cacheProvider; without a provider it returns without doing
		// anything.
		trimCache();
	}

	/**
	 * Leaves cacheProvider null, so the store methods return early and buildPackage returns null
	 * before it touches the unset buffer.
	 */
	public RecordStore() {

	}

	/**
	 * Returns null when the store is missing or empty, or when no record passed the filters and
	 * fitted. With isBackground and a skip list, the list acts as an allow list, and listed keys
	 * already absent from the store are still added to the package's key list.
	 */
	public synchronized UploadPackage buildPackage(boolean isBackground, List skipList) {
		UploadPackage p = null;
		DualPrefs localDefaultSp;
		if (cacheProvider != null && (localDefaultSp = cacheProvider.getPackageStore()) != null) {
			localDefaultSp.reopen();
			Map localRecords = localDefaultSp.getAll();
			if (localRecords != null && localRecords.size() > 0) {
				String[] recordKeys = new String[localRecords.size()];
				localRecords.keySet().toArray(recordKeys);
				if (recordKeys != null && recordKeys.length > 0) {
					// The comparator order decides which records claim buffer space first.
					Arrays.sort(recordKeys, keyComparator);

				} else {
					recordKeys = null;
				}
				if (recordKeys != null && recordKeys.length > 0) {
					boolean isUniquePV = false;
					String uniquePVPackage = "";
					buffer.reset();
					List records = new ArrayList();
					int recordCount = 0;
					for (String recordName : recordKeys) {
						// Keys equal to "t" are never packaged.
						if (a_2.a(recordName) || recordName.equals("t"))
							continue;
						// When the filter asks for it, keys ending in "delay" stay in the store
						// for a later package.
						if (uploadFilter != null && uploadFilter.skipsDelayed()
								&& recordName.endsWith("delay"))
							continue;
						// once a unique PV group has started, stop at another group or when the group is full
						if (isUniquePV
								&& ((uniquePVPackage.contains("_9_") || uniquePVPackage
										.contains("_8_")) && !recordName
										.contains(uniquePVPackage))) {
							break;
						}
						// recordCount counts every key that passed the earlier filters, including
						// keys counted before the group began and keys later dropped for type or
						// size. So once a "_9_" key is reached with 3 already counted, the loop
						// stops.
						if (isUniquePV
								&& ((recordName.contains("_9_") && recordCount >= 3) || (recordName
										.contains("_8_") && recordCount >= 6))) {
							break;
						}
						// In background mode only listed keys are taken; otherwise listed keys are
						// skipped as locked.
						if (skipList != null) {
							if (isBackground) {
								if (!skipList.contains(recordName)) {
									Logger.log(2, "BackgroundUpload", "Skip:"
											+ recordName);
									continue;
								}
							} else if (skipList.contains(recordName)) {
								Logger.log(2, "UploadLock", "Skip:" + recordName);
								continue;
							}
						}
						// The first key containing "_9_" or "_8_" starts a unique PV group; "_9_"
						// takes precedence when a key has both.
						if (a_2.a(uniquePVPackage)
								&& (recordName.contains("_9_") || recordName
										.contains("_8_"))) {
							if (recordName.contains("_9_")) {
								uniquePVPackage = "_9_";
							} else if (recordName.contains("_8_")) {
								uniquePVPackage = "_8_";
							}
							isUniquePV = true;
						}
						// Counted before the type and size checks below.
						recordCount++;
						Object recordValue = localRecords.get(recordName);
						if (!(recordValue instanceof String)) {
							continue;
						}
						byte[] foo = StringCodec
								.toBytes((String) recordValue);
						// An oversized record is skipped rather than ending the loop, so smaller
						// later records can still fit. For example, with 3000 bytes used, a
						// 100-byte record is skipped (3100 >= 3072) but a 50-byte one is written.
						if (foo == null
								|| (buffer.size() + foo.length >= 1024 * 3)) {
							continue;
						}
						buffer.write(foo, 0, foo.length);
						records.add(recordName);
					}
					if(isBackground && skipList != null){
						for(Object temp:skipList){
							if(!localRecords.containsKey(temp)){
								records.add(temp);
							}
						}
					}
					// Background-only absent keys do not make a package on their own; the buffer
					// must also hold data.
					if (records.size() > 0 && buffer.size() > 0) {
						p = new UploadPackage(this);
						p.setData(buffer.toByteArray());
						p.setRecordKeys((ArrayList) records);
						buffer.reset();
						return p;
					} else {
						buffer.reset();
						records.clear();
					}
				}
			}
		}
		return p;
	}

	/**
	 * Removes every key the package carried from the package store with one commit, then clears
	 * the package's data and key list.
	 */
	public void clearUploaded(UploadPackage aPackage) {
		if (cacheProvider == null) {
			return;
		}
		DualPrefs localDefaultSp = cacheProvider.getPackageStore();
		if (aPackage == null || localDefaultSp == null)
			return;
		localDefaultSp.reopen();
		ArrayList recordKey = aPackage.getRecordKeys();
		if (recordKey.size() > 0) {
			Iterator iterator = recordKey.iterator();
			while (iterator.hasNext()) {
				String recordName = (String) iterator.next();
				localDefaultSp.remove(recordName);
			}
			localDefaultSp.commit();
		}
		aPackage.setData((byte[]) null);
		aPackage.setRecordKeys((ArrayList) null);
	}

	/**
	 * Writes one record and commits at once; it does nothing without a provider or store, or when
	 * a_2.a holds for key or record.
	 */
	public void saveRecord(String key, String record) {
		if (a_2.a(record) || a_2.a(key)
				|| cacheProvider == null) {
			return;
		}
		DualPrefs defaultSp = cacheProvider.getPackageStore();
		if (defaultSp == null)
			return;
		defaultSp.reopen();
		defaultSp.putString(key, record);
		defaultSp.commit();
	}

	/**
	 * Removes each key from the package, app lock and service lock stores, committing each store
	 * once after all removals. If any of the three stores is missing, none is touched.
	 */
	public void removeKeys(List keyList) {
		if (cacheProvider == null || keyList == null || keyList.size() <= 0)
			return;
		DualPrefs defaultSp = cacheProvider.getPackageStore();
		DualPrefs defaultAdditionSp = cacheProvider.getAppLockStore();
		DualPrefs commonErrorPerformanceSp = cacheProvider.getServiceLockStore();
		if (defaultSp == null || defaultAdditionSp == null
				|| commonErrorPerformanceSp == null)
			return;
		for (Object tempKey : keyList) {
			defaultSp.remove((String) tempKey);
			defaultAdditionSp.remove((String) tempKey);
			commonErrorPerformanceSp.remove((String) tempKey);
		}
		defaultSp.commit();
		defaultAdditionSp.commit();
		commonErrorPerformanceSp.commit();
	}

	/**
	 * Deletion runs only with more than 50 string records and a threshold above 262144. For
	 * example, with 120 records del is 2, and because the loop breaks only once tempSize exceeds
	 * del, up to 3 marked keys are removed, taken in the map's iteration order.
	 */
	public void trimCache() {
		DualPrefs defaultSp;
		List keyList;
		int size = 0;
		int sizeL = 0;
		keyList = new LinkedList();
		
		if (cacheProvider == null || (defaultSp = cacheProvider.getPackageStore()) == null)
			return;
		Map records;
		records = defaultSp.getAll();
		if (records != null) {
			for(Map.Entry entry:(Set<Map.Entry>) records.entrySet()){
				String key = (String) entry.getKey();
				Object value = entry.getValue();
				if (!a_2.a(key) && (value instanceof String)) {
					keyList.add(key);
					sizeL += ((String) value).length();
					size++;
				}
			}
		}
		if (sizeL > 0) {
			// For example, 400000 characters of records give 300000, which is above the limit
			// checked below.
			dataThreshold = sizeL * 3 / 4;
		}
		if (size > 50 && dataThreshold > (1024 * 256)) {
			int del = 0;
			int tempSize = 0;
			List delKeyList = new LinkedList();
			del = size / 50;
			for (Object tempKey : keyList) {
				if (tempSize > del)
					break;
				String key = (String) tempKey;
				if (key.contains("_5_") || key.contains("_4_")
						|| key.contains("_3_") || key.contains("_2_")
						|| key.contains("_1_")) {
					 Logger.log(2, "RemoveRecordPackage", key);
					delKeyList.add(key);
					tempSize++;
				}
			}
			removeKeys(delKeyList);
		}
	}

	/**
	 * Returns the empty string if building fails; a null Build field appears as the text "null".
	 */
	public static String getPhoneBaseInfo() {
		String sysInfo = "";
		try {
			String OS = android.os.Build.VERSION.RELEASE;
			String MANUFACTURER = android.os.Build.MANUFACTURER;
			String MODEL = android.os.Build.MODEL;
			String OSType = "Android";
			/**
			 *  MTOPSDK/版本号 (Android;系统版本号;制造商;机型)
			 */
			StringBuilder sb = new StringBuilder();
			sb.append("MTOPSDK/").append("1.4.4.3");
			sb.append(" (").append(OSType).append(";");
			sb.append(OS).append(";");
			sb.append(MANUFACTURER).append(";");
			sb.append(MODEL).append(")");
			sysInfo = sb.toString();
		} catch (Throwable e) {
			TBSdkLog.e("mtopsdk.PhoneInfo", "[getPhoneBaseInfo] error ---" + e.toString());
		}
		return sysInfo;
	}
	
	/**
	 * First try to load the last saved IMEI.If not,get Mobile IMEI from 
	 * TelephoneManager.In case of no IMEI,generate a fake one.At last,
	 * save the IMEI.
	 */
	public static String getImei(Context context) {
		String imei = "";
		try {
			SharedPreferences sharedPreferences = context.getSharedPreferences("mtopsdk_imei_new",Context.MODE_PRIVATE );
			imei = sharedPreferences.getString("mtopsdk_imei_new", null);
			if (StringUtils.isNotBlank(imei)) {
				// Saved values are kept Base64 encoded and are returned decoded, without the
				// padding step below.
				imei = new String(Base64.decode(imei, Base64.DEFAULT));
			} else {
				//1.Get from system
				TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				try {
					imei = telephonyManager.getDeviceId();
				} catch (Throwable e) {
					// e.g. no phone-state permission: the fake one below is used
				}
				//2.if null， generate a fake one 
				if (StringUtils.isBlank(imei)) {
					imei = generateImei();		
				}
				// Spaces are removed and the value is left-padded with zeros to at least 15
				// characters, so a 12-character value gains three leading zeros; longer values are
				// kept whole.
				imei = imei.replaceAll(" ", "").trim();
				while (imei.length() < 15) {
					imei = "0" + imei;
				}
				//3.save imei
				SharedPreferences.Editor editor = sharedPreferences.edit();
				// Persisting the padded value makes later calls take the decode branch above.
				editor.putString("mtopsdk_imei_new",Base64.encodeToString(imei.getBytes(), Base64.DEFAULT));
				editor.commit();
				if (imei == null) {
					imei = "";
				}
				imei = imei.trim();
			}
		} catch (Throwable e) {
			TBSdkLog.e("mtopsdk.PhoneInfo","[getImei] error ---" + e.toString());
		}
		return imei;
	}

	/**
	 * First try to load the last saved IMSI.If not,get Mobile IMSI from
	 * TelephoneManager.In case of no IMSI,generate a fake one.At last,save the
	 * IMSI.
	 */
	public static String getImsi(Context context) {
		String imsi = "";
		try {
			SharedPreferences sharedPreferences = context.getSharedPreferences("mtopsdk_imsi_new",Context.MODE_PRIVATE);
			imsi = sharedPreferences.getString("mtopsdk_imsi_new", null);
			if (StringUtils.isNotBlank(imsi)) {

				imsi = new String(Base64.decode(imsi, Base64.DEFAULT));
			} else {
				TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				try {
					// A missing subscriber id falls back to the same generator used for the device
					// id.
					imsi = telephonyManager.getSubscriberId();
				} catch (Throwable e) {
					// e.g. no phone-state permission: the fake one below is used
				}
				if (StringUtils.isBlank(imsi)) {

					imsi = generateImei();

				}
				// Same normalisation as in getImei: spaces removed, then zero-padded to at least
				// 15 characters.
				imsi = imsi.replaceAll(" ", "").trim();
				while (imsi.length() < 15) {
					imsi = "0" + imsi;

				}
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString(
						"mtopsdk_imsi_new",
						Base64.encodeToString(imsi.getBytes(), Base64.DEFAULT));
				editor.commit();
			}
		} catch (Throwable e) {
			TBSdkLog.e("mtopsdk.PhoneInfo", "[getImsi]error ---" + e.toString());
		}
		return imsi;
	}
	
	/**
	 * Builds a 15-character fallback from the last 5 digits of the current millisecond time, the
	 * first 6 characters of the model name with spaces removed (padded with '0'), and 4 hex digits
	 * from a Random seeded with that same time. If anything throws, whatever was appended so far
	 * is returned, possibly empty.
	 */
	private static String generateImei() {
		StringBuffer buffer = new StringBuffer();

		try {

			long millis = System.currentTimeMillis();

			// need time of day to calculate
			String time = String.valueOf(millis);

			// take bottom 5 of now
			buffer.append(time.substring(time.length() - 5));

			// then 6 from MODEL
			StringBuffer modelName6 = new StringBuffer();
			modelName6.append(Build.MODEL.replaceAll(" ", ""));

			while (modelName6.length() < 6) {
				modelName6.append('0');
			}
			// cannnot exceed 6
			buffer.append(modelName6.substring(0, 6));

			// finally 4 random
			Random rand = new Random(millis);
			long random4Dig = 0;
			// Requiring at least 0x1000 rules out negatives and guarantees at least 4 hex digits
			// for substring(0, 4).
			while (random4Dig < 0x1000) {
				random4Dig = rand.nextLong();
			}
			buffer.append(Long.toHexString(random4Dig).substring(0, 4));

		} catch (Throwable e) {
			TBSdkLog.e("mtopsdk.PhoneInfo","[generateImei] error --->" + e.toString());
		}
		return buffer.toString();
	}
}
