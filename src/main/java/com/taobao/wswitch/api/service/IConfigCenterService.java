package com.taobao.wswitch.api.service;

/**
 * The config center as a service of the process that hosts it (ConfigContainerAdapter is its
 * client); configs come back as JSON text.
 */
public interface IConfigCenterService {

    void init(String appKey, String deviceId, String appVersion, boolean isPre, String[] groupNames);

    void addIntentActionGroupNames(String[] groupNames);

    String getIntentActionNameByGroupName(String groupName);

    void addExtraGroup(String appKey, String extraGroup, boolean isPre);

    String getConfigContent(String groupName);

    String getConfigContentRecommand(String appKey, String groupName);

    String getConfig(String groupName, String key, String defaultValue);

    String getConfigRecommend(String appKey, String groupName, String key, String defaultValue);
}
