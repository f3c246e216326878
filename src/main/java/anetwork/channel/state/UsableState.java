/*
 * Marks a connection as usable or not; each state carries a fixed code, 0 for usable and -1 for
 * not usable.
 */
package anetwork.channel.state;

/**
 * Http的链接状态
 *
 */
public enum UsableState {
  /**
   * 当前连接可用
   */
  USEABLE(0),
  /**
   * 当前连接不可用
   */
  NOT_USEABLE(-1);

  UsableState(int code) {
    this.code = code;
  }

  private int code;

  public final int getCode() {
    return code;
  }
}
