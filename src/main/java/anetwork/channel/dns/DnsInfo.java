package anetwork.channel.dns;

/**
 * dns信息。
 *
 */
public final class DnsInfo {
    /**
     * 原始ip
     */
    public String ip;
    /**
     * http端口，一般是80
     */
    public int httpPort = 80;
    /**
     * spdy端口
     */
    public int spdyPort;
    /**
     * spdysslPort
     */
    public int spdySslPort;
    /**
     * 是否支持spdy
     */
    public boolean supportSpdy;

}
