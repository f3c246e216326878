/*
 * Holds the login state for the statistics module: a logged-in flag plus the user nick and id,
 * exposed only through getters, with isLogin and isLoggedIn reading the same flag.
 */
package com.taobao.statistic.core;

import com.taobao.statistic.config.StatisticModule;

public final class LoginInfo extends StatisticModule {
    private boolean loggedIn;
    private String userNick;
    private String userId;

    public final boolean isLoggedIn() {
        return loggedIn;
    }

    public final String getUserNick() {
        return userNick;
    }

    public final String getUserId() {
        return userId;
    }

    public final boolean isLogin() {
        return loggedIn;
    }
}
