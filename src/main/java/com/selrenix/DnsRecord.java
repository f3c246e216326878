/*
 * Immutable value for one resolved address: IP, port, an alternate port sport, an expiry value and
 * a spdy flag. HostCache keeps lists of these per host and reads the first one.
 */
package com.selrenix;

public final class DnsRecord
{
    private String ip = null;
    private boolean spdy = false;
    private int port = 0;
    private long expireTime = 0;
    private int sport = 0;
	
	public DnsRecord()
	{
	    this.ip = null;
	    this.port = 0;
	    this.expireTime = 0;
	    this.sport = 0;
	}
    /**
     * Leaves sport at 0 and spdy false.
     */
    public DnsRecord(String ip, int port, long expireTime)
    {
        this.ip = ip;
        this.port = port;
        this.expireTime = expireTime;
    }

    public DnsRecord(String ip, int port,int sport, long expireTime,boolean spdy)
    {
        this.ip = ip;
        this.port = port;
        this.expireTime = expireTime;
        this.sport = sport;
        this.spdy = spdy;
    }
    
    public final String getIp()
    {
        return this.ip;
    }
    
    public final int getPort() {
        return port;
    }
    
    public final long getExpireTime() {
        return expireTime;
    }
    
    public final int getSport() {
        return sport;
    }
    public final boolean isSpdy()
	{
		return spdy;
	}
    @Override
    public final String toString() {
        return (ip + " port " + String.valueOf(this.port) + " sport " + String.valueOf(this.sport) + " ttl " + String.valueOf(this.expireTime)
                +" spdy " +this.spdy);
    }
}
