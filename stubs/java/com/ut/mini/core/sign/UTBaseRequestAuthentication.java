// Stand-in for outside code that cannot be had (not in any Maven artifact): only the members
// the program calls, written for this project.
package com.ut.mini.core.sign;

/** Authentication by app key and app secret. */
public class UTBaseRequestAuthentication implements IUTRequestAuthentication {
    final String appKey;
    final String appSecret;

    public UTBaseRequestAuthentication(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }
}
