/*
 * Serves the desktop-config interface for a DesktopConfigService, reading recommendations from its
 * configDatabase and writing the launcher code back to it. Refresh calls store the code and start
 * a SyncScheduler; removeItem forces the update and reportShortcut does not. Queries return an
 * entry's map with a sized picture URL added. exposeItem launches a stored recommendation, or else
 * the caller's intent if it targets an exported activity. Most entry points catch every exception,
 * log it and report RUNTIME_EXCEPTION to Analytics, so callers get null or no effect instead of a
 * throw.
 */
package com.yunos.tv.launchercust.core;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import anetwork.channel.monitor.speed.LauncherLog;

import com.yunos.tv.launchercust.action.RecommendEntry;
import com.yunos.tv.launchercust.api.DesktopConfigServiceStub;
import com.yunos.tv.launchercust.api.LctsEvent;
import com.yunos.tv.launchercust.constants.ErrorCode;
import com.yunos.tv.launchercust.event.BundleEventHandler;
import com.yunos.tv.launchercust.event.EventHandler;
import com.yunos.tv.launchercust.event.ItemEventHandler;
import com.yunos.tv.launchercust.event.ShortcutEventHandler;
import com.yunos.tv.launchercust.sync.SyncScheduler;
import com.yunos.tv.launchercust.tracking.Analytics;
import com.yunos.tv.launchercust.util.StringUtils2;

import java.util.Map;

final class LctsServiceStub extends DesktopConfigServiceStub {
	
	private DesktopConfigService service;
	
	LctsServiceStub(DesktopConfigService service) {
		super();
		this.service = service;
	}
	
	/**
	 * A blank code returns before the database is touched, so the stored launcher code is never
	 * overwritten with a blank one. The code is stored before the sync starts, and forceUpdate is
	 * passed through unchanged.
	 */
	private void refreshConfigEntries(String code, boolean forceUpdate) {
		try {
			if (StringUtils2.isBlank(code)) {
				LauncherLog.debug("launcher code cannot be blank");
				return;
			}

			service.configDatabase.setLauncherCode(code);
			SyncScheduler scheduler = new SyncScheduler(this.service);
			scheduler.startSync(forceUpdate);

		} catch (Exception e) {
			LauncherLog.debug("refreshConfigEntrys() exist error!");
			Analytics.commitErrorEvent(
					ErrorCode.RUNTIME_EXCEPTION,
					"refreshConfigEntrys() exist Exception!", null);
			e.printStackTrace();
		}
	}
	
	@Override
	public final Map queryItems(String position, int width, int height) {
		Map resultMap = null;
		try {
			// An unknown position leaves resultMap null, which is what the caller receives.
			RecommendEntry item = service.configDatabase.getRecommend(position);

			if (item != null) {
				resultMap = item.getEntry();
				// Width and height only shape the picture URL; the rest of the map comes from the
				// entry as it is.
				String pictureUrl = item.getPictureUrl(position, width, height);
				resultMap.put("picUrl", pictureUrl);
			}

		} catch (Exception e) {
			LauncherLog.debug("getConfigEntry() exist error!");
			Analytics.commitErrorEvent(ErrorCode.RUNTIME_EXCEPTION,
					"getConfigEntry() exist Exception!", null);
			e.printStackTrace();
		}
		
		return resultMap;
	}
	
	@Override
	public final void removeItem(String launcherCode) {
		// The calling package is recorded outside any try block, before the forced refresh.
		Analytics.commitCallingPackage();
		refreshConfigEntries(launcherCode, true);
	}
    
	@Override
	public final void commitEvent(LctsEvent event) {
		try {
			EventHandler handler = null;
			new EventHandler();
			// Types 2 and 3 both get a BundleEventHandler, so they are handled the same way.
			switch (event.getType()) {
			case 1:
				handler = new ShortcutEventHandler();
				break;
			case 2:
				handler = new BundleEventHandler();
				break;
			case 3:
				handler = new BundleEventHandler();
				break;
			case 4:
				handler = new ItemEventHandler();
				break;
			default:
				// unknown types leave the handler null; the failure is logged below
				break;
			}
			handler.handle(event, service.configDatabase);
		} catch (Exception e) {
			LauncherLog.debug("sendMessage() exist error!");
			Analytics.commitErrorEvent(ErrorCode.RUNTIME_EXCEPTION,
					"sendMessage() exist Exception!", null);
			e.printStackTrace();
		}
	}
	
	@Override
	public final void reportShortcut(String launcherCode) {
		// Same refresh as removeItem, but without forcing the update and without recording the
		// calling package.
		refreshConfigEntries(launcherCode, false);
	}
	
	@Override
	public final void storeItem(String position, Intent intent) {
		// Delegates with a null message, so nothing is logged and the executor receives no client
		// message.
		exposeItem(position, intent, null);
	}
	
	@Override
	public final void exposeItem(String position, Intent launchIntent, String message) {
		try {
			if (message !=null) {
				LauncherLog.info("Receive message from client:" + message);
			}
			
			// A stored recommendation for the position takes precedence; the caller's intent is
			// used only when there is none.
			RecommendEntry item = service.configDatabase.getRecommend(position);
			if (item != null) {
                // The entry's own executor starts it with the application context and passes the
                // client message through.
                item.getExecutor().launch(service.getApplicationContext(), item, message);
				Analytics.commitItemClicked(item, position, message);
			} else if (launchIntent != null) {
				// An intent that resolves to a non-exported activity is dropped with a log line
				// and no analytics event.
				if (!isExportedTarget(launchIntent)) {
					LauncherLog.info("Intent for Position [" + position + "] does not target an exported activity");
					return;
				}
				service.startActivity(launchIntent);
				Analytics.commitItemClicked(item, position, message);
			} else {
				LauncherLog.info("Launcher not provide correct Intent for vendor defined Position [" + position + "]");
			}
		} catch (Exception e) {
			LauncherLog.debug("doActionWithMsg() exist error!");
			Analytics.commitErrorEvent(ErrorCode.RUNTIME_EXCEPTION,
					"doActionWithMsg() exist Exception!", null);
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears the read and write URI grant flags on the caller's own intent, so they stay cleared
	 * when it is started afterwards. Returns true when the intent resolves to an exported activity
	 * and also when it resolves to nothing, in which case startActivity is still attempted.
	 */
	private boolean isExportedTarget(Intent intent) {
		intent.setFlags(intent.getFlags()
				& ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
		ActivityInfo info = intent.resolveActivityInfo(service.getPackageManager(), 0);
		return info == null || info.exported;
	}
	
	@Override
	public final boolean hasValue(String key, String value) {
		return android.os.Build.MODEL.contains("XMATE_") || android.os.Build.MODEL.contains("DIYOMATE_");
	}
}
