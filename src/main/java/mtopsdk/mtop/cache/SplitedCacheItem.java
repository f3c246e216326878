/*
 * Holds one split cache entry in public, mutable fields: the MtopBuilder, a raw header Map and the
 * body bytes, stored as passed.
 */
package mtopsdk.mtop.cache;

import java.util.Map;

import mtopsdk.mtop.intf.MtopBuilder;

public class SplitedCacheItem {
  public MtopBuilder builder;
  public Map header;
  public byte[] body;

  public SplitedCacheItem(MtopBuilder builder, Map header, byte[] body){
    this.builder=builder;
    this.header=header;
    this.body=body;
  }
}
