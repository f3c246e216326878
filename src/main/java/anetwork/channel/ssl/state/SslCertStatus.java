package anetwork.channel.ssl.state;

/**
 * SSL证书状态
 * 
 *
 */
public enum SslCertStatus {

    /** 可用 */
    USEABLE(0),

    /** 不可用 */
    NOT_USEABLE(-1);

    /**
     * NOT_USEABLE's -1 is what putCertificate returns when the remote call cannot be made.
     */
    private int code;

    SslCertStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
