/*
 * Forwards the cache split callback to a wrapped MtopListener, but only when that listener itself
 * implements the split interface.
 */
package mtopsdk.mtop.common.listener;

import java.util.List;

import mtopsdk.mtop.cache.CacheResponseSplitListener;
import mtopsdk.mtop.common.MtopListener;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * 将缓存拆包回调转发给被代理的监听器
 * 
 */
public class MtopCacheSplitListenerProxy extends MtopBaseListenerProxy implements CacheResponseSplitListener{
	
	public MtopCacheSplitListenerProxy(MtopListener listener) {
		super(listener);
	}

	@Override
	public List onSplit(MtopResponse response) {
		// A null listener, or one without split support, yields null.
		if(listener != null && listener instanceof CacheResponseSplitListener) {
			return ((CacheResponseSplitListener)listener).onSplit(response);
		} 
		return null;
	}
}
