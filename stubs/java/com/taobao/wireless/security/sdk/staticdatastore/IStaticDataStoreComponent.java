// Stand-in for outside code that cannot be had (not in any Maven artifact): only the members
// the program calls, written for this project.
package com.taobao.wireless.security.sdk.staticdatastore;

public interface IStaticDataStoreComponent {
    /** The app key stored at the index, or null when there is none. */
    String getAppKeyByIndex(int index);
}
