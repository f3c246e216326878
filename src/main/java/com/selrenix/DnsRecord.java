package com.selrenix;

public final class DnsRecord
{
    private String ip = null;
    private boolean spdy = false;
    private int port = 0;
    private long ttl = 0;
    private int sport = 0;
	
	public DnsRecord()
	{
	    this.ip = null;
	    this.port = 0;
	    this.ttl = 0;
	    this.sport = 0;
	}
    public DnsRecord(String ip, int port, long ttl)
    {
        this.ip = ip;
        this.port = port;
        this.ttl = ttl;
    }

    public DnsRecord(String ip, int port,int sport, long ttl,boolean spdy)
    {
        this.ip = ip;
        this.port = port;
        this.ttl = ttl;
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
    
    public final long getTtl() {
        return ttl;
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
        return (ip + " port " + String.valueOf(this.port) + " sport " + String.valueOf(this.sport) + " ttl " + String.valueOf(this.ttl)
                +" spdy " +this.spdy);
    }
}
