/*
 * Holds offline MtopProxy requests as Java-serialized OfflineRequest objects in a file-backed
 * OfflineRequestCache, with an in-memory FIFO of their keys of the form "userId&id" capped at
 * MAX_COUNT. addRequest writes the cache entry first and then queues its key. getRequest polls
 * keys, discards those not starting with the current user id, deserializes the request and deletes
 * its entry. userStatusChanged, which the constructor also runs, resolves the user id and rebuilds
 * the key queue and next id from the stored keys.
 */
package mtopsdk.mtop.offline;

import anetwork.network.offline.OfflineRequestCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import mtopsdk.common.util.StringUtils;
import mtopsdk.common.util.TBSdkLog;
import mtopsdk.mtop.MtopProxy;
import mtopsdk.mtop.global.SDKConfig;
import mtopsdk.xstate.NetStateUtil;

/**
 * Offline request queue.
 */
class OfflineRequestQueue {

	private static final String TAG = "mtopsdk.OfflineRequestQueue";
	/**
	 * Caps the queue; addRequest refuses new requests once the size reaches this, and it is also
	 * the LinkedBlockingQueue capacity.
	 */
	private static final int    MAX_COUNT = 50;
	private static final String anonymousUser = "anonymous";
	/**
	 * Next numeric key suffix; initQueueFromCache sets it to the highest stored id plus one, e.g.
	 * stored ids 3 and 7 give 8.
	 */
	private int requestId = -1;
	private BlockingQueue queue = new LinkedBlockingQueue(MAX_COUNT);
	private OfflineRequestCache cache = new OfflineRequestCache(SDKConfig.getInstance().getGlobalContext(), SDKConfig.getInstance().getGlobalSaveFileRootDir());
	private String userId;

	public OfflineRequestQueue() {
		userStatusChanged();
	}

	/**
	 * Returns null for a blank key, a missing entry, or any exception while reading or casting the
	 * object.
	 */
	private OfflineRequest getCachedRequest(String cacheKey) {
		ObjectInputStream objectInputStream = null;
		OfflineRequest offlineRequest = null;
		if(StringUtils.isBlank(cacheKey)) {
			return null;
		}
		try {
			byte[] bytes = cache.get(cacheKey);
			if(bytes == null){
				if (TBSdkLog.isPrintLog()) {
					TBSdkLog.e(TAG, "[get] cached offline request is null; cacheKey=" + cacheKey);
				}
				return null;
			}

			objectInputStream = new ObjectInputStream(new ByteArrayInputStream(bytes));
			offlineRequest = (OfflineRequest) objectInputStream.readObject();
		} catch (Exception e) {
			TBSdkLog.e(TAG, "[get] cached offline request from CacheStore failed." + "---" + e.toString());
		}finally{
			// close
			if(objectInputStream != null){
				try {
					objectInputStream.close();
				} catch (IOException e) {}
			}
		}
		return offlineRequest;
	}

	/**
	 * Parses the id from a key of the current user, e.g. "anonymous&12" gives 12 when userId is
	 * "anonymous"; "bob&12", "a&b&1" or "anonymous&x" give -1.
	 */
	private int getRequestId(String cacheKey) {
		String[] keys = cacheKey.split("&");
		if (keys.length != 2 || !keys[0].equals(userId)) {
			return -1;
		}
		try {
			return Integer.parseInt(keys[1]);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Rebuilds the in-memory queue from persisted keys of the current user, in ascending id order,
	 * which the TreeMap provides. Keys that give a negative id (other users', malformed) are dropped.
	 */
	private void initQueueFromCache() {
		queue.clear();
		String[] keys = cache.getAllKey();
		if (keys == null || keys.length == 0) {
			requestId = 0;
		} else {
			TreeMap queueMap = new TreeMap();
			for (int i = 0; i < keys.length; i++) {
				int retryId = getRequestId(keys[i]);
				if (retryId < 0) {
					continue;
				}
				queueMap.put(retryId, keys[i]);
			}
			Iterator iterator = queueMap.keySet().iterator();
			while (iterator.hasNext()) {
				Object obj = iterator.next();
				queue.add(queueMap.get(obj));
			}
			if(!queueMap.isEmpty()){
				requestId = (Integer)(queueMap.lastKey())+1;
			}
			TBSdkLog.d(TAG, "[initQueueFromCache] Queue size:" + queue.size() + " requestId:" + requestId);
		}
	}

	/**
	 * Result is cache.put's return value, or false if serialization throws an IOException.
	 */
	private boolean putCachedRequest(OfflineRequest offlineRequest, String cacheKey) {
		ObjectOutputStream objectOutputStream = null;
		boolean result = false;
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
			objectOutputStream.writeObject(offlineRequest);
			byte[] bytes = byteArrayOutputStream.toByteArray();
			result = cache.put(cacheKey, bytes);
		} catch (IOException e) {
			TBSdkLog.e(TAG, "[put] offline request to cache store failed --" + e.toString());
		}finally {
			// close
			if(objectOutputStream != null){
				try {
					objectOutputStream.close();
				} catch (IOException e2) {
				}
			}
		}
		return result;
	}

	public boolean addRequest(MtopProxy mtopProxy) {
		boolean result = false;
		if(mtopProxy == null){
			return result;
		}
		// Locks so that building a key from requestId and incrementing it cannot interleave with
		// another add or with userStatusChanged.
		synchronized (this) {
			if (queue.size() >= MAX_COUNT){
				TBSdkLog.d(TAG, "[addRequest] Queue size exceed limit.");
			} else {
				// queue和cache cacheStore是一一对应
				String cacheKey = String.format("%s&%d", userId, requestId);
				if (putCachedRequest(new OfflineRequest(mtopProxy), cacheKey)) {
					// 只有成功持久化到cache后，才在内存的队列中添加key
					queue.add(cacheKey);
					// Incremented only after a successful put, so a failed write reuses the same
					// id next time.
					requestId++;
					result = true;
				}
				TBSdkLog.d(TAG, "[addRequest] result:" + result + " cache key:" + cacheKey + " Queue size:" + queue.size());
			}
		}
		return result;
	}

	public MtopProxy getRequest() {
		String cacheKey = null;
		while(true) {
			// poll does not block and returns null once the queue is empty, which ends the loop.
			cacheKey = (String) queue.poll();
			if(cacheKey == null){
				return null;
			}
			// This is a prefix test, so a key whose user part only starts with userId also passes.
			if(cacheKey.startsWith(userId))
				break;
		}
		TBSdkLog.d(TAG, "[getRequest] Cache key:" + cacheKey + " Queue size:" + queue.size());
		OfflineRequest offlineRequest = getCachedRequest(cacheKey);
		if (offlineRequest == null) {
			// Missing or unreadable: its entry is dropped and the next key is tried.
			cache.remove(cacheKey);
			return getRequest();
		}
		MtopProxy mtopProxy = offlineRequest.getMtopProxy();
		// Removing the entry after reading it keeps the request from being rebuilt into the queue
		// by a later initQueueFromCache.
		cache.remove(cacheKey);
		return mtopProxy;
	}

	public boolean isEmpty() {
		return queue.isEmpty();
	}

	/**
	 * Rebuilds the queue from the cache on every call, even when the user id is unchanged; a blank
	 * id from NetStateUtil maps to "anonymous".
	 */
	public synchronized void userStatusChanged() {
		String userId = NetStateUtil.getUserId();
		if (StringUtils.isBlank(userId)) {
			userId = anonymousUser;
		}
		if (!userId.equals(this.userId)) {
			this.userId = userId;
		}
		initQueueFromCache();
	}

}
