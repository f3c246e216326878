package anetwork.channel.ssl.state;

/**
 * SSL加密方式
 * 
 *
 */
public enum SslEncryptType {

    /** 不加密 */
    SSL_NOT_ENCRYPT(0),

    /** 0-RTT */
    SSL_0_RTT(1);

    /**
     * Fixed int codes: 0 means no encryption and 1 means 0-RTT.
     */
    private int code;

    private SslEncryptType(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
