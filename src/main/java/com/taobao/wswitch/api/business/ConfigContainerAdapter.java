/*
 * Wraps a remote configuration-center service in a process-wide Observable singleton that hands
 * out config strings, parsed Config objects, lists and maps. init(Context) stores the context and
 * starts a background lookup of the service. Every later call checks the shared static
 * configCenterService first: while it is null, the call only restarts that lookup and returns its
 * default or null. The init overload that takes an app key also registers a broadcast receiver.
 * When that receiver sees its update action, it notifies all registered observers.
 */
package com.taobao.wswitch.api.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.taobao.android.service.e;
import com.taobao.wswitch.api.model.Config;
import com.taobao.wswitch.api.service.IConfigCenterService;
import com.taobao.wswitch.api.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import mtopsdk.common.util.StringUtils;

public class ConfigContainerAdapter extends Observable {
    private static final String TAG = "ConfigContainer";
    private static final String IACTION_NOTIFY = "com.taobao.taobao.config.update.notify";

    /**
     * Created eagerly, so getInstance normally returns this object; the null check there only
     * recreates it if the field is cleared.
     */
    private static ConfigContainerAdapter instance = new ConfigContainerAdapter();

    public static synchronized ConfigContainerAdapter getInstance() {
        if (instance == null) {
            instance = new ConfigContainerAdapter();
        }
        return instance;
    }

    /**
     * Shared by all entry points; it stays null until init(Context) runs, and until then neither
     * the receiver registration nor the service lookup happens.
     */
    static Context context = null;
    /**
     * Volatile because it is written on the AsyncTask background thread and read on the callers'
     * threads.
     */
    static volatile IConfigCenterService configCenterService = null;
    /**
     * Caches the action for the first non-blank app key seen; it is never recomputed afterwards.
     */
    private String defaultIActionName = null;

    /**
     * With a non-blank key the first result is cached and reused: a first call with "abc" fixes
     * the action to the notify action plus "_abc", and a later call with "xyz" still gets the
     * "_abc" action. A blank key bypasses the cache and yields the bare notify action.
     */
    private String getDefaultIActionName(String appKey) {
        String result = null;
        if (!StringUtils.isBlank(appKey)) {
            if (StringUtils.isBlank(defaultIActionName)) {
                defaultIActionName = getIActionNameByAppKey(appKey);
            }
            result = defaultIActionName;
        } else {
            result = getIActionNameByAppKey(appKey);
        }
        return result;
    }

    private static String getIActionNameByAppKey(String appKey) {
        String result = IACTION_NOTIFY;
        if (!StringUtils.isBlank(appKey)) {
            result = IACTION_NOTIFY + "_" + appKey;
        }
        return result;
    }

    /**
     * Inner receiver that forwards a matching update broadcast to the singleton's observers.
     */
    class ConfigContainerDefaultReceiver extends BroadcastReceiver {
        private String iActionName = null;

        public ConfigContainerDefaultReceiver(String intentActionName) {
            iActionName = intentActionName;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.Loge(TAG, "remotebusiness ConfigContainerReceiver onReceive");
            if (intent != null) {
                String action = intent.getAction();
                LogUtil.Loge(TAG, "action : " + action);
                // The action is compared case-insensitively, and a blank or missing action is
                // ignored.
                if (!StringUtils.isBlank(action) && action.equalsIgnoreCase(iActionName)) {
                    ConfigContainerAdapter.getInstance().notifyRegisteredObservers();
                }
            }
        }

    }

    final void notifyRegisteredObservers() {
        // Observable.notifyObservers does nothing unless the changed flag is set, so setChanged
        // must come first; notifyObservers then clears the flag again.
        setChanged();
        notifyObservers();
    }

