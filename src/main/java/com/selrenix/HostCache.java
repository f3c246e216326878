/*
 * Tracks which hostnames still need resolving and which already have addresses, all under one
 * read/write lock. A name enters pendingHosts through addPendingHost(s). It moves to resolvedHosts
 * when cacheHostIps stores its records in ipCache, and drops back to pending once removeIp empties
 * its record list. addFailedHost moves a name into failedHosts, which keeps it from being queued
 * again. spdyHosts collects the IPs whose first stored record carried the spdy flag.
 */
package com.selrenix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class HostCache {
    HostCache() {
    }
    
    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    
    private ArrayList resolvedHosts = new ArrayList();
    
    private ArrayList pendingHosts = new ArrayList();
    
    private Set failedHosts = new HashSet();
    
    private Map ipCache = new HashMap();
    
    private Set spdyHosts = new HashSet();
    
    // at most 50 hosts pending or resolved
    private boolean hasCapacity() {
        // Pending and resolved count together, so 30 resolved plus 19 pending admits one more name
        // and 30 plus 20 admits none; callers hold the write lock while asking.
        return ((this.resolvedHosts.size() + this.pendingHosts.size()) < 50);
    }
    
    /**
     * Returns how many names were queued. Each must fit capacity, not be an IPv4 literal, pass the
     * domain check and be absent from all three lists, so a name repeated in the input counts
     * once. Null, empty or uninitialised input returns 0 without locking.
     */
    public final int addPendingHosts(
            ArrayList hosts) {
        int num = 0;
        String host;
        
        if ((hosts != null) && (!hosts.isEmpty()) && (this.isUninitialized() == false)) {
            this.lock.writeLock().lock();
            
            for (Iterator i = hosts.iterator(); i.hasNext();) {
                host = (String) i.next();
                if (hasCapacity() && (DnsResponseParser.isIpv4(host) == false)
                        && (DnsResponseParser.isValidDomain(host))
                        && (this.failedHosts.contains(host) == false)
                        && (this.pendingHosts.contains(host) == false)
                        && (this.resolvedHosts.contains(host) == false)
                        && (host.equals("") == false)) {
                	this.pendingHosts.add(host);
                    num++;
                } 
            }
            
            this.lock.writeLock().unlock();
        }
        
        return num;
    }
    
    /**
     * An empty list drops the host's addresses but leaves its name in resolvedHosts. A non-empty
     * list replaces the stored one and moves the name from pending to resolved.
     */
    public final void cacheHostIps(String host,
            ArrayList records, int ttl) {
        this.lock.writeLock().lock();
        try {
            if (this.ipCache == null)
                return;
            
            if (records.isEmpty()) {
                // remove a host
                if (this.ipCache.containsKey(host)) {
                	this.ipCache.remove(host);
                    HttpDnsLogger.logDebug("httpdns", "remove host: " + host);
                }
                return;
            }
            
            if ((host == null) || (host.trim().equals(""))) { // add a host
                return;
            }
            
            this.ipCache.put(host, records);
            DnsRecord tmpRecord = (DnsRecord) records.get(0);
            if (tmpRecord != null) {
                HttpDnsLogger.logDebug("httpdns", "add host: " + host + " origin "
                        + tmpRecord.toString());
                if (tmpRecord.isSpdy()) {
                	this.spdyHosts.add(tmpRecord.getIp());
                }
                // Dequeuing first lets the next check add the name to resolved exactly once.
                this.pendingHosts.remove(host);
                if (!this.resolvedHosts.contains(host)
                        && !this.pendingHosts.contains(host)) {
                	this.resolvedHosts.add(host);
                }
            }
            
        } catch (Exception e) {
            // Any exception inside, such as from a null records list, is only logged; the finally
            // block always releases the lock.
            HttpDnsLogger.logDebug("httpdns", "look up origin failed" + e.getMessage());
        }finally {
            this.lock.writeLock().unlock();
        }
        
    }
    
    
    /**
     * True when any of the four host collections is null, which makes addPendingHost(s) refuse to
     * queue.
     */
    public final boolean isUninitialized()
    {
    	boolean uninitalized = false;
    	lock.readLock().lock();
    	uninitalized = resolvedHosts == null
    			|| pendingHosts == null
    			|| failedHosts == null 
    			|| ipCache == null;
    	lock.readLock().unlock();
        return uninitalized;
    }
    
    /**
     *
     * add a host to the list of hosts to be sent to server 
     */
    public final boolean addPendingHost(String host) {
        boolean ret = false;
        
        if ((host != null) && (!isUninitialized()) && (host.equals("") == false)) {
            this.lock.writeLock().lock();
            
            if (hasCapacity() && (DnsResponseParser.isIpv4(host) == false)
                    && (DnsResponseParser.isValidDomain(host))
                    && (this.failedHosts.contains(host) == false)
                    && (this.pendingHosts.contains(host) == false)
                    && (this.resolvedHosts.contains(host) == false)) {
            	this.pendingHosts.add(host);
                ret = true;
            } 
            this.lock.writeLock().unlock();
        }
        
        return ret;
    }

    
    /**
     * 清除缓存中指定的ip
     * @param host 域名
     * @param ip 域名对应的ip
     * @return true:缓存中存在该域名，false:不存在
     */
    public final boolean removeIp(String host,String ip)
    {
    	boolean ret = false;
    	
    	lock.writeLock().lock();
    	
    	if(ipCache.containsKey(host))
    	{
    	    ArrayList ipLists = (ArrayList) ipCache.get(host);
    		if(ipLists != null && ipLists.size() > 0)
    		{
    			DnsRecord dnsRecord = (DnsRecord) ipLists.get(0);
    			if(dnsRecord.getIp().equals(ip))
    			{
    			    ipLists.remove(0);
            		if (ipLists.size() == 0) {
            			ipCache.remove(host);
                        HttpDnsLogger.logDebug("httpdns", "removeHostFromOrigin" + host);
            			resolvedHosts.remove(host);
            			if (!pendingHosts.contains(host)) {
            				pendingHosts.add(host);
            			}
            		}
    			}
    		}
    		ret = true;
    	}
    	
    	lock.writeLock().unlock();

    	return ret;
    }
    
    
    /**
     * 取得待查询的域名
     */
    public final ArrayList getPendingHosts()
    {
       ArrayList hostList = new ArrayList();
       
       lock.readLock().lock();
       if(!pendingHosts.isEmpty()){
    	   for(int i=0;i<pendingHosts.size(); i++){
    		   String domain=(String) pendingHosts.get(i);
    		   if(!domain.equals("")){
    			   hostList.add(pendingHosts.get(i));
    		   }
    	   }
       }

       lock.readLock().unlock();
       if(hostList.isEmpty()){
    	   return null;
       }
       return hostList;

    }
    
    /**
     * 记录无法解析的host，后续将不再解析
     */
    public final void addFailedHost(String host)
    {
    	lock.writeLock().lock();
        
        if (!this.failedHosts.contains(host)) {
            this.failedHosts.add(host);
            HttpDnsLogger.logDebug("httpdns", "removeHostFromQuery, to empty:" + host);
        }
        
        this.pendingHosts.remove(host);
        
    	lock.writeLock().unlock();
    }
    
    /**
     * 获取所有的存在域名到IP映射关系的数据
     */
    public final ArrayList getResolvedHosts()
    {
        ArrayList hostList = new ArrayList();
        lock.readLock().lock();
       if(!resolvedHosts.isEmpty()){
    	   for(int i=0;i<resolvedHosts.size(); i++){
    		   String domain=(String) resolvedHosts.get(i);
    		   if(!domain.equals("")){
                    hostList.add(resolvedHosts.get(i));  
    		   }
    	   }
       }
    	lock.readLock().unlock();
    	if(hostList.isEmpty()){
    		return null;
    	}
        return hostList;
    }
    
    
    /**
     * Takes an IP, not a hostname, matching what cacheHostIps stores.
     */
    public final boolean isSpdyHost(String ip) {
    	lock.readLock().lock();
    	boolean spdyFlag = spdyHosts.contains(ip);
    	lock.readLock().unlock();
        return spdyFlag;
    }
    
    public final int getPendingCount() {
        int num = 0;
        lock.readLock().lock();
        num = this.pendingHosts.size();
        lock.readLock().unlock();
        return num;
    }
    
    /**
     * Null for an unknown domain; stored lists are never empty, because empty input is not stored
     * and removeIp drops a host whose list empties.
     */
    public final DnsRecord getFirstRecord(String domain) {
        ArrayList records = null;
        DnsRecord tmpRecord = null;
        lock.readLock().lock();
        if (ipCache != null) {
            records = (ArrayList) ipCache.get(domain);
            if (records != null) {
                tmpRecord = (DnsRecord) records.get(0);
            } 
        } 
        
        lock.readLock().unlock();
        return tmpRecord;
    }
}
