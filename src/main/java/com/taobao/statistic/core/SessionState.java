/*
 * Keeps per-session tracking state: the logged-in user, per-page values, properties, argument
 * lists and timers, and the durations accumulated as pages are left. enterPage records the current
 * page and its start time; leavePage folds the elapsed time into the pending, last and total
 * durations, and takePendingDuration drains the pending part. setUserIdAndNick pushes the user id
 * into WebView cookies and storage and, when the nick changes, commits a user-track event and
 * refreshes the log header. buildLogLine, under the object lock, joins device, login, page and
 * custom-property values from the shared statistic modules into one double-bar-separated record.
 */
package com.taobao.statistic.core;

import android.content.Context;
import android.support.v4.view.a_2;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.taobao.statistic.config.StatisticModule;
import com.taobao.statistic.info.base.BaseInfo;

import anetwork.channel.connection.g;

import org.garnevio.base.codec.binary.text.TextEncoder;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

public final class SessionState extends StatisticModule {
    /**
     * Returns the String that a_2.a yields for class c and name s, or null when c is null, when
     * a_2.a(s) holds, or when the result is null or not a String. buildLogLine passes static
     * method names of an optional class here.
     */
    private static String readStaticString(Class c, String s) {
        if (c == null || a_2.a(s)) {
            return null;
        }

        Object obj = a_2.a(c, s);
        if (obj == null) {
            return null;
        }
        if (obj instanceof String) {
            return (String) obj;
        }
        return null;
    }

    /**
     * Substitutes "-" whenever a_2.a(s) holds and otherwise returns s unchanged; buildLogLine
     * wraps nearly every field of the record with it.
     */
    private static String orDash(String s) {
        return a_2.a(s) ? "-" : s;
    }

    /**
     * setPageProperty and getPropertyPairs dereference this map without a null check, so it must
     * exist before either runs.
     */
    private Hashtable pageProperties;
    private Hashtable pageValues;
    /**
     * Maps a key to an ArrayList of argument strings; addPageArgs and removePageArgs return early
     * while this map is null.
     */
    private Hashtable pageArgs;
    /**
     * Maps a page name to its PageTimer, whose enterTime is set on the first entry to that page
     * and read by getPageDuration.
     */
    private Hashtable pageTimers;

    private String userNick;
    private String userId;
    private String longLoginNick;
    private String pageLabel;
    private boolean hasLabel;

    private String appKey;
    private String cachedTtid;

    /**
     * Milliseconds added by leavePage: total grows without reset, pending is drained by
     * takePendingDuration, and last holds the most recent single stay.
     */
    private long totalDuration;
    private long pendingDuration;
    private long lastDuration;

    private String currentPageValue;
    private String currentPageKey;
    private long pageStartTime;

    private Properties commonProperties;

    private boolean pageClosed;

    /**
     * Bit field; markDestroyed ORs in 8 when the current page is destroyed.
     */
    private int stateFlags;

    //<editor-fold desc="基础调用">
    public final synchronized void clearCommonProperties() {
        if (this.commonProperties != null) {
            this.commonProperties.clear();
        }
    }
    //</editor-fold>


    //<editor-fold desc="辅助设置">
    public final void addPageArgs(String key, String... args) {
        int i;
        if (a_2.a(key) || this.pageArgs == null ||
                args == null || args.length <= 0)
            return;
        // For an existing list, only strings not yet present are appended, so [a,b] plus args
        // (b,c) becomes [a,b,c]; a new key takes args in order, duplicates included.
        ArrayList arr = (ArrayList) this.pageArgs.get(key);
        if (arr == null) {
            arr = new ArrayList();
            int length = args.length;
            for (i = 0; i < length; i++) {
                arr.add(args[i]);
            }
            this.pageArgs.put(key, arr);
        } else {
            int length = args.length;
            for (i = 0; i < length; i++) {
                String arg = args[i];
                if (!arr.contains(arg)) {
                    arr.add(arg);
                }
            }
        }
    }

