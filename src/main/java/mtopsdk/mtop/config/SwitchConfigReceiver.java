/*
 * Listens for the switch-config broadcast. When the action matches the container's mapped action
 * name, it recomputes the security-appkey API set on the SDK thread pool rather than inside
 * onReceive.
 */
package mtopsdk.mtop.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taobao.wswitch.business.ConfigContainer;

import mtopsdk.common.util.StringUtils;
import mtopsdk.common.util.TBSdkLog;
import mtopsdk.mtop.util.MtopSDKThreadPoolExecutorFactory;

public class SwitchConfigReceiver extends BroadcastReceiver {

	private static final String	TAG	= "mtopsdk.SwitchConfigReceiver";


	private void parseSecurityAppkeyApiConfigBroadcast() {
		
		// Parsing the include and exclude lists runs on the pool, off the broadcast callback
		// thread.
		Runnable parseApiConfigTask = new Runnable() {
			@Override
			public void run() {
				SwitchConfigManager.getInstance().updataSecurityAppKeyApiList();
			}
		};
		try {
			MtopSDKThreadPoolExecutorFactory.getDefaulThreadPoolExecutor().submit(parseApiConfigTask);
			TBSdkLog.d(TAG, "submit parseApiConfigBroadcast task to ThreadPool");
		} catch (Throwable e) {
			TBSdkLog.e(TAG, "[parseApiConfigBroadcast]submit parseApiConfigBroadcast task to ThreadPool error ---" + e.toString());
			return;
		}
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (StringUtils.isBlank(action)) {
				return;
			}

			// 解析开关配置消息,更新AppKey允许使用Security模式的api列表
			String securityApiConfigActionName = ConfigContainer.getInstance().getIntentActionName("mtopsdk_android_switch");
			// The match ignores case; if no name is mapped, equalsIgnoreCase(null) is false and
			// the broadcast is ignored.
			if (action.equalsIgnoreCase(securityApiConfigActionName)) {
				TBSdkLog.i(TAG, "[onReceive]  received  broadcast. actionName=" + action);
				parseSecurityAppkeyApiConfigBroadcast();
				return;
			}
		}
	}
}
