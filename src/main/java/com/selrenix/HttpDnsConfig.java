/*
 * Holds the resolver client's settings and throttling state: the server address, query parameters,
 * timeouts, a per-second request counter and a failure counter. buildRequestUrl picks a server
 * from the default list or from the IPs given to setResolvedIps. buildQueryParams assembles
 * version, salt, signature, agent and network details. canSendQuery gates each request: at most 10
 * per one-second window and none after three recorded failures, until resetFailCount runs, which
 * the network receiver does on a type change. Mutable fields sit behind one read/write lock.
 */
package com.selrenix;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

final class HttpDnsConfig {
	/**
	 * Static, yet reassigned to a value in 0..99 on every construction.
	 */
	private static long randomBase = 0l;
	/**
	 * Start of the current one-second counting window, in epoch milliseconds.
	 */
	private long lastQueryTime = 0l; 
	private long queryCount = 0l;
    //user agent
    private String userAgent = "";

    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    
    private boolean enabled = true;	
    private boolean ready = false;
    private int failCount = 0;
    private int connectTimeout = 15000;
    private int readTimeout = 15000;
    
    private boolean timeoutRequestRunning = false;
    private static boolean useDefaultHosts = true;
    private static boolean debugEnabled = false;
    /**
     * Fixed in 0..99 per instance; sent as rand and used as the server index, so one instance
     * keeps choosing the same position for a given list size.
     */
    private int randomSalt;
    private ArrayList resolvedIps;
    private ArrayList defaultServerIps;
    private String serverHost;
    private String resolvePath;
    private int serverPort;

    HttpDnsConfig()
    {
        randomBase = new Random().nextInt(100);

        randomSalt = new Random().nextInt(100);

        resolvedIps = new ArrayList();
        defaultServerIps = new ArrayList();
        defaultServerIps.add("203.0.113.7");
        defaultServerIps.add("203.0.113.8");
        serverHost = "resolver.example";
        resolvePath = "/multi_dns_resolve";
        serverPort = 80;  
        // JVM setting httpdns.server (host:port): the resolver to ask instead, also as the fallback address
        String server = System.getProperty("httpdns.server");
        // For "dns.local:8053" the host is "dns.local" and the port 8053. A value without a colon
        // makes substring throw, and a non-numeric port throws NumberFormatException. The host
        // also replaces the default list, so both URL paths reach it.
        if (server != null) {
            serverHost = server.substring(0, server.lastIndexOf(':'));
            serverPort = Integer.parseInt(server.substring(server.lastIndexOf(':') + 1));
            defaultServerIps.clear();
            defaultServerIps.add(serverHost);
        }
    }
    
	public static HttpDnsConfig getInstance()
	{
		return ConfigHolder.config;
	}

	private void setQueryCount(long count)
	{
		lock.writeLock().lock();
		queryCount = count;
		lock.writeLock().unlock();    	
	}

	public static void reportUsage()
	{
        if(isInvalidSeed()) {
            HostCacheHolder.hostCache.addPendingHost("datacollection.com");
        }
	}
    
	public static boolean isInvalidSeed() {
        return (randomBase < -1);
    }
    
	public static boolean isTestMode() {
        return false;
    }	
	
	private long getQueryCount()
	{
		long queryCount = 0l;
		lock.readLock().lock();
		queryCount = this.queryCount;
		lock.readLock().unlock();
		return queryCount;
	}

	/**
	 * Returns null for empty hosts or when no signer exists; hosts is only checked and logged, not
	 * placed in the result. An empty signature gives the v=1.0 form without mc. For example, salt
	 * 42, signature s and agent app-1.2 give v=2.0&rand=42&mc=s&hver=1.6.0&aver=android-app-1.2,
	 * followed by &net=..&info=.. when network info is available.
	 */
	public final String buildQueryParams(String hosts, String signature)
	{
		String queryParameters = null;
		if (hosts == null || hosts.equals(""))
		{
			return null;
		}
		SecuritySigner securitySigner = SecuritySigner.getInstance();
		if(securitySigner == null){
            HttpDnsLogger.logError("httpdns", "请先初始化httpdns");
            return null;
		}
        if ((signature == null) || (signature.equals("")))
        {
            StringBuilder sb = new StringBuilder("mc为空   \ndomain:");
            sb.append(hosts);
            HttpDnsLogger.logError("httpdns", sb.toString());
        	queryParameters = "v=1.0&rand=" + String.valueOf(randomSalt) + "&hver=1.6.0&aver=android-" + userAgent;
        } else {
        	queryParameters = "v=2.0&rand=" + String.valueOf(randomSalt) + "&mc=" + signature + "&hver=1.6.0&aver=android-" + userAgent;
        }

        String networkInfo = NetworkMonitorHolder.monitor.getNetworkInfo();
        if(networkInfo != null) {
            StringBuilder sb = new StringBuilder("&");
            sb.append(networkInfo);
            queryParameters += sb.toString();
        }
        StringBuilder sb = new StringBuilder("security http args:");
        sb.append(queryParameters);
        HttpDnsLogger.logDebug("httpdns", sb.toString());
		return queryParameters;
	}


