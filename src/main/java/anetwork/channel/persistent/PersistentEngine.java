/*
 * Keeps long-lived SPDY main-stream sessions per host:port in two static maps. recordsByKey holds
 * each key's config, listener and current session, and resultsBySession links a live session to
 * its heartbeat object. addTask must register a config before createSession can open a stream for
 * that key; createSession then stores the new session and heartbeat in both maps. scheduleRetry
 * drops a failed session from both maps and schedules a RetryTask after a random delay. Lookups by
 * URL resolve only for one fixed host string, and then use the first well-formed key in
 * recordsByKey.
 */
package anetwork.channel.persistent;

import android.text.TextUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import mtopsdk.common.util.TBSdkLog;

import org.android.spdy.SpdySession;

import anetwork.channel.aidl.NetworkListener;
import anetwork.channel.aidl.PersistentRetryHandler;
import anetwork.channel.aidl.proxy.ParcelableNetworkListenerWrapper;
import anetwork.channel.config.RequestConfig;
import anetwork.channel.storage.LocalStorage;
import anetwork.channel.delay.DelayTask;
import anetwork.channel.delay.DelayTaskMgr;

/**
 * MainStream管理类. 支持多Host的Session链接保持
 *    
 */
public final class PersistentEngine {
	
	/**
     * Host+Port -> PersistentEntry
     * 所有MainStream Request数据
     */
    private static final HashMap recordsByKey    = new HashMap();
    
    /**
     * SpdySession -> PersistentHeartBeat
     * 维护所有活接SessionResult
     */
    private static final HashMap resultsBySession = new HashMap();

    /**
     * 获取Host的session
     */
    public static synchronized SpdySession getSessionForHost(String url) {
        // Runs under the class lock, the same lock createSession holds, so lookup and creation are
        // serialised.
        ConnectionKey hostPort = parseHostKey(url);
        return hostPort == null ? null : createSession(hostPort.ip, hostPort.port);
    }

    /**
     * 记录所有长链请求,处理重建Session的Retry请求
     */
    public static void addTask(RequestConfig config) {
        TBSdkLog.i("ANet.PersistentEngine", "[addTask]");
        // The key is host:port from the config's original URL. A URL without an explicit port
        // gives an empty port string and so a null key, and nothing is stored.
        String key = buildKey(config.getHost(), config.getPortString());
        if(!TextUtils.isEmpty(key)) {
            PersistentEntry record;
            synchronized (recordsByKey) {
                // A new key gets this config and a fresh listener. For a known key, the stored
                // config, listener and session are kept, and only the ParcelableRequest inside the
                // stored config is swapped.
                if (recordsByKey.get(key) == null) {
                    record = new PersistentEntry();
                    record.request = config;
                    record.listener = new ParcelableNetworkListenerWrapper(new MessageDispatcher(), null, null);
                } else {
                    record = (PersistentEntry)recordsByKey.get(key);
                    record.request.setRequest(config.getRequest());
                    TBSdkLog.i("ANet.PersistentEngine", "current heartbeat:" + record.request.getHeartbeatInterval());
                }
                recordsByKey.put(key, record);
            }
        } else {
            TBSdkLog.i("ANet.PersistentEngine", "key is empty");
        }
    }

    /**
     * 1.长链某个Host上的自己挂了,安排重试
     * @param host
     * @param port
     */
    public static void scheduleRetry(String host, String port) {
        if(!TextUtils.isEmpty(buildKey(host, port))) {
            // The session is removed from resultsBySession and cleared in its record before the
            // retry is queued, so getMainStreamSession returns null until a new stream is made.
            SpdySession tmpSession = getMainStreamSession(host, port);
            if (tmpSession != null) {
                synchronized (resultsBySession) {
                    resultsBySession.remove(tmpSession);
                }
            }
            synchronized (recordsByKey) {
                PersistentEntry record = (PersistentEntry)recordsByKey.get(buildKey(host, port));
                if (record != null) {
                    record.session = null;
                }
            }
            DelayTask newTask = new DelayTask(new RetryTask(host, port));
            // Whole seconds from 0 to 29: a Math.random value of 0.42 gives 12, so 12000 ms.
            long delay = ((int)(Math.random() * 30)) * 1000;
            //随机0~30s之间   		
            DelayTaskMgr.schedule(newTask, delay);
            TBSdkLog.i("ANet.PersistentEngine", "延时多少毫秒:" + delay);
        }
    }

