/*
 * Keeps a process-wide map from upper-cased command codes to lists of MsgListener, guarded by
 * locking on the map itself. Adding under "ALL" first removes the listener everywhere, and a
 * listener already under "ALL" is not added to a specific code. getListeners hands out copies,
 * which MessageDispatcher walks without holding the lock.
 */
package anetwork.channel.persistent;

import android.os.RemoteException;

import anetwork.channel.aidl.MsgListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import mtopsdk.common.util.TBSdkLog;

public final class MessageListenerCenter {
	/**
	 * Keys are upper-cased codes and values are ArrayLists of MsgListener; all reads and writes
	 * synchronize on this map.
	 */
	private static HashMap listenerMap = new HashMap();

	/**
	 * The code is upper-cased before lookup, so matching ignores case; a null code yields null.
	 * The list returned is a copy, so a caller walks it while listeners are added or removed.
	 */
	public final static ArrayList getListeners(String cmdCode) {
		if (cmdCode == null) {
			return null;
		} else {
			synchronized (listenerMap) {
				ArrayList list = (ArrayList) listenerMap.get(cmdCode.toUpperCase());
				return list == null ? null : new ArrayList(list);
			}
		}
	}

	public final static void removeListener(MsgListener listener) {
		if (listener != null) {
			synchronized (listenerMap) {
				Set set = listenerMap.keySet();
				Iterator iterator = set.iterator();

				while (true) {
					String key;
					while (true) {
						while (iterator.hasNext()) {
							key = (String) iterator.next();
							ArrayList list = (ArrayList) listenerMap.get(key);
							if (list != null) {
								Iterator iterator1 = list.iterator();

								while (iterator1.hasNext()) {
									MsgListener msgListener;
									try {
										msgListener = (MsgListener) iterator1.next();
										// Each stored listener's addListener is called with the
										// one being removed, and a true result drops the stored
										// entry. A RemoteException leaves that entry in place and
										// moves on to the next one.
										if (msgListener.addListener(listener)) {
											TBSdkLog.e("ANet.RemoteMessageListenerCenter", msgListener + "删除listener:" + listener);
											iterator1.remove();
										}
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							}

							if (list != null) {
								TBSdkLog.i("ANet.RemoteMessageListenerCenter", key + "  前listeners"
										+ list.size());
								TBSdkLog.i("ANet.RemoteMessageListenerCenter", "后listeners" + list.size());
							}

							TBSdkLog.i("ANet.RemoteMessageListenerCenter", "[removeListener]" + listenerMap);
						}

						// Reached once every key has been visited, so the outer loops never
						// repeat.
						return;
					}
				}
			}
		}
	}

	public final static void addListener(MsgListener listener, String cmdCode) {
		if (cmdCode != null && listener != null) {

			cmdCode = cmdCode.toUpperCase();

			ArrayList list;
			// Registering under ALL first clears the listener from every code, including an
			// earlier ALL entry, before it is added back below.
			if ("ALL".equalsIgnoreCase(cmdCode)) {
				removeListener(listener);
			} else {
				synchronized (listenerMap) {
					list = (ArrayList) listenerMap.get("ALL");
					// A listener already under ALL receives every message anyway, so it is not
					// added for a single code.
					if (list != null && list.contains(listener)) {
						return;
					}
				}
			}

			synchronized (listenerMap) {
				list = (ArrayList) listenerMap.get(cmdCode);
				if (list == null) {
					list = new ArrayList();
				}
				if (!list.contains(listener)) {
					list.add(listener);
				}
				// The put is needed because a freshly created list is not yet in the map.
				listenerMap.put(cmdCode, list);
			}

			TBSdkLog.i("ANet.RemoteMessageListenerCenter", "[addListener] listenerMap:" + listenerMap);
		}
	}
}
