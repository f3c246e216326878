/*
 * Receives response codes and data events for a message channel and parses each data payload as a
 * JSON array. Every object in the array is forwarded as a string to the MsgListeners that
 * MessageListenerCenter holds for the object's "mt" code, and also to those registered under
 * "ALL". A response code of 403, 405 or 500 sets a static flag, after which data events from every
 * instance are dropped.
 */
package anetwork.channel.persistent;

import android.os.RemoteException;
import android.text.TextUtils;

import anetwork.channel.HeaderListener;
import anetwork.channel.MessageData;
import anetwork.channel.ProgressListener;
import anetwork.channel.aidl.MsgListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mtopsdk.common.util.TBSdkLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MessageDispatcher implements HeaderListener, ProgressListener {
	/**
	 * Used as a set: only the keys matter for the blocking check.
	 */
	private static Map codeMap = new HashMap();
	private String logTag = "ANet.MessageDispatcher";
	private static boolean blocked = false;
	static {
		codeMap.put(405, 405);
		codeMap.put(403, 403);
		codeMap.put(500, 500);
	}

	@Override
	public final boolean onResponseCode(int code, Map response, Object messageContext) {
		if (codeMap.containsKey(code)) {
			// The flag is static and nothing in this class clears it, so one blocking code stops
			// dispatch for all later data.
			blocked = true;
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final void onDataReceived(MessageData messageData, Object messageContext) {
		TBSdkLog.d(logTag, "msg event=" + messageData.toString());
		String data = new String(messageData.getData());
		// Empty payloads and messages of type 2 are never parsed.
		if (!TextUtils.isEmpty(data) && messageData.getType() != 2) {
			if (!blocked) {
				handleMessage(data);
			}
		}

	}

	private void handleMessage(String data) {
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(data);
			int jsonSize = jsonArray.length();
			if (jsonSize >= 0) {
				TBSdkLog.d(logTag, "onHandlerMessageSuccess data=" + data);
			}
			if (jsonArray.length() > 0) {
				String cmdCode = null;
				for (int i = 0; i < jsonSize; ++i) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					if (jsonObject != null) {
						try {
							cmdCode = jsonObject.getString("mt");
						} catch (Throwable e) {
							// 取不到 mt 时保留上一次的 cmdCode
						}

						String response = jsonObject.toString();

						try {
							// If the first object has no "mt", cmdCode is null and getListeners
							// returns null, which dispatchToListeners treats as no listeners; the
							// ALL listeners still get the object.
							final ArrayList listeners = MessageListenerCenter.getListeners(cmdCode);
							dispatchToListeners(listeners, response);
							dispatchToListeners(MessageListenerCenter.getListeners("ALL"), response);
						} catch (Throwable e4) {
							continue;
						}
					}
				}
			}
		} catch (JSONException e1) {
			TBSdkLog.e(logTag, "handlerMessage", e1);
		}

	}

	/**
	 * A RemoteException from one listener skips only that listener, and the rest still receive the
	 * message.
	 */
	private static void dispatchToListeners(ArrayList messageListeners, String response) {
		if (messageListeners != null && !messageListeners.isEmpty()) {
			for (int i = 0; i < messageListeners.size(); ++i) {
				try {
					((MsgListener) messageListeners.get(i)).sendMessage(response);
				} catch (RemoteException e) {
					continue;
				}
			}
		}

	}
}
