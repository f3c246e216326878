// Stand-in for outside code that cannot be had (not in any Maven artifact): only the members
// the program calls, written for this project.
package com.ut.mini.core.sign;

/** Authentication through the security component: only the app key is held here. */
public class UTSecuritySDKRequestAuthentication implements IUTRequestAuthentication {
    final String appKey;

    public UTSecuritySDKRequestAuthentication(String appKey) {
        this.appKey = appKey;
    }
}
