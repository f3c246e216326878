// Stand-in for outside code that cannot be had (not in any Maven artifact): only the members
// the program calls, written for this project.
package com.aliyun.ams.tyid;

import android.content.Context;

/** Account service: the login id is the JVM setting tyid.loginid. */
public class TYIDManager {
    private static final TYIDManager INSTANCE = new TYIDManager();

    public static TYIDManager get(Context context) {
        return INSTANCE;
    }

    /** The login id; throws TYIDException when no one is logged in (tyid.loginid unset or blank). */
    public String yunosGetLoginId() throws TYIDException {
        String id = System.getProperty("tyid.loginid");
        if (id == null || id.trim().isEmpty()) {
            throw new TYIDException("no login id (tyid.loginid not set)");
        }
        return id;
    }
}