	/**
	 * 1.重连心跳
	 * @param tmpSession
	 */
	public static void restartHeartBeat( SpdySession tmpSession ){
		// Looks up the heartbeat for the session; an unknown session only logs.
		PersistentHeartBeat result = null;
		synchronized (resultsBySession) {
			result = (PersistentHeartBeat) resultsBySession.get(tmpSession);
		}
		if (result != null) {
			result.restartHeartBeat();
		} else {
			TBSdkLog.i("ANet.PersistentEngine", "cannot found main stream callback");
		}
	}
    
    /**
     * 获取已有Session链接
     */
    public static SpdySession getExistingSession(String url) {
        ConnectionKey hostPort = parseHostKey(url);
        return hostPort == null ? null : getMainStreamSession(hostPort.ip, hostPort.port);
    }

    /**
     * 重新创建Host+Port的MainStream
     */
    static void retry(String host, String port) {
        // Goes through createSession, so the background, retry-cap and listener checks all apply.
        TBSdkLog.i("ANet.PersistentEngine", "try to retry()");
        createSession(host, port);
    }
    
    /**
     * 根据Host获取ParcelableListener
     */
    private static NetworkListener getListener(String key) {
        synchronized (recordsByKey) {
            if (!TextUtils.isEmpty(key) && recordsByKey.containsKey(key)) {
                PersistentEntry record = (PersistentEntry)recordsByKey.get(key);
                if (record != null) {
                    return record.listener;
                }
            }
            return null;
        }
    }
    
    /**
     * 按Host+Port创建一个session
     * @param host
     * @param port
     * @return
     */
    static synchronized SpdySession createSession(String host, String port) {
        SpdySession spdySession = null;
        // Nothing is created while mtopsdk.xstate.XState.isAppBackground() is true; null is returned.
        if(mtopsdk.xstate.XState.isAppBackground()) {
	        TBSdkLog.i("ANet.PersistentEngine", "app is background ,not need create MainStream");
        } else {
	        TBSdkLog.i("ANet.PersistentEngine", "app is foreground,create MainStream");
	        String key = buildKey(host, port);
	        if(!TextUtils.isEmpty(key)) {
	            //根据Host获得请求配置
	            RequestConfig config = getRequestByKey(key);
	            if(config == null) {
	                TBSdkLog.i("ANet.PersistentEngine", "Not found persistent request ip:prot=" + key);
	            } else {
		            // Locking the config serialises work on one host:port. Lock order here is
		            // class, then config, then the heartbeat object, then recordsByKey or
		            // resultsBySession.
		            synchronized (config) {
				        //查找此主机Session
				        spdySession = getMainStreamSession(host, port);
				        if(spdySession != null) {
				            TBSdkLog.d("ANet.PersistentEngine", "Persistent Link has Created, Return");
				        } else{
				            // Once retries are used up, creation stays blocked until more than 24
				            // h (86400000 ms) have passed since the last stored attempt, after
				            // which the count restarts at 0. Math.abs also treats a stored time in
				            // the future as elapsed time.
				            if (!config.hasRetriesLeft()) {
				                long lastTried = Math.abs(System.currentTimeMillis() - LocalStorage.getLong("LAST_PERSISTENT_DATE"));
				                if(lastTried > 24 * 60 * 60 * 1000) {
				                    //超过一天,重置数据
				                    config.resetRetryCount();
				                } else {
				                    TBSdkLog.i("ANet.PersistentEngine", "main stream has created more than max times");
				                    return spdySession;
				                }
				            }
				            // When a retry policy exists, its name becomes the new URL, and setUrl
				            // re-runs DNS rewriting. An empty name or a malformed URL stops
				            // creation and returns null.
				            PersistentRetryHandler retryPolicy = config.getRetryPolicy();
				            if(retryPolicy != null){
				                try{
				                    String retryUrl = retryPolicy.getName();
				                    if(!TextUtils.isEmpty(retryUrl)){
				                        config.setUrl(new URL(retryUrl));
				                    } else{
				                        TBSdkLog.i("ANet.PersistentEngine", "retry url is null or blank");
				                        return spdySession;
				                    }
				                } catch(Exception ex){
				                    TBSdkLog.e("ANet.PersistentEngine", "getRetry error", ex);
				                    return spdySession;
				                }
				            }
				            NetworkListener listener = getListener(key);
				            if (listener == null) {
				                TBSdkLog.i("ANet.PersistentEngine", "main stream's listener is null,return");
				                return spdySession;
				            }
				            long start = System.currentTimeMillis();
				            // Starting the persistent request opens the stream. The returned
				            // heartbeat's session is recorded only if the request is neither
				            // cancelled nor finished.
				            PersistentRequest task = new PersistentRequest(config, null, null, listener);
				            PersistentHeartBeat tmpResult = task.createAndStart();
				            spdySession = tmpResult.getSession();
				            if (tmpResult != null) {
				                synchronized (tmpResult) {
				                    if (tmpResult.isCancelled()
				                            || tmpResult.isDone()) {
				                        TBSdkLog.i("ANet.PersistentEngine", "persistener request has finished or be canceled");
				                    } else {
				                        synchronized (recordsByKey) {
				                            PersistentEntry record = (PersistentEntry)recordsByKey.get(buildKey(host, port));
				                            if (record != null) {
				                                record.session = spdySession;
				                            }
				                        }
				            
				                        synchronized (resultsBySession) {
				                            if (spdySession != null) {
				                                resultsBySession.put(spdySession, tmpResult);
				                            }
				                        }
				                    }
				                }
				            }
				            // Every attempt that gets this far, whether recorded or not, stores
				            // its time and uses up one retry.
				            LocalStorage.putLong("LAST_PERSISTENT_DATE", System.currentTimeMillis());
				            config.setRetryCount(config.getRetryCount() + 1);
				            TBSdkLog.i("ANet.PersistentEngine", "retry time:" + config.getRetryCount() + " consume:" + (System.currentTimeMillis() - start));
				        }
			        }
	            }
	        }
        }
        
        return spdySession;
    }
    
