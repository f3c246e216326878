/*
 * Lists the HTTP SSL modes; each one carries a fixed integer code that getCode returns.
 */
package anetwork.channel.state;

/**
 * http的ssl模式
 */
public enum SslMode {
  /**
   * 明文
   */
  SSL_NOT_ENCRYPT(0),
  /**
   * ssl
   */
  SSL_0_RTT(1);

  SslMode(int code) {
    this.code = code;
  }

  private int code;

  public final int getCode() {
    return code;
  }
}
