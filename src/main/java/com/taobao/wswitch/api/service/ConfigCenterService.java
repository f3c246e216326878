/*
 * Every bind returns one binder that implements IConfigCenterService directly, and each call runs
 * ConfigContainer's singleton in this service's process. init passes this service's application
 * context on. Config objects go back to the client as fastjson text, and null is returned when a
 * group has none.
 */
package com.taobao.wswitch.api.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import com.alibaba.fastjson.JSON;
import com.taobao.wswitch.business.ConfigContainer;
import com.taobao.wswitch.model.Config;

/**
 * The config center's service in the process that hosts it: ConfigContainerAdapter looks it up by
 * the action IConfigCenterService names, and its binder hands each call to ConfigContainer.
 */
public class ConfigCenterService extends Service {
    /**
     * One binder per service instance, so every bind gets the same object.
     */
    private final IBinder binder = new ConfigCenterBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private class ConfigCenterBinder extends Binder implements IConfigCenterService, IInterface {
        ConfigCenterBinder() {
            // attachInterface registers this object under the interface name, so a caller in the
            // same process gets it back from queryLocalInterface instead of a proxy.
            attachInterface(this, IConfigCenterService.class.getName());
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public void init(String appKey, String deviceId, String appVersion, boolean isPre, String[] groupNames) {
            // Passes the application context rather than the service itself.
            ConfigContainer.getInstance().init(appKey, deviceId, appVersion, getApplicationContext(), isPre, groupNames);
        }

        @Override
        public void addIntentActionGroupNames(String[] groupNames) {
            ConfigContainer.getInstance().addIntentActionNameMapping(groupNames);
        }

        @Override
        public String getIntentActionNameByGroupName(String groupName) {
            return ConfigContainer.getInstance().getIntentActionName(groupName);
        }

        @Override
        public void addExtraGroup(String appKey, String extraGroup, boolean isPre) {
            ConfigContainer.getInstance().addExtraGroup(appKey, extraGroup, isPre);
        }

        @Override
        public String getConfigContent(String groupName) {
            return toJson(ConfigContainer.getInstance().getConfigByGroupName(groupName));
        }

        @Override
        public String getConfigContentRecommand(String appKey, String groupName) {
            return toJson(ConfigContainer.getInstance().getConfigByGroupName(appKey, groupName));
        }

        @Override
        public String getConfig(String groupName, String key, String defaultValue) {
            // The cast expects the stored value to be a String, and any other type throws
            // ClassCastException here.
            return (String) ConfigContainer.getInstance().getConfig(groupName, key, defaultValue);
        }

        @Override
        public String getConfigRecommend(String appKey, String groupName, String key, String defaultValue) {
            return (String) ConfigContainer.getInstance().getConfig(appKey, groupName, key, defaultValue);
        }

        private String toJson(Config config) {
            // A missing config gives null rather than the text "null".
            return config == null ? null : JSON.toJSONString(config);
        }
    }
}
