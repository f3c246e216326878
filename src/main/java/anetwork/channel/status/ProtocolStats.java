/*
 * Holds a protocol type with minimum and maximum time fields and renders them as one line of text.
 * Only the protocol and minTime come from fields; every other figure in toString is the literal 0.
 */
package anetwork.channel.status;

import anetwork.channel.config.ProtocolType;

final class ProtocolStats {
   private ProtocolType protocol;
   private long minTime = Long.MAX_VALUE;
   private long maxTime = 0L;

   public ProtocolStats(ProtocolType protocol) {
      this.protocol = protocol;
   }

   @Override
   public final String toString() {
      return "\u534f\u8bae :" + this.protocol + "  \u8c03\u7528\u6570  :" + 0 + "  \u6210\u529f\u6570  :" + 0 + "  \u5931\u8d25\u6570  :" + 0 + "  \u6700\u77ed\u65f6\u95f4=" + this.minTime + "  \u6700\u957f\u65f6\u95f4  :" + 0 + "  \u5e73\u5747\u901f\u5ea6:" + 0;
   }
}
