/*
 * Runs one sync on its own thread: it posts device and label data to the launcher service, parses
 * the reply, saves labels when their code changed, and applies the add, delete and update split to
 * the store. Positions that were added, changed or deleted are then broadcast to the launcher with
 * a change flag. Failures reschedule the config-check alarm through AlarmScheduler, which shares a
 * single pending alarm, so each reschedule replaces the one before.
 */
package com.yunos.tv.launchercust.sync;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.yunos.tv.launchercust.action.RecommendEntry;
import com.yunos.tv.launchercust.analytics.AnalyticsReporter;
import com.yunos.tv.launchercust.db.Label;
import com.yunos.tv.launchercust.db.RecommendStore;
import com.yunos.tv.launchercust.config.ErrorCode;
import com.yunos.tv.launchercust.network.MtopClient;
import com.yunos.tv.launchercust.util.DeviceInfo;
import com.yunos.tv.launchercust.util.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import anetwork.channel.monitor.speed.LauncherLog;

public class SyncThread extends Thread {
    private final Context context;

    /**
     * Carried into every retry alarm. When true, the change flag becomes 9, which also reports
     * unchanged positions.
     */
    private boolean forceUpdate = false;

    private RecommendStore configDb = null;

    public SyncThread(Context context, boolean forceUpdate) {
        this.context = context;
        this.forceUpdate = forceUpdate;
        this.configDb = RecommendStore.getInstance(this.context);
    }

    /**
     * Returns null on any exception after booking a 30 second retry. run then treats the null as a
     * blank reply.
     */
    private String fetchRemoteData() {
        String result = null;
        MtopClient mtopClient = null;
        try {
            mtopClient = new MtopClient("property", buildRequestParams(),
                    "com.yunos.tv.launcher.v2.getLauncher");
            result = mtopClient.sendRequest();
            LauncherLog.debug("httpService.execute()=" + result, SyncThread.class);
        } catch (Exception e) {
            LauncherLog.debug("buildParams error:", SyncThread.class, e);
            AlarmScheduler.getInstance(this.context).scheduleAlarm(
                    30000L, this.forceUpdate);
        }
        return result;
    }

