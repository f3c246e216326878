/*
 * Runs on the manager's looper thread and, when woken by a network-recovery or timer message while
 * the network is up, drains the offline queue one request at a time. Each request runs on the
 * manager's single-thread executor and is awaited for up to 20 seconds. A network error, an
 * invalid session, a timeout or an exception puts the request back and stops the drain until the
 * next wake-up; a success moves on to the next request.
 */
package mtopsdk.mtop.offline;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import mtopsdk.common.util.TBSdkLog;
import mtopsdk.mtop.MtopProxy;
import mtopsdk.mtop.domain.MtopResponse;

class OfflineHandler extends Handler {
	private static final String TAG = "mtopsdk.OfflineRequestManager";

	final OfflineRequestManager manager;

	OfflineHandler(OfflineRequestManager manager){
		this.manager=manager;
	}
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// 1: 网络恢复唤醒, 2: 定时唤醒
		if((msg.what == OfflineRequestManager.WAKE_UP_BY_NETWORK_STATUS
				|| msg.what == OfflineRequestManager.WAKE_UP_BY_TIMER) 
				&& !OfflineHelper.isNetworkOffline()){
			MtopProxy mtopProxy;
			while(true){
				mtopProxy = manager.retrieveOfflineRequest();
				if(mtopProxy == null){
					return;
				}
				final MtopProxy proxy = mtopProxy;
				
				Future<Boolean> future = manager.singleThreadExecutor.submit(new Callable<Boolean>() {
					@Override
					public Boolean call() {
						MtopResponse response = proxy.syncApiCall();
						Boolean result;
						// Any other response, including other error kinds, counts as success here,
						// so such a request is dropped rather than queued again.
						if(response.isNetworkError() || response.isSessionInvalid()) {
							TBSdkLog.e(TAG, "Offline request failed" + response.toString());
							result = false;
						} else {
							TBSdkLog.d(TAG, "Offline request succeed");
							result = true;
						}
						return result;
					}
				});

				try {
					// The looper thread blocks during this wait, so further wake-up messages queue
					// behind the current drain.
					Boolean isSucc = future.get(20L, TimeUnit.SECONDS);
					if(!isSucc) {
						// already taken from the queue and the cache: stored again for the next wake-up
						manager.addOfflineRequest(proxy);
						break;
					}
				} catch (Exception e) {
					TBSdkLog.e(TAG, "Exception happened in Offline request", e);
					manager.addOfflineRequest(proxy);
					break;
				}
			}
		}
	}

}