    public final void removePageArgs(String key, String... args) {
        if (a_2.a(key) || this.pageArgs == null ||
                args == null || args.length <= 0)
            return;
        // ArrayList.remove(Object) drops only the first occurrence, so a value stored twice under
        // a key needs two removals.
        if (!this.pageArgs.containsKey(key))
            return;
        ArrayList arr = (ArrayList) this.pageArgs.get(key);
        if (arr != null) {
            for (String arg : args) {
                if (arr.contains(arg)) {
                    arr.remove(arg);
                }
            }
        }
    }

    public final String[] getPageArgs(String key) {
        if (a_2.a(key) || this.pageArgs == null)
            return null;
        if (this.pageArgs.containsKey(key)) {
            ArrayList arr = (ArrayList) this.pageArgs.get(key);
            if (arr != null && arr.size() > 0) {
                // Returns the list copied into an array, or null for a missing key or an empty
                // list, so callers must null-check rather than test the length.
                return (String[]) arr.toArray(new String[arr.size()]);
            }
        }
        return null;
    }

    public final void setPageProperty(String key, Object value) {
        if (a_2.a(key))
            return;
        // The value is converted through a_2.a; when a_2.a(strVal) holds, the key is removed
        // instead of stored, so such a value clears the property.
        String strVal = a_2.a(value);
        if (a_2.a(strVal)) {
            if (this.pageProperties.containsKey(key)) {
                this.pageProperties.remove(key);
            }
            return;
        }
        if (this.pageProperties.containsKey(key)) {
            this.pageProperties.remove(key);
        }
        this.pageProperties.put(key, strVal);
    }

    /**
     * Builds "key=value" strings for keys with a stored property, skipping keys and values for
     * which a_2.a holds; keys (a,b) with only a=1 stored give ["a=1"]. Returns null rather than an
     * empty array when nothing matches.
     */
    public final String[] getPropertyPairs(String[] keys) {
        if (keys == null)
            return null;
        List arr = new LinkedList();

        for (String key : keys) {
            if (a_2.a(key))
                continue;
            String val = (String) this.pageProperties.get(key);
            if (a_2.a(val))
                continue;
            arr.add(key + "=" + val);
        }
        String[] result = null;
        if (arr.size() > 0) {
            result = (String[]) arr.toArray(new String[arr.size()]);
        }
        return result;
    }

    public final synchronized void setCommonProperties(Properties properties) {
        if (properties != null) {
            // Combines the given properties with the current ones through a_2.a and then refreshes
            // the log header; a null argument leaves both untouched.
            this.commonProperties = a_2.a(properties, this.commonProperties);
            statistic.getLogHeader().refresh();
        }
    }
    //</editor-fold>

