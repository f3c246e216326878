// Stand-in for outside code that cannot be had (not in any Maven artifact): only the members
// the program calls, written for this project.
package com.ut.mini.core.sign;

/** Authentication through the security component: only the app key is held here. */
public class UTSecuritySDKRequestAuthentication implements IUTRequestAuthentication {
    private final String appKey;

    public UTSecuritySDKRequestAuthentication(String appKey) {
        this.appKey = appKey;
    }

    @Override
    public String getAppkey() {
        return appKey;
    }
}
