/*
 * An MtopListener that splits one MtopResponse into a list of SplitedCacheItem entries.
 */
package mtopsdk.mtop.cache;

import java.util.List;

import mtopsdk.mtop.common.MtopListener;
import mtopsdk.mtop.domain.MtopResponse;

public interface CacheResponseSplitListener extends MtopListener{


    List<SplitedCacheItem> onSplit(MtopResponse mtopResponse);

}