    /**
     * Label-derived keys go in first, so a label whose key equals one of the fixed device keys is
     * overwritten by the device value. Returns null if a JSONException is thrown.
     */
    private String buildRequestParams() {
        JSONObject json = new JSONObject();
        String propertiesStr = null;
        try {
            ArrayList labels = this.configDb.getLabels();
            if ((labels != null) && (!labels.isEmpty())) {
                Label label = null;
                Object value = null;
                for (int i = 0; i < labels.size(); i++) {
                    label = (Label) labels.get(i);
                    // Each label resolves its own value from its key and the type string saved
                    // from the last reply's property block.
                    value = label.resolveValue(label.getKey(), label.getType());
                    json.put(label.getKey(), value);
                }
            }

            json.put("launcher_code", this.configDb.getLauncherCode());
            json.put("uuid", DeviceInfo.getCloudUuid());
            json.put("device_model", DeviceInfo.getModel());
            json.put("device_firmware_version", DeviceInfo.getOsVersion());
            json.put("device_memory", DeviceInfo.getMemorySize());
            json.put("device_media", DeviceInfo.getMediaAbility());
            json.put("config_entry_size", DeviceInfo.getConfigEntrySize(this.configDb.getLauncherCode()));
            propertiesStr = json.toString();
            LauncherLog.info("Sync Data with Properties:" + json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return propertiesStr;
    }

    @Override
    public void run() {
        try {
            String result = fetchRemoteData();
            boolean isDataError = false;
            // A null or blank reply is flagged here, and ConfigUtils.isValidJson is then skipped
            // because the OR short-circuits.
            if (StringUtils2.isBlank(result)) {
                LauncherLog.error("Data packet from server is blank!", ConfigUtils.class);
                AnalyticsReporter.logSysError(ErrorCode.WRONG_JSON_FORMAT, "JsonResult is blank", null);
                isDataError = true;
            }

            if ((isDataError) || (!ConfigUtils.isValidJson(result))) {
                Thread.sleep(200L);
                LauncherLog.info("Sync data error, add force update once more!");
                // A bad reply books a forced check in one hour, replacing any alarm already
                // pending.
                AlarmScheduler.getInstance(this.context).scheduleAlarm(
                        DateUtils.HOUR_IN_MILLIS, true);
            } else {
                RecommendParser recommendParser = new RecommendParser(
                        this.configDb.getLauncherCode());
                recommendParser.parse(result);
                List properties = recommendParser.getProperties();
                List rawRecommendList = recommendParser.getItems();
                // Labels are saved only when the reply's verify code differs from the value stored
                // under this launcher code in the label preferences, so an unchanged code skips
                // the write.
                if (ConfigUtils.isPrefsChanged("label", this.configDb.getLauncherCode(),
                        recommendParser.getVerifyCode(), "[Update Label]")) {
                    this.configDb.saveLabels(properties, recommendParser.getVerifyCode());
                }
                // An empty item list skips all store changes and the broadcast, so stored entries
                // survive a reply with no items.
                if (!rawRecommendList.isEmpty()) {
                    LauncherLog.debug("rawRecommendList.size(): " + rawRecommendList.size());
                    HashMap all = new HashMap();
                    ArrayList positionList = new ArrayList();
                    RecommendEntry entry = null;
                    for (Iterator iterator = rawRecommendList.iterator(); iterator
                            .hasNext();) {
                        JSONObject json = (JSONObject) iterator.next();
                        entry = recommendParser.buildEntry(json);
                        if (entry != null) {
                            // Entries are keyed by position, so a later item with the same
                            // position replaces the earlier one in the map, while both copies stay
                            // in positionList.
                            all.put(entry.getPosition(), entry);
                            positionList.add(entry.getPosition());
                        }
                    }
                    ConfigDiff configDiff = new ConfigDiff(this.configDb);
                    configDiff.diff(positionList);

                    // 0: nothing, 1: added, 2: deleted, 9: forced update
                    int changeFlag = 0;
                    ArrayList updateList = new ArrayList();
                    ArrayList deleteList = new ArrayList();

                    // Store writes and reads for the whole diff run under the store object's lock,
                    // so they do not interleave with other code that locks the same store
                    // instance.
                    synchronized (this.configDb) {
                        ArrayList addList = configDiff.getToAdd();
                        Iterator iterator = addList.iterator();
                        String position;
                        while (iterator.hasNext()) {
                            position = (String) iterator.next();
                            entry = (RecommendEntry) all.get(position);
                            // Added positions are reported through the update list, because only
                            // deletions have their own extra.
                            updateList.add(position);
                            this.configDb.saveRecommend(entry);
                            changeFlag = 1;
                            LauncherLog.info("ConfigEntry with position [" + position
                                    + "], id:" + entry.getMetaId() + " is add!", SyncThread.class);
                        }

                        ArrayList<String> deleteSourceList = configDiff.getToDelete();
                        for (String deletedPosition : deleteSourceList) {
                            this.configDb.deleteRecommend(deletedPosition);
                            deleteList.add(deletedPosition);
                            LauncherLog.info("ConfigEntry with position [" + deletedPosition
                                    + "] is deleted!", SyncThread.class);
                            // The order of assignments sets the flag's priority: a deletion
                            // overrides an addition, and a forced sync overrides both. The update
                            // loop below reads the final value.
                            changeFlag = 2;
                        }

                        if (this.forceUpdate)
                            changeFlag = 9;

                        ArrayList<String> updateSourceList = configDiff.getToUpdate();
                        for (String updatePosition : updateSourceList) {
                            entry = (RecommendEntry) all.get(updatePosition);
                            RecommendEntry originEntry = this.configDb.getRecommend(updatePosition);
                            // Only a changed verify code rewrites the stored entry. For example,
                            // stored code v1 against new v2 updates the store, while v1 against v1
                            // is only reported when the flag is 2 or 9.
                            boolean ret = !entry.getVerifyCode().equals(originEntry.getVerifyCode());
                            if (ret) {
                                updateList.add(updatePosition);
                                LauncherLog.info("ConfigEntry with position [" + updatePosition + "], id:" + entry.getMetaId() + " is update!", SyncThread.class);
                                this.configDb.updateRecommend(entry);
                                continue;
                            }  else if (changeFlag == 9 || changeFlag == 2) {
                                updateList.add(updatePosition);
                                LauncherLog.info("ConfigEntry with position [" + updatePosition + "], id:" + entry.getMetaId() + " is update FORCED!", SyncThread.class);
                            } else {
                                LauncherLog.debug("ConfigEntry with position [" + updatePosition + "], code:[" + entry.getVerifyCode() + "] is no change!", SyncThread.class);
                            }
                        }
                    }

                    // The broadcast is sent only when something was added, changed, force-reported
                    // or deleted; with flag 1 alone, unchanged positions are not listed.
                    if ((!updateList.isEmpty()) || (!deleteList.isEmpty())) {
                        Intent intent = new Intent("com.yunos.tv.launchercust.HAS_UPDATE");
                        if (!updateList.isEmpty()) {
                            LauncherLog.info("Thers are tags updated!", SyncThread.class);
                            intent.putStringArrayListExtra("com.yunos.tv.launchercust.HAS_UPDATE", updateList);
                        }
                        if (!deleteList.isEmpty()) {
                            LauncherLog.info("Thers are tags deleted!", SyncThread.class);
                            intent.putStringArrayListExtra("com.yunos.tv.launchercust.HAS_DELETE", deleteList);
                        }
                        // The flag value is one of 0, 1, 2 or 9, as set above, so the receiver can
                        // tell an ordinary change from a deletion or a forced sync.
                        intent.putExtra("SERVICE_CONFIGENTRY_CHANGE_FLAG", changeFlag);
                        LauncherLog.info("Send broadcast [SERVICE_HAS_UPDATE_ACTION] to Launcher!", SyncThread.class);
                        this.context.sendBroadcast(intent);
                    } else {
                        LauncherLog.info("Thers is no updates!", SyncThread.class);

                    }

                }
            }
        } catch (Exception e) {
            // Any exception, including a failed cast or store error, ends this run after logging,
            // and no alarm is booked from here.
            LauncherLog.error("SyncDataThread exist error!");
            e.printStackTrace();
        }
    }

}
