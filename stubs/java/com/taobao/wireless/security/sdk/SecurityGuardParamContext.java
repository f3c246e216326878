// Stand-in for outside code that cannot be had (not in any Maven artifact): only the members
// the program calls, written for this project.
package com.taobao.wireless.security.sdk;

import java.util.HashMap;
import java.util.Map;

/** What to sign: the app key, the parameters and a request type. */
public class SecurityGuardParamContext {
    public String appKey;
    public Map<String, String> paramMap = new HashMap<String, String>();
    public int requestType;
}
