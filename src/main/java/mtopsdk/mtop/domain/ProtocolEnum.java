/*
 * Each constant carries its scheme prefix, slashes included, ready to go in front of a host.
 */
package mtopsdk.mtop.domain;

/** The URL scheme prefix of a request. */
public enum ProtocolEnum {
    HTTP("http://"),
    HTTPSECURE("https://");

    private final String protocol;

    ProtocolEnum(String protocol) {
        this.protocol = protocol;
    }

    public String getProtocol() {
        return protocol;
    }
}
