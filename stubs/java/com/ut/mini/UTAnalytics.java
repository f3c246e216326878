// Stand-in for outside code that cannot be had (not in any Maven artifact): only the members
// the program calls, written for this project.
package com.ut.mini;

import android.app.Application;
import android.content.Context;

import com.ut.mini.core.sign.IUTRequestAuthentication;

/** Analytics entry point: keeps the settings it is given and hands out one tracker. */
public class UTAnalytics {
    private static final UTAnalytics INSTANCE = new UTAnalytics();

    private final UTTracker tracker = new UTTracker();
    private volatile Context context;
    private volatile Application application;
    private volatile String channel;
    private volatile String userNick;
    private volatile String userId;
    private volatile boolean debug;
    private volatile boolean crashHandler = true;
    private volatile IUTRequestAuthentication authentication;

    public static UTAnalytics getInstance() {
        return INSTANCE;
    }

    public void updateUserAccount(String nick, String userId) {
        this.userNick = nick;
        this.userId = userId;
    }

    public void turnOnDebug() {
        debug = true;
    }

    public void turnOffCrashHandler() {
        crashHandler = false;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setAppApplicationInstance(Application application) {
        this.application = application;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setRequestAuthentication(IUTRequestAuthentication authentication) {
        this.authentication = authentication;
    }

    public UTTracker getDefaultTracker() {
        return tracker;
    }
}
