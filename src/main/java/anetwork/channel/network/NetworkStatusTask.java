/*
 * Detects the active network on an AsyncTask background thread and writes its class into the
 * static NetworkStatusHelper.networkType. For mobile links it also sets apnType. It then reports
 * the type to SpdyEngine and NetworkStatusFacade. With a null context it does nothing.
 */
package anetwork.channel.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import anetwork.channel.spdy.SpdyEngine;
import anetwork.channel.status.NetworkStatusFacade;
import mtopsdk.common.util.TBSdkLog;
import mtopsdk.xstate.NetworkClassEnum;

final class NetworkStatusTask extends AsyncTask<Object, Integer, Void> {
	private Context context;

	NetworkStatusTask(Context context){
		this.context = context;
	}

	private Void detectNetwork() {
		if (this.context != null) {
			NetworkInfo networkInfo = null;
			// Locks the context object, so tasks sharing one context query ConnectivityManager one
			// at a time.
			synchronized (this.context) {
				ConnectivityManager connectivityManager = (ConnectivityManager) this.context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (connectivityManager != null) {
					try {
						networkInfo = connectivityManager
								.getActiveNetworkInfo();
					} catch (Throwable e) {
						// Any failure is treated as having no network information, which leads to
						// the NO branch below.
						networkInfo = null;
					}
				}
			}
			if (networkInfo != null && networkInfo.isAvailable()) {
				if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					NetworkClassEnum netType = null;
					int subType = networkInfo.getSubtype();
					// Maps the radio subtype to a generation, for example HSPA gives NET_3G and
					// then G3. An unlisted subtype gives NET_UNKONWN and ends as NONE.
					switch (subType) {
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_1xRTT:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_IDEN:
						netType = NetworkClassEnum.NET_2G;
						break;
					case TelephonyManager.NETWORK_TYPE_LTE:
						netType = NetworkClassEnum.NET_4G;
						break;
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_HSPA:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
					case TelephonyManager.NETWORK_TYPE_EHRPD:
					case TelephonyManager.NETWORK_TYPE_HSPAP:
						netType = NetworkClassEnum.NET_3G;
						break;
					default:
						netType = NetworkClassEnum.NET_UNKONWN;
						break;
					}
					switch (netType) {
					case NET_NO:
						NetworkStatusHelper.networkType = NetType.NO;
						break;
					case NET_2G:
						// 2G is split further: CDMA stays CDMA, EDGE stays EDGE, and GPRS, 1xRTT
						// and IDEN all become GPRS.
						if (subType == TelephonyManager.NETWORK_TYPE_CDMA) {
							NetworkStatusHelper.networkType = NetType.CDMA;
						} else if (subType == TelephonyManager.NETWORK_TYPE_EDGE) {
							NetworkStatusHelper.networkType = NetType.EDGE;
						} else {
							NetworkStatusHelper.networkType = NetType.GPRS;
						}
						break;
					case NET_3G:
						NetworkStatusHelper.networkType = NetType.G3;
						break;
					case NET_4G:
						NetworkStatusHelper.networkType = NetType.G4;
						break;
					default:
						NetworkStatusHelper.networkType = NetType.NONE;
						break;
					}

					// The APN name is uppercased and matched by substring, so "cmwap" gives "wap"
					// and "ctnet" gives "net". An empty APN leaves apnType at its earlier value.
					String apnName = networkInfo.getExtraInfo();
					if (!TextUtils.isEmpty(apnName)) {
						String apnNameTmp = apnName.toUpperCase();
						if ((apnNameTmp.indexOf("CMWAP") != -1)
								|| (apnNameTmp.indexOf("UNIWAP") != -1)
								|| (apnNameTmp.indexOf("3GWAP") != -1)
								|| (apnNameTmp.indexOf("CTWAP") != -1)) {
							NetworkStatusHelper.apnType = "wap";
						} else if ((apnNameTmp.indexOf("CMNET") != -1)
								|| (apnNameTmp.indexOf("UNINET") != -1)
								|| (apnNameTmp.indexOf("3GNET") != -1)
								|| (apnNameTmp.indexOf("CTNET") != -1)) {
							NetworkStatusHelper.apnType = "net";
						} else {
							NetworkStatusHelper.apnType = "other";
						}
					}
				} else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					NetworkStatusHelper.networkType = NetType.WIFI;
				}

				// Each notification is guarded on its own, so a failure in SpdyEngine does not
				// skip the facade or end the task.
				try {
					SpdyEngine.onNetworkTypeChanged(NetworkStatusHelper.networkType);
				} catch (Throwable e) {
				}

				try {
					NetworkStatusFacade.notifyStatusChanged(NetworkStatusHelper.networkType);
				} catch (Throwable e) {
				}

			} else {
				// With no or unavailable network, only the facade is told; SpdyEngine is not
				// notified on this path.
				NetworkStatusHelper.networkType = NetType.NO;
				TBSdkLog.i("ANet.NetworkStatusHelper", "NO NETWORK");
				NetworkStatusFacade.notifyStatusChanged(NetworkStatusHelper.networkType);
			}
		}
		return null;
	}

	@Override
	protected final Void doInBackground(Object[] params) {
		return detectNetwork();
	}
}
