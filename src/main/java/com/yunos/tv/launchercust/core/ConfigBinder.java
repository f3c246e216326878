/*
 * Implements the LctsStub calls the launcher makes, answering each against the service's
 * RecommendStore. Most calls start by looking up the RecommendEntry for a position: handleMessage
 * launches it, isValidPackage checks its hide list, and getEntryMap returns its fields plus a
 * picture URL. dispatchEvent hands events to a handler chosen by type. loadConfig and forceRefresh
 * store the launcher code and start a sync. Most failures are logged and reported as
 * RUNTIME_EXCEPTION instead of being thrown back to the launcher.
 */
package com.yunos.tv.launchercust.core;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import anetwork.channel.monitor.speed.LauncherLog;

import com.yunos.tv.launchercust.action.LaunchAction;
import com.yunos.tv.launchercust.action.PackageListAd;
import com.yunos.tv.launchercust.action.RecommendEntry;
import com.yunos.tv.launchercust.analytics.AnalyticsReporter;
import com.yunos.tv.launchercust.api.LctsEvent;
import com.yunos.tv.launchercust.api.LctsStub;
import com.yunos.tv.launchercust.config.ErrorCode;
import com.yunos.tv.launchercust.event.BundleEventHandler;
import com.yunos.tv.launchercust.event.ClickEventHandler;
import com.yunos.tv.launchercust.event.EventHandler;
import com.yunos.tv.launchercust.event.StringEventHandler;
import com.yunos.tv.launchercust.sync.SyncScheduler;
import com.yunos.tv.launchercust.util.StringUtils2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ConfigBinder extends LctsStub
{
    /**
     * 服务入口
     */
    private DesktopConfigService service;

    ConfigBinder(DesktopConfigService service)
    {
        this.service = service;
    }

    @Override
    public final void loadConfig(String launcherCode)
    {
        // A plain load starts a sync that is not forced.
        refreshConfig(launcherCode, false);
    }

    @Override
    public final void dispatchIntent(String position, Intent intent)
    {
        // Passes a null trace id, so no receive log is written.
        handleMessage(position, intent, null);
    }

    @Override
    public final void handleMessage(String position, Intent intent, final String traceId)
    {
        try
        {
            if (traceId!=null)
            {
                LauncherLog.info("Receive message from client:"+traceId);
            }
            // A configured entry takes priority over the caller's Intent. The Intent is used only
            // when the position has no entry.
            RecommendEntry entry = service.configDatabase.getRecommend(position);
            if (entry != null){
                entry.getExecutor().launch(service.getApplicationContext(), entry, traceId);
                AnalyticsReporter.logItemClick(entry, position, traceId);
            }else if (intent!=null)
            {
                // Clears the URI grant flags so that starting this Intent from the service passes
                // on no read or write URI permission.
                intent.setFlags(intent.getFlags()
                        & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                // The launch is refused if the resolved activity is not exported. If nothing
                // resolves, the code continues and the startActivity failure lands in the catch
                // below.
                ActivityInfo targetInfo = intent.resolveActivityInfo(service.getPackageManager(), 0);
                if (targetInfo != null && !targetInfo.exported)
                {
                    LauncherLog.info("Intent for Position ["+position+"] targets a non-exported activity");
                    return;
                }
                // NEW_TASK is required because startActivity is called from a Service, not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                service.startActivity(intent);
                // entry is always null on this branch, so the Intent is passed along for logging.
                AnalyticsReporter.logItemClickWithIntent(entry, position, traceId, intent);
            }else
            {
                LauncherLog.info("Launcher not provide correct Intent for vendor defined Position ["+position+"]");
            }

        }
        catch (Exception e)
        {
            LauncherLog.error("doActionWithMsg() exist error!");
            AnalyticsReporter.logSysError(ErrorCode.RUNTIME_EXCEPTION, "doActionWithMsg() exist Exception!", null);
            e.printStackTrace();
        }
    }

    /**
     * 检查包名是否不在该位置配置的隐藏列表中
     * @param position 位置，为null时使用"999"
     * @param packageName 包名
     * @return 需要隐藏时返回false
     */
    @Override
    public final boolean isValidPackage(String position, String packageName)
    {
        String pos = "999";
        if (position!=null)
        {
            pos = position;
        }
        // A position with no entry counts as valid, so the package is shown.
        RecommendEntry entry = this.service.configDatabase.getRecommend(pos);
        if (entry == null) {
            LauncherLog.error("No such [" + pos + "] configed on LCTS!");
            return true;
        }
        try
        {
            LaunchAction action = entry.getExecutor();
            List<String> list = null;
            // Only PackageListAd actions carry a hide list; any other action leads to a null list
            // and a result of true.
            if (action instanceof PackageListAd)
            {
                PackageListAd tempAction = (PackageListAd) action;
                list = tempAction.getList2();
            }
            if (list == null || list.isEmpty())
            {
                LauncherLog.debug("Hide List is NULL!");
                return true;
            }
            LauncherLog.debug("Hide List =" + list.toString());
            // Uses an exact string match. For example, with the list [a, b], "b" returns false and
            // "c" returns true.
            if (list.contains(packageName))
            {
                LauncherLog.info("[" + packageName + "] will be hide!");
                return false;
            }
         }
        catch (Exception e)
        {
            LauncherLog.error("isValidPackage() exist error!");
            AnalyticsReporter.logSysError(ErrorCode.RUNTIME_EXCEPTION, "isValidPackage() exist Exception!", null);
            e.printStackTrace();
        }

        // Also reached after an exception, so a failure results in the package being shown.
        return true;
    }

    @Override
    public final Map getEntryMap(String pos,int width,int height)
    {

        RecommendEntry entry = null;
        HashMap configEntryMap = null;
        try
        {
            // Returns null when the position has no entry or when any step throws.
            entry = this.service.configDatabase.getRecommend(pos);
            if (entry != null)
            {
                HashMap entryMap = entry.getEntry();
                // "picUrl" is added to the map that getEntry returned before that map is handed
                // back.
                entryMap.put("picUrl",entry.getPictureUrl(pos,height,width));
                configEntryMap = entryMap;
            }

        }
        catch (Exception e)
        {
            LauncherLog.error("getConfigEntry() exist error!");
            AnalyticsReporter.logSysError(ErrorCode.RUNTIME_EXCEPTION, "getConfigEntry() exist Exception!", null);
            e.printStackTrace();
        }

        return configEntryMap;
    }

    @Override
    public final void dispatchEvent(LctsEvent event)
    {
        try
        {
            EventHandler eventHandler = null;
            new EventHandler();
            // Type 1 goes to BundleEventHandler, types 2 and 3 both go to StringEventHandler, and
            // type 4 goes to ClickEventHandler.
            switch (event.getType())
            {
            case 1:
                eventHandler = new BundleEventHandler();
                break;
            case 2:
                eventHandler = new StringEventHandler();
                break;
            case 3:
                eventHandler = new StringEventHandler();
                break;
            case 4:
                eventHandler = new ClickEventHandler();
                break;
            default:
                break;
            }
            eventHandler.handle(event, this.service.configDatabase);
        }
        catch (Exception e)
        {
            LauncherLog.error("sendMessage() exist error!");
            AnalyticsReporter.logSysError(ErrorCode.RUNTIME_EXCEPTION, "sendMessage() exist Exception!", null);
            e.printStackTrace();
        }
        finally
        {

        }
    }


    /**
     * 强制刷新
     * @param launcherCode
     */
    @Override
    public final void forceRefresh(String launcherCode)
    {
        // Caller info is committed before the forced sync starts, and outside that sync's error
        // handling.
        AnalyticsReporter.commitCallerInfo();
        refreshConfig(launcherCode, true);
    }

    private void refreshConfig(String launcherCode, boolean isForceUpdate)
    {
        try
        {
            // A blank code is logged and the method returns without changing the store or syncing.
            if (StringUtils2.isBlank(launcherCode))
            {
                LauncherLog.error("launcher code cannot be blank");
                return;
            }

            service.configDatabase.setLauncherCode(launcherCode);
            // Each refresh builds a new SyncScheduler on the service.
            SyncScheduler scheduler = new SyncScheduler(service);
            scheduler.startSync(isForceUpdate);

        }
        catch (Exception e)
        {
            LauncherLog.error("refreshConfigEntrys() exist error!");
            AnalyticsReporter.logSysError(ErrorCode.RUNTIME_EXCEPTION, "refreshConfigEntrys() exist Exception!", null);
            e.printStackTrace();
        }
    }

}