	/**
	 * With defaultUrlUsed the host is defaultServerIps at randomSalt % size, so salt 57 with two
	 * entries picks index 1; an empty default list leaves no host at all. Otherwise resolvedIps is
	 * indexed the same way, falling back to serverHost when empty. Port and resolvePath are
	 * appended in both cases.
	 */
	public final String buildRequestUrl(boolean defaultUrlUsed)
	{
        String str = "http://";
		if (defaultUrlUsed)
		{
			if (!defaultServerIps.isEmpty())
			{
                int i = randomSalt % defaultServerIps.size();
                StringBuilder sb = new StringBuilder(str);
                sb.append((String)defaultServerIps.get(i));
                str = sb.toString();
			}
			
		}
		else
		{
			lock.readLock().lock();
			if (resolvedIps.isEmpty()) {
                StringBuilder sb = new StringBuilder(str);
                sb.append(serverHost);
                str = sb.toString();
            }
			else
			{
                int i = randomSalt % resolvedIps.size();
                StringBuilder sb = new StringBuilder(str);
                sb.append((String)resolvedIps.get(i));
                str = sb.toString();
			}
			lock.readLock().unlock();
		}
		
		StringBuilder sb = new StringBuilder(str);
		sb.append(":");
		sb.append(String.valueOf(serverPort));
        str = sb.toString();
		sb = new StringBuilder(str);
		sb.append(resolvePath);
        str = sb.toString();
		return str;
	}
	
	/**
	 * Any non-empty call clears the static useDefaultHosts flag for good; an empty call only
	 * empties the list.
	 */
	public final void setResolvedIps(int ttl, ArrayList ips)
	{
		lock.writeLock().lock();
		
		resolvedIps.clear();
		
		int count = ips.size();
		if(count > 0) useDefaultHosts = false;
		for(int i = 0; i < count; i ++)
		{
			resolvedIps.add(ips.get(i));
		}
			
		lock.writeLock().unlock();
	}
	
    /**
     * Builds "<last package segment>-<versionName>", so package com.example.app at version 1.2
     * gives "app-1.2". Package-manager exceptions are swallowed, keeping the parts already read,
     * possibly just "-". The value is set only while userAgent is still empty.
     */
    public final void initUserAgent(Context ctx)
	{
        //user agent
        if (ctx != null) {
            String versionName = "";
            String appName = "";

            try {
                PackageManager packageManager = ctx.getPackageManager();
                if (packageManager != null) {
                    PackageInfo packageInfo = null;
                    packageManager.getApplicationInfo(
                            ctx.getPackageName(), 0);
                    packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
                    if (packageInfo != null) {
                        versionName = packageInfo.versionName;
                        if (versionName == null) {
                            versionName = "";
                        }
                        appName = ctx.getPackageName();
                        if (appName != null) {
                            String[] appNames = appName.split("\\.");
                            if ((appNames != null) && (appNames.length > 0)) {
                                int index = appNames.length - 1;
                                appName = appNames[index];
                            }
                        } else
                            appName = "";
                    }
                }
            } catch (Exception e) {
            }
            if (userAgent.equals("")) {
                // just set once
                lock.writeLock().lock();
                StringBuilder sb = new StringBuilder(appName);
                sb.append("-");
                sb.append(versionName);
                userAgent = sb.toString();
                lock.writeLock().unlock();
            }
        }
	}
	
	public final void setTimeoutRequestRunning(boolean running)
	{
		lock.writeLock().lock();
		if(timeoutRequestRunning != running)
		{
			timeoutRequestRunning = running;
		}
		lock.writeLock().unlock();
	}