    /**
     * 根据Host找对应Record的请求参数config配置
     * @param key
     * @return
     */
    private static RequestConfig getRequestByKey(String key) {
        synchronized (recordsByKey) {
            if (!TextUtils.isEmpty(key) && recordsByKey.containsKey(key)) {
                return ((PersistentEntry)recordsByKey.get(key)).request;
            }
            return null;
        }
    }
    
    /**
     * 根据Host+Port查找对应Record的MainSession
     * @param host
     * @param port
     * @return
     */
    private static SpdySession getMainStreamSession(String host, String port) {
        synchronized (recordsByKey) {
            PersistentEntry record = (PersistentEntry)recordsByKey.get(buildKey(host, port));
            SpdySession session =  record != null ? record.session : null;
            TBSdkLog.i("ANet.PersistentEngine", "[getMainStreamSession] session:" + session);
            return session;
        }
    }
    
    /**
     * 找出服务端的host:port
     * @param key
     * @return
     */
    private static ConnectionKey parseHostKey(String key) {
        ConnectionKey result = null;
        // Only the one fixed host string resolves; any other input gives null. HashMap order is
        // unspecified, so with several keys any well-formed one may be chosen.
        if (!TextUtils.isEmpty(key) && "api.m.example".equalsIgnoreCase(key)) {
            result = new ConnectionKey();
            String[] kv;
            // Under the map's lock, as addTask puts under it.
            synchronized (recordsByKey) {
                if (recordsByKey.size() > 0) {
                    for (Iterator it = recordsByKey.keySet().iterator(); it.hasNext();) {
                        String s = (String) it.next();
                        if(!TextUtils.isEmpty(s)){
                            kv = s.split(":");
                            // A key split on ':' must give exactly two parts; a host that itself
                            // contains ':' fails this check and is skipped.
                            if(kv == null || kv.length != 2){
                                TBSdkLog.i("ANet.PersistentEngine", "kv == null or lenght !=2");
                            }else{
                                result.ip = kv[0];
                                result.port = kv[1];
                                break;
                            }
                        } else{
                            TBSdkLog.i(s, "persister config key is empty");
                        }
                    }
                }
            }
        }
        return result;
    }

    private static String buildKey(String host, String port) {
        // Returns null when either part is empty. A null port becomes the text null, which is not
        // empty.
        return TextUtils.isEmpty(host) || TextUtils.isEmpty("" + port) ? null : host + ":" + port;
    }
}
