// Stand-in for outside code that cannot be had (not in any Maven artifact): only the members
// the program calls, written for this project.
package com.yunos.settings;

import android.content.Context;

/** System information: the vendor id is the JVM setting vendor.id (decimal or 0x hex), default 0. */
public class SystemInfoApiFw {
    private static final SystemInfoApiFw INSTANCE = new SystemInfoApiFw();

    public static SystemInfoApiFw getInstance(Context context) {
        return INSTANCE;
    }

    public int getVendorID() {
        return Integer.getInteger("vendor.id", 0);
    }
}