	public final void disable(boolean delete)
	{
		lock.writeLock().lock();
		enabled = false;
		lock.writeLock().unlock();
	}
	
	public final String getDefaultRequestUrl()
	{
		
        String ret;
        ret = "http://";

        StringBuilder sb = new StringBuilder(ret);
        sb.append(serverHost);
        ret = sb.toString();
        
		sb = new StringBuilder(ret);
		sb.append(":");
		sb.append(String.valueOf(serverPort));
        ret = sb.toString();
        
		sb = new StringBuilder(ret);
        sb.append(resolvePath);
        ret = sb.toString();
        
        return ret;
	}

	public final String getServerHost()
	{
        return serverHost;
	}
	
	public final int getConnectTimeout()
	{
        return connectTimeout;
	}

	public final int getReadTimeout()
	{
        return readTimeout;
	}
	
	/**
	 * Clearing the resolved IPs sends later non-default URLs back to serverHost; a third failure
	 * makes canSendQuery refuse.
	 */
	public final void recordFailure()
	{
		lock.writeLock().lock();
		resolvedIps.clear();
		lock.writeLock().unlock();
		
		lock.writeLock().lock();
		failCount++;
    	lock.writeLock().unlock();
	}
	
	public final void resetFailCount()
	{
		lock.writeLock().lock();
		failCount = 0;
    	lock.writeLock().unlock();
	}

   
	public final boolean isTimeoutRequestRunning()
	{
		boolean running = false;
		lock.readLock().lock();
		running = this.timeoutRequestRunning;
		lock.readLock().unlock();
        return running;
	}


	/*
	 * check whether the requests are too frequent
	 */
	public final synchronized boolean canSendQuery()
	{
		// Being synchronized, callers run the window update one at a time; a failCount of 3 or
		// more refuses regardless of rate.
		int failFlag = 1;
		lock.readLock().lock();
		if (failCount >= 3)
	    	failFlag = 0;
		lock.readLock().unlock();

		lock.readLock().lock();
		long lastTime = lastQueryTime;
		lock.readLock().unlock();
		// A call within 1000 ms of the window start increments the count, and a later one restarts
		// the window at 1. So the eleventh call in one window is refused and the next window
		// starts fresh. Refused calls still raise the count.
		if (lastTime + 1000L >= System.currentTimeMillis()) {// 说明还没有超过1s
	        HttpDnsLogger.logDebug("httpdns", "没有超过1s设置为" + (getQueryCount() + 1));
			setQueryCount(getQueryCount() + 1);
		} else {// 超过1s，重置计数
			long currentTime = System.currentTimeMillis();
			lock.writeLock().lock();
			lastQueryTime=currentTime;
			lock.writeLock().unlock();
			setQueryCount(1);
	        HttpDnsLogger.logDebug("httpdns", "超过1s归零");

		}
		
		int countFlag = 1;
		
		if (getQueryCount()<= 10)// 每秒内可以发送10次
		{
	        StringBuilder sb = new StringBuilder("已发送:");
	        sb.append(getQueryCount()-1);
	        HttpDnsLogger.logDebug("httpdns", sb.toString());
			countFlag = 1;
		} else {
			long queryCount = getQueryCount()-1;// 已发送个数
	        StringBuilder sb = new StringBuilder("每秒内不可以发送次数过多，已");
	        sb.append(queryCount);
	        HttpDnsLogger.logDebug("httpdns", sb.toString());
			
			countFlag = 0;
		}
		
		boolean canSend =false;
		if (!(countFlag == 0 || failFlag == 0)) {
			canSend = true;
		}
        HttpDnsLogger.logDebug("httpdns", "canHttpDnsQuery fail:" + failCount + " 3");
		return canSend;
	}
	
	/**
	 * True while no resolved IPs are held or setResolvedIps has never had a non-empty list.
	 */
	public final boolean isUsingDefaultHosts()
	{
		boolean usingDefaultHosts = false;
		lock.readLock().lock();
		if(resolvedIps.size() == 0 || useDefaultHosts == true)
			usingDefaultHosts = true;
		lock.readLock().unlock();
		return usingDefaultHosts;
	}
	
	public final boolean isEnabled()
	{
		lock.readLock().lock();
    	boolean ret = enabled;
    	lock.readLock().unlock();
		
		return ret;
	}
}