    //<editor-fold desc="Session内信息">
    public final void setUserIdAndNick(String userNick, String userId) {
        // Captured before any update so that the nick comparison below sees the previous value.
        String currentUserNick = this.userNick;
        try {
            Pattern pattern;
            if (!a_2.a(userId)) {
                // Only an id matching "[0-9]*" in full, such as "12345" but not "u12", is written
                // as a unb cookie on the four domains; any id reaching this branch is still saved
                // to storage and kept in the field.
                pattern = Pattern.compile("[0-9]*");
                if (userId != null &&
                        pattern.matcher(userId).matches()) {
                    try {
                        Context ctx = statistic.getContext();
                        CookieSyncManager.createInstance(ctx);
                        CookieManager cm = CookieManager.getInstance();
                        if (cm != null) {
                            cm.setAcceptCookie(true);
                            cm.setCookie(".market.example", "unb=" + userId);
                            cm.setCookie(".search.example", "unb=" + userId);
                            cm.setCookie(".store.example", "unb=" + userId);
                            cm.setCookie(".metrics.example", "unb=" + userId);
                        }
                        // Exceptions from the cookie work are swallowed in this inner block, so
                        // the storage write and field update below still run.
                        CookieSyncManager.getInstance().sync();
                    } catch (Exception e0) {
                        // cookie sync is best effort
                    }
                }
                // Stores the id under key "uid" in the shared storage before updating the field.
                g editor = statistic.getStorage().edit();
                if (editor != null) {
                    editor.a("uid", userId);
                    editor.c();
                }
                this.userId = userId;
            } else {
                // When a_2.a(userId) holds, the unb cookie on the same four domains is overwritten
                // with a single space, and userId keeps its previous value.
                Context ctx = statistic.getContext();
                CookieSyncManager.createInstance(ctx);
                CookieManager cm = CookieManager.getInstance();
                if (cm != null) {
                    cm.setAcceptCookie(true);
                    cm.setCookie(".market.example", "unb= ");
                    cm.setCookie(".search.example", "unb= ");
                    cm.setCookie(".store.example", "unb= ");
                    cm.setCookie(".metrics.example", "unb= ");
                }
                CookieSyncManager.getInstance().sync();
            }
        } catch (Exception e) {
            // failures here must not block the nick update below
        }
        // userNick must be non-null: equals is called on it directly, after the id and cookie work
        // above has already run.
        if (!userNick.equals(currentUserNick)) {
            if ((!a_2.a(userNick)) && (!userNick.equals("-"))) {
                if (!a_2.a(currentUserNick)) {
                    currentUserNick.equals("-");
                }
                // A new nick that is not "-" and for which a_2.a does not hold is reported as
                // event 1007 on page Page_Usertrack, then kept as the long-login nick and saved
                // under "longLoginUserNick" after TextEncoder encoding.
                statistic.getEventCommitter().commit("Page_Usertrack", 1007, userNick);

                this.longLoginNick = userNick;
                g editor = statistic.getStorage().edit();
                if (editor != null) {
                    editor.a("longLoginUserNick", TextEncoder.encode(userNick.getBytes()));
                    editor.c();
                    TrackLogger.log(2, "saveLongLoginUserNick",
                            "userNick is :" + userNick);
                }
            } else if ((!a_2.a(currentUserNick)) &&
                    (!currentUserNick.equals("-"))) {
            }
            // The stored nick falls back to "-" when a_2.a holds for the new one, and the log
            // header is rebuilt only when the nick actually changed.
            this.userNick = a_2.a(userNick) ?
                    "-" : userNick;
            statistic.getLogHeader().refresh();
        }
    }
    //</editor-fold>

    //<editor-fold desc="Page信息">
    public final long getLastDuration() {
        return this.lastDuration;
    }

    /**
     * Returns the time accumulated since the previous call and resets it, so each stay is handed
     * out once; leaves of 300 and 200 ms yield 500, then 0 on the next call.
     */
    public final long takePendingDuration() {
        long result = this.pendingDuration;
        this.pendingDuration = 0L;
        return result;
    }

    public final boolean isPageClosed() {
        return this.pageClosed;
    }

    public final void enterPage(String pageName, String pageValue) {
        if (a_2.a(pageName) || a_2.a(pageValue)) {
            return;
        }
        // Start time for leavePage's duration; re-entering resets it, so only the latest stay on
        // the current page is counted.
        this.pageStartTime = System.currentTimeMillis();
        if (this.pageValues.containsKey(pageName)) {
            this.pageValues.remove(pageName);
        }
        this.pageValues.put(pageName, pageValue);

        this.currentPageValue = pageValue;
        this.currentPageKey = pageName;

        PageTimer data = null;
        if (!this.pageTimers.containsKey(pageName)) {
            data = new PageTimer(this);
            this.pageTimers.put(pageName, data);
        } else {
            data = (PageTimer) this.pageTimers.get(pageName);
        }
        if (data != null) {
            // enterTime is set only on the first entry of a page name and never reset here, so
            // getPageDuration measures from that first entry.
            if (data.enterTime == 0L) {
                data.enterTime = System.currentTimeMillis();
            } else {
                System.currentTimeMillis();
            }
        }
        this.pageClosed = false;
    }

