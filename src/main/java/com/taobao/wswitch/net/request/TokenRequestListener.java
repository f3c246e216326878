/*
 * Handles the reply to a config token request for a set of group names. A successful reply is
 * converted, and its data string is parsed into a ConfigToken. That token is stored in
 * ConfigContainer for those groups, and a detail init request then starts with the same groups,
 * token and retry count. A failed reply stores a null token for the groups instead.
 */
package com.taobao.wswitch.net.request;

import com.taobao.wswitch.business.ConfigContainer;
import com.taobao.wswitch.constant.ConfigConstant;
import com.taobao.wswitch.model.ConfigMtopResponse;
import com.taobao.wswitch.model.ConfigToken;
import com.taobao.wswitch.util.EntityHelper;
import com.taobao.wswitch.util.LogUtil;

import java.util.Map;

import mtopsdk.common.util.StringUtils;
import mtopsdk.mtop.common.DefaultMtopCallback;
import mtopsdk.mtop.common.MtopFinishEvent;
import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.util.MtopConvert;

class TokenRequestListener extends DefaultMtopCallback {
    
    private final String[] gNames;
    private final int loopTime;
    
    public TokenRequestListener(String[] gNames, int loopTime) {
        this.gNames = gNames;
        this.loopTime = loopTime;
    }
    
    /**
     * Reads the token from key "t" and its validity from key "l"; a missing or non-numeric "l"
     * keeps ConfigConstant.LOCAL_TOKEN_CACHE_TIME, so {t=abc, l=600} gives 600 while {t=abc, l=x}
     * logs and keeps the default. An empty input, an empty map or an empty token yields null.
     */
    private ConfigToken parseConfigToken(String resultConfig) {
        ConfigToken configToken = null;
        if (StringUtils.isEmpty(resultConfig)) {
            return configToken;
        }

        Map map = EntityHelper.string2Map(resultConfig);
        if (map == null || map.isEmpty()) {
            return configToken;
        }

        String token = (String) map.get("t");

        if (StringUtils.isEmpty(token)) {
            return configToken;
        }
        
        long validityTime = ConfigConstant.LOCAL_TOKEN_CACHE_TIME;
        String cacheTimeValue = (String) map.get("l");
        if(!StringUtils.isEmpty(cacheTimeValue)){
            try {
                validityTime = Long.valueOf(cacheTimeValue);
            } catch (Exception e) {
                LogUtil.Loge("ConfigContainer", 
                        "cacheTimeValue to long error,detail:" + cacheTimeValue +"," +  e.getMessage());
            }
        }

        configToken = new ConfigToken(token,validityTime);
        
        return configToken;
    }
    
    @Override
    public void onFinished(MtopFinishEvent finishEvent, Object context) {
        super.onFinished(finishEvent, context);

        if (finishEvent == null || finishEvent.getMtopResponse() == null) {
            LogUtil.Loge("ConfigContainer", "invalid MtopFinishEvent or MtopResponse ");
            return;
        }

        MtopResponse mtopResponse = finishEvent.getMtopResponse();
        LogUtil.Logd("ConfigContainer", "ConfigTokenRequest onDataArrive");
        if (mtopResponse.isApiSuccess()) {
            try {
                BaseOutDo baseOutDo = MtopConvert
                        .mtopResponseToOutputDO(mtopResponse,
                                ConfigMtopResponse.class);
                if (baseOutDo == null) {
                    return;
                }

                // When parsing yields null, nothing is stored and no init request follows, unlike
                // a failed reply, which stores a null token.
                ConfigToken  configToken = parseConfigToken((String)baseOutDo.getData());
                if(configToken !=null){
                    ConfigContainer.getInstance().setConfigToken(configToken, gNames);
                    //接续init请求
                    if (gNames != null && gNames.length > 0) {
                        // The init request runs only when group names exist, though the token is
                        // stored for a null or empty array too.
                        new ConfigDetailInitRequest(gNames, configToken.getToken(), loopTime).syncByDefault();
                    }
                }
            } catch (Exception e) {
                LogUtil.Loge("ConfigContainer", e.getMessage());
                return;
            }
        } else {
            LogUtil.Logd("ConfigContainer", "config token register fail!");
            ConfigContainer.getInstance().setConfigToken(null, gNames);
        }
    }

}