    /**
     * Does nothing before init(Context) has stored a context. Each call registers a fresh
     * receiver, so calling init with an app key repeatedly adds one receiver per call.
     */
    private void registerDefaultBroadcastReceiver(String appKey) {
        if (context != null) {
            String intentActionName = getDefaultIActionName(appKey);
            IntentFilter intentFilter = new IntentFilter();
            ConfigContainerDefaultReceiver receiver = new ConfigContainerDefaultReceiver(intentActionName);
            intentFilter.addAction(intentActionName);
            context.registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * The receiver is registered before the service check, so update broadcasts are delivered even
     * when the service is not ready. If the service is still null, the app key, device ID and
     * groups given here are not passed on later; the caller has to call init again once the lookup
     * has finished.
     */
    public void init(String appKey, String deviceId, String appVersion, boolean isPre, String[] groupNames) {
        LogUtil.Loge(TAG, "ConfigContainerAdapter init entry");
        registerDefaultBroadcastReceiver(appKey);// 注册广播接受者
        if (configCenterService == null) {
            init();// 获取服务
            LogUtil.Loge(TAG, "ConfigContainerAdapter init fail! service is null!");
        } else {
            LogUtil.Loge(TAG, "ConfigContainerAdapter init start:" + System.currentTimeMillis());
            try {
                configCenterService.init(appKey, deviceId, appVersion, isPre, groupNames);
            } catch (Exception e) {
                LogUtil.Loge(TAG, "configCenterService init exception,appKey:" + appKey + ",deviceId:" + deviceId
                        + ",appVersion:" + appVersion + ",groupNames:" + groupNames + ",isPrd" + isPre + ",detail:"
                        + e.getMessage());
            }
            LogUtil.Loge(TAG, "ConfigContainerAdapter init stop:" + System.currentTimeMillis());
        }
    }

    /**
     * Stores the context only on the first call made while the service is still null; after the
     * service is found, later contexts are ignored.
     */
    public void init(Context context) {
        if (context != null && configCenterService == null) {
            ConfigContainerAdapter.context = context;
            init();
        }
    }

    /**
     * Does nothing without a context or once the service exists. Callers cannot wait on the
     * lookup: the first call that sees a null service only starts it and gets no service result
     * itself.
     */
    private void init() {
        if (context != null && configCenterService == null) {
            new AsyncTask() {
                @Override
                protected Boolean doInBackground(Object... params) {
                    // Checked again on the background thread, because several tasks may have been
                    // queued before the first one assigned the service.
                    if (configCenterService == null) {
                        configCenterService = (IConfigCenterService) e.a(context, IConfigCenterService.class);
                    }
                    return true;
                }
            }.execute(new Object());
        }
    }

    /**
     * Null or empty arrays are ignored. If the service is missing, the groups are dropped rather
     * than queued.
     */
    public void addIntentActionGroupNames(String[] groupNames) {
        if (groupNames != null && groupNames.length > 0) {
            if (configCenterService == null) {
                init();
            } else {
                try {
                    configCenterService.addIntentActionGroupNames(groupNames);
                } catch (Exception e) {
                    LogUtil.Loge(TAG, "configCenterService addIntentActionGroupNames exception,groupNames:" + groupNames
                            + ",detail:" + e.getMessage());
                }
            }
        }
    }

    /**
     * Returns null for a blank group name, while the service is missing, or when the service call
     * throws.
     */
    public String getIntentActionNameByGroupName(String groupName) {
        String result = null;
        if (!StringUtils.isBlank(groupName)) {
            if (configCenterService == null) {
                init();
            } else {
                try {
                    result = configCenterService.getIntentActionNameByGroupName(groupName);
                } catch (Exception e) {
                    LogUtil.Loge(TAG, "configCenterService getIntentActionNameByGroupName exception,groupName:"
                            + groupName + ",detail:" + e.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * Service exceptions are only logged, so callers cannot tell a failed add from a successful
     * one.
     */
    public void addExtraGroup(String appKey, String extraGroup, boolean isPre) {
        if (configCenterService == null) {
            init();
        } else {
            try {
                configCenterService.addExtraGroup(appKey, extraGroup, isPre);
            } catch (Exception e) {
                LogUtil.Loge(TAG, "configCenterService addExtraGroup exception,appKey:" + appKey + ",groupName"
                        + extraGroup + ",detail:" + e.getMessage());
            }
        }
    }

    /**
     * Returns null when the service is missing, the call throws, the content is blank, or the JSON
     * cannot be mapped to Config.
     */
    public Config getConfigContent(String groupName) {
        Config config = null;
        String contents = null;
        // check init service
        if (configCenterService == null) {
            init();
        } else {
            // get
            try {
                contents = configCenterService.getConfigContent(groupName);
            } catch (Exception e) {
                LogUtil.Loge(TAG, "configCenterService getConfig exception,groupName:" + groupName + ",detail:"
                        + e.getMessage());
            }
            // format
            if (!StringUtils.isBlank(contents)) {
                try {
                    config = JSON.parseObject(contents, Config.class);
                } catch (Exception e) {
                    LogUtil.Loge(TAG, "JSON.parseObject exception,contents:" + contents + ",detail:" + e.getMessage());
                }
            }
        }
        return config;
    }

    /**
     * Same flow as the single-argument version, but it asks the service for the content scoped to
     * the given app key.
     */
    public Config getConfigContent(String appKey, String groupName) {
        Config config = null;
        String contents = null;
        // check init service
        if (configCenterService == null) {
            init();
        } else {
            // get
            try {
                contents = configCenterService.getConfigContentRecommand(appKey, groupName);
            } catch (Exception e) {
                LogUtil.Loge(TAG, "configCenterService getConfig exception,appKey:" + appKey + ",groupName:"
                        + groupName + ",detail:" + e.getMessage());
            }
            // format
            if (!StringUtils.isBlank(contents)) {
                try {
                    config = JSON.parseObject(contents, Config.class);
                } catch (Exception e) {
                    LogUtil.Loge(TAG, "JSON.parseObject exception,contents:" + contents + ",detail:" + e.getMessage());
                }
            }
        }
        return config;
    }

    /**
     * Returns defaultValue when the service is not ready or the call throws. Otherwise it returns
     * whatever the service gives back for the group and key.
     */
    public String getConfig(String groupName, String key, String defaultValue) {
        String result = defaultValue;
        if (configCenterService == null) {
            init();
        } else {
            try {
                result = configCenterService.getConfig(groupName, key, defaultValue);
            } catch (Exception e) {
                LogUtil.Loge(TAG, "configCenterService getConfig exception,groupName:" + groupName + ",key:" + key
                        + ",detail:" + e.getMessage());
            }
        }
        return result;
    }

    /**
     * Reads the value through the app-key-scoped getConfig, passing splitFlag as that call's
     * default value. The content is then parsed as a JSON string array, e.g. ["a","b"] becomes a
     * two-element list.
     */
    public List<String> getConfigListByKey(String appKey, String groupName, String key, String splitFlag) {
        String content = getConfig(appKey, groupName, key, splitFlag);
        List<String> result = null;
        // Blank content and parse failures both give an empty mutable list, so callers usually
        // need no null check. The exception is content that JSON parsing itself turns into null.
        if (StringUtils.isBlank(content)) {
            result = new ArrayList<String>();
        } else {
            try {
                result = JSON.parseObject(content, new TypeReference<List<String>>() {
                });
            } catch (Exception e) {
                LogUtil.Loge(TAG, "string value to list action fail! content:" + content + ",detail:" + e.getMessage());
                result = new ArrayList<String>();
            }
        }
        return result;
    }

    /**
     * Mirrors the list variant, but parses a JSON object of string pairs: {"k":"v"} becomes a
     * one-entry map. Blank or unparseable content gives an empty HashMap.
     */
    public Map<String, String> getConfigMapByKey(String appKey, String groupName, String key, String splitFlag) {
        String content = getConfig(appKey, groupName, key, splitFlag);
        Map<String, String> result = null;
        if (StringUtils.isBlank(content)) {
            result = new HashMap<String, String>();
        } else {
            try {
                result = JSON.parseObject(content, new TypeReference<Map<String, String>>() {
                });
            } catch (Exception e) {
                LogUtil.Loge(TAG, "string value to map action fail! content:" + content + ",detail:" + e.getMessage());
                result = new HashMap<String, String>();
            }
        }
        return result;
    }

    /**
     * Uses the service's app-key-scoped lookup and otherwise falls back to defaultValue exactly
     * like the three-argument getConfig.
     */
    public String getConfig(String appKey, String groupName, String key, String defaultValue) {
        String result = defaultValue;
        if (configCenterService == null) {
            init();
        } else {
            try {
                result = configCenterService.getConfigRecommend(appKey, groupName, key, defaultValue);
            } catch (Exception e) {
                LogUtil.Loge(TAG, "configCenterService getConfig exception,appKey:" + appKey + ",groupName" + groupName
                        + ",key:" + key + ",detail:" + e.getMessage());
            }
        }
        return result;
    }
}