    public final boolean leavePage(String pageName) {
        boolean result;
        if (!a_2.a(pageName) &&
                this.pageValues.containsKey(pageName)) {
            // Time is counted only when leaving the current page after enterPage set a start time:
            // a start of 1000 and a leave at 1750 add 750 to pending and total and set last to
            // 750. Leaving a known page that is not current only marks the page closed.
            if ((pageName.equals(this.currentPageKey)) &&
                    (this.pageStartTime > 0L)) {
                long dura = System.currentTimeMillis() - this.pageStartTime;
                this.pendingDuration += dura;
                this.lastDuration = dura;
                this.totalDuration += dura;
            }
            this.pageClosed = true;
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    public final boolean markDestroyed(String pageName) {
        boolean result = false;
        if (!a_2.a(pageName) &&
                this.pageValues.containsKey(pageName)) {
            // Only the current page sets flag 8, but any page held in pageValues returns true.
            if (pageName.equals(this.currentPageKey)) {
                this.stateFlags |= 8;
            }
            result = true;
        }
        return result;
    }

    public final String getCurrentPageKey() {
        return this.currentPageKey;
    }

    public final String getCurrentPageValue() {
        return this.currentPageValue;
    }

    /**
     * Falls back to "-" for an unknown key or for a stored value for which a_2.a holds.
     */
    public final String getPageValue(String key) {
        if ((!a_2.a(key)) &&
                (this.pageValues.containsKey(key))) {
            String result = (String) this.pageValues.get(key);
            if (!a_2.a(result)) {
                return result;
            }
        }
        return "-";
    }

    /**
     * Unlike enterPage, this stores without validating key or value, and Hashtable.put throws
     * NullPointerException on a null key or value.
     */
    public final void setPageValue(String key, String value) {
        if (this.pageValues.containsKey(key)) {
            this.pageValues.remove(key);
        }
        this.pageValues.put(key, value);
    }

    /**
     * Measures from the page's first enterTime to now, clamped to 0 if the clock went backwards; a
     * page entered at 5000 and queried at 8200 gives 3200. Unknown pages give 0.
     */
    public final long getPageDuration(String pageName) {
        if (a_2.a(pageName)) {
            return 0L;
        }
        if (this.pageTimers.containsKey(pageName)) {
            PageTimer virtualDuration = (PageTimer) this.pageTimers.get(pageName);
            Long enterTime = virtualDuration.enterTime;
            if (enterTime != null) {
                Long curTime = System.currentTimeMillis();
                Long dura = curTime - enterTime;
                if (dura.longValue() < 0L) {
                    dura = 0L;
                }
                return dura.longValue();
            }
        }
        return 0L;
    }

    public final void setLabel(String label) {
        // Values for which a_2.a holds are ignored, so an earlier label survives; hasLabel stays
        // true once any label has been set.
        if (!a_2.a(label)) {
            if (!this.hasLabel) {
                this.hasLabel = true;
            }
            this.pageLabel = label;
        }
    }

    public final String getLabel() {
        return this.pageLabel;
    }
    //</editor-fold>

    //<editor-fold desc="构造数据段">
    public final synchronized String buildLogLine() {
        // The three shared modules are fetched once, and the field reads below use these
        // references.
        SdkConfig config = statistic.getSdkConfig();
        BaseInfo baseInfo = statistic.getBaseInfo();
        LoginInfo loginInfo = statistic.getLoginInfo();

        String sdkVersion = orDash(config.getSdkVersion());

        String adVersion = orDash(baseInfo.getAdVersion());
        String clientVersion = orDash(baseInfo.getClientVersion());
        String utdid = orDash(baseInfo.getUtdid());

        String macAddress = orDash(baseInfo.getMacAddress());
        String platForm = orDash(baseInfo.getPlatform());
        String osVersion = orDash(baseInfo.getOsVersion());
        String deviceInfo = orDash(baseInfo.getDeviceInfo());
        String netAccess = orDash(baseInfo.getNetAccess());
        String operators = orDash(baseInfo.getOperators());
        String screenInfo = orDash(baseInfo.getScreenInfo());

        String hashedUserId = orDash(loginInfo.getUserId());
        String hashedShortNick = orDash(loginInfo.getUserNick());
        String userName = orDash(baseInfo.getUserName());

        String hashedLongNick = orDash(this.longLoginNick);
        String hashedCurrentUserNick = orDash(this.userNick);

        String appName = orDash(baseInfo.getAppName());
        String appVersion = orDash(baseInfo.getAppVersion());
        String pageName = orDash(baseInfo.getPageName());
        String pageValue = orDash(baseInfo.getPageValue());
        // appKey, remoteIp and appMd5 hold the SDK platform, the SDK client version and this
        // object's appKey, so the record's content is defined by position, not by these names.
        String appKey = orDash(config.getPlatform());
        String remoteIp = orDash(config.getClientVersion());
        String appMd5 = orDash(this.appKey);
        String extraInfo = orDash(baseInfo.getExtraInfo());

        // Slot 26 carries the SDK config's app key, or "-" when a_2.a holds for it.
        String screenScale = statistic.getSdkConfig().getAppKey();
        if (!a_2.a(screenScale)) {
            config = statistic.getSdkConfig();
            screenScale = orDash(screenScale);
        } else {
            screenScale = "-";
        }

        // Custom properties start as "-"; the copy returned by a_2.a is printed with
        // Properties.toString and its braces stripped, so {a=1, b=2} becomes "a=1, b=2".
        String customProperties = "-";
        if (this.commonProperties != null) {
            Properties dtProp = a_2.a(this.commonProperties);
            if (dtProp != null) {
                try {
                    customProperties = dtProp.toString().replaceAll("[{}]", "");
                } catch (Exception e) {
                }
            }
        }
        // Each extra tag either replaces a "-" placeholder or is appended after a comma: with no
        // custom properties and user id 42 the field becomes "_uid=42", and with "a=1" it becomes
        // "a=1,_uid=42".
        if (!a_2.a(this.userId)) {
            if ((a_2.a(customProperties)) || (customProperties.equals("-")))
                customProperties = "_uid=" + this.userId;
            else {
                customProperties = customProperties + ",_uid=" + this.userId;
            }
        }
        Class ttidChangeTrend = null;
        try {
            // The TTID class is optional; when it cannot be loaded, the _sc, _cc and _oc tags are
            // all left out.
            ttidChangeTrend = Class.forName("com.taobao.tao.TTIDChangeTrend");
        } catch (ClassNotFoundException e) {
        }

        if (ttidChangeTrend != null) {
            // The _sc value is looked up once and cached in cachedTtid, while _cc and _oc are read
            // again on every call.
            String ttid = this.cachedTtid;
            if (a_2.a(ttid)) {
                ttid = readStaticString(ttidChangeTrend, "getTTIDFromSystem");
                this.cachedTtid = ttid;
            }
            if (!a_2.a(ttid)) {
                if ((a_2.a(customProperties)) || (customProperties.equals("-")))
                    customProperties = "_sc=" + ttid;
                else {
                    customProperties = customProperties + ",_sc=" + ttid;
                }
            }
            ttid = readStaticString(ttidChangeTrend, "getCurrentUseTTID");
            if (!a_2.a(ttid)) {
                if ((a_2.a(customProperties)) || (customProperties.equals("-")))
                    customProperties = "_cc=" + ttid;
                else {
                    customProperties = customProperties + ",_cc=" + ttid;
                }
            }
            ttid = readStaticString(ttidChangeTrend, "getOldUseTTID");
            if (!a_2.a(ttid)) {
                if ((a_2.a(customProperties)) || (customProperties.equals("-")))
                    customProperties = "_oc=" + ttid;
                else {
                    customProperties = customProperties + ",_oc=" + ttid;
                }
            }
        }

        // Formats 29 values, each followed by "||", including a trailing separator after the last;
        // positions 17, 27 and 28 are fixed "-" placeholders.
        return String.format("%s||%s||%s||%s||%s||%s||%s||%s||%s||%s||%s||%s||%s||%s||%s||%s||%s||%s||%s||%s||%s||%s||%s||%s||%s||%s||%s||%s||%s||", new Object[]{
                sdkVersion, adVersion, clientVersion, utdid, macAddress, platForm, osVersion, deviceInfo,
                netAccess, operators, screenInfo, hashedUserId, hashedShortNick, userName, hashedLongNick, hashedCurrentUserNick, "-",
                appName, appVersion, pageName, pageValue, appKey, remoteIp, appMd5, extraInfo, screenScale, "-", "-",
                a_2.a(customProperties) ? "-" : customProperties}
        );
    }
    //</editor-fold>
}
