/*
 * Sends tracking events to a statistics class that is looked up by name at run time, so the code
 * runs whether or not that class is present. Each commit overload builds an argument array and
 * calls one of three commitEvent overloads found through reflection. Each getter looks its method
 * up once, caches it behind a looked-up flag, and stores the loaded class in the shared eventClass
 * that every commit checks before invoking. A missing class or method leaves the cached method
 * null, so later commits do nothing; exceptions are logged, not thrown. unInit clears the flags so
 * that the next commit looks the methods up again.
 */
package mtopsdk.common.util;

import java.lang.reflect.Method;

public class UTAdapter {

    private static final String TAG = "mtopsdk.UTAdapter";
    // TBS.Ext.commitEvent(String pageName, int eventId, Object msg)
    private static final String MTOPSDK_UT_TAG_PREFIX = "MTOPSDK.";
    // TBS.Ext.commitEvent(String methods,int type, Object msg)
    private static final String MTOPSDK_UT_TAG = "MTOPSDK";

    /**
     * Shared by all three lookups, each of which loads the same class by name; the commit methods
     * pass it as the receiver of invoke.
     */
    private static Class eventClass;
    /**
     * com.taobao.statistic.TBS.Ext.commitEvent(String methods,int type, Object
     * msg)
     */
    private static Method commitMethod = null;
    /**
     * Set after the first lookup whether or not the method was found, so a failed lookup is not
     * repeated until unInit.
     */
    private static boolean commitMethodLookedUp = false;
    /**
     * com.taobao.statistic.TBS.Ext.commitEvent(String pageName, int eventId,
     * Object arg1, Object arg2, Object arg3, String ... kvs )
     */
    private static Method netPerfCommitMethod = null;
    /**
     * Plays the same role as commitMethodLookedUp, for the six-argument overload.
     */
    private static boolean netPerfMethodLookedUp = false;
    /**
     * com.taobao.statistic.TBS.Ext.commitEvent(int eventId,Object arg1,Object
     * arg2,Object arg3)
     */
    private static Method netExcepCommitMethod = null;
    private static boolean netExcepMethodLookedUp = false;

    /**
     * 埋点 com.taobao.statistic.TBS.Ext.commitEvent(int eventId, Object arg1,Object
     * arg2,Object arg3)
     * 
     * @param eventId
     * @param arg1
     * @param arg2
     * @param arg3
     */
    public static void commit(int eventId, Object arg1, Object arg2, Object arg3) {
        try {
            // eventId is boxed to Integer here; Method.invoke unboxes it to match the int
            // parameter.
            Object[] evendArg = new Object[] { eventId, arg1, arg2, arg3 };
            Method mtd = getNetExcepMethod(new Class[] { int.class, Object.class, Object.class,
                    Object.class });
            if (null != mtd) {
                if (null != eventClass) {
                    // mtd and netExcepCommitMethod are the same object once the lookup has run,
                    // since the getter returns that field.
                    netExcepCommitMethod.invoke(eventClass, evendArg);
                }
            }
        } catch (Exception e) {
            TBSdkLog
                    .e(TAG,
                       StackTraceUtil
                               .getCustomStackTrace(
                                                    e,
                                                    "UTAdapter commit(int eventId, Object arg1,Object arg2,Object arg3) failed---"));
        }
    }

    /**
     * 埋点 com.taobao.statistic.TBS.Ext.commitEvent(String methods, int type, Object msg)
     * 
     * @param eventId
     * @param msg
     */
    public static void commit(int eventId, String msg) {
        try {
            // The first argument is the fixed tag "MTOPSDK" rather than a page name.
            Object[] evendArg = new Object[] { MTOPSDK_UT_TAG, eventId, msg };
            // Shares the three-argument lookup with commit(String, int, String), so both overloads
            // reuse one cached method.
            Method commitMethod = getMethod();

            if (null != commitMethod) {
                if (null != eventClass) {
                    commitMethod.invoke(eventClass, evendArg);
                }
            }
        } catch (Exception e) {
            TBSdkLog.i(
                       TAG,
                       StackTraceUtil.getCustomStackTrace(e, "UTAdapter commit(int eventId, String msg) failed ---"));
        }
    }

    /**
     * 埋点 com.taobao.statistic.TBS.Ext.commitEvent(String pageName, int eventId,
     * Object arg1, Object arg2, Object arg3, String ... kvs )
     * 
     * @param pageName
     * @param eventId
     *            eventId事件类型的ID
     * @param arg1
     * @param arg2
     * @param arg3
     * @param args
     */
    public static void commit(String pageName, int eventId, Object arg1, Object arg2,
                                 Object arg3, String... args) {
        try {
            // args goes in as a single element, the whole String array, so it lines up with the
            // String[] varargs parameter; spreading it out would change the argument count and
            // fail the call.
            Object[] evendArg = new Object[] { pageName, eventId, arg1, arg2, arg3, args };
            // The parameter types are used only on the first call; later calls return the cached
            // method whatever types are passed.
            Method mtd = getNetPerfMethod(new Class[] { String.class, int.class, Object.class,
                    Object.class, Object.class, String[].class });
            if (null != mtd) {
                if (null != eventClass) {
                    netPerfCommitMethod.invoke(eventClass, evendArg);
                }
            }
        } catch (Exception e) {
            TBSdkLog
                    .e(TAG,
                       StackTraceUtil
                               .getCustomStackTrace(
                                                    e,
                                                    "UTAdapter commit(String pageName,int eventId, Object arg1,Object arg2,Object arg3,String ... kvs) failed ---"));
        }
    }

    /**
     * 埋点 com.taobao.statistic.TBS.Ext.commitEvent(String pageName,int eventId,
     * Object msg)，pageName 前加 "MTOPSDK." 前缀
     * 
     * @param pageName
     * @param eventId
     *            eventId事件类型的ID
     * @param msg
     */
    public static void commit(String pageName, int eventId, String msg) {
        try {
            // The page name gets the "MTOPSDK." prefix, so "login" is sent as "MTOPSDK.login" and
            // a null page name as "MTOPSDK.null".
            Object[] evendArg = new Object[] { MTOPSDK_UT_TAG_PREFIX + pageName, eventId, msg };
            Method commitMethod = getMethod();
            if (null != commitMethod) {
                if (null != eventClass) {
                    commitMethod.invoke(eventClass, evendArg);
                }
            }
        } catch (Exception e) {
            TBSdkLog
                    .e(TAG,
                       StackTraceUtil
                               .getCustomStackTrace(
                                                    e,
                                                    "UTAdapter commit(String pageName,int eventId, String msg) failed ---"));
        }
    }

    public static Method getMethod() {
        if (commitMethodLookedUp) {
            return commitMethod;
        } else {
            try {
                Class[] ArgsClass = new Class[] { String.class, int.class, Object.class };
                // Loads the nested Ext class of TBS through this class's loader; if it is absent
                // the exception is logged and commitMethod stays null.
                eventClass = UTAdapter.class.getClassLoader().loadClass("com.taobao.statistic.TBS$Ext");
                if (null != eventClass) {
                    commitMethod = eventClass.getDeclaredMethod("commitEvent", ArgsClass);
                }
            } catch (Exception e) {
                TBSdkLog
                        .e(TAG,
                           StackTraceUtil
                                   .getCustomStackTrace(e,
                                                        "Connot Found \"TBS.Ext.commitEvent(String, int, Object)\" Method ---"));
            }

            // Set outside the try, so it holds after a failed lookup too.
            commitMethodLookedUp = true;

            return commitMethod;
        }
    }

    /**
     * Used by commit(int, Object, Object, Object); returns null when the class or a matching
     * overload is absent.
     */
    public static Method getNetExcepMethod(Class[] ArgsClass) {
        if (netExcepMethodLookedUp) {
            return netExcepCommitMethod;
        } else {
            try {
                eventClass = UTAdapter.class.getClassLoader().loadClass("com.taobao.statistic.TBS$Ext");
                if (null != eventClass) {
                    netExcepCommitMethod = eventClass.getDeclaredMethod("commitEvent", ArgsClass);
                }
            } catch (Exception e) {
                TBSdkLog
                        .e(TAG,
                           StackTraceUtil
                                   .getCustomStackTrace(e,
                                                        "Connot Found \"TBS.Ext.commitEvent(int, Object, Object, Object)\" Method ---"));
            }

            netExcepMethodLookedUp = true;

            return netExcepCommitMethod;
        }
    }

    public static Method getNetPerfMethod(Class[] ArgsClass) {
        if (netPerfMethodLookedUp) {
            return netPerfCommitMethod;
        } else {
            try {
                eventClass = UTAdapter.class.getClassLoader().loadClass("com.taobao.statistic.TBS$Ext");
                if (null != eventClass) {
                    netPerfCommitMethod = eventClass.getDeclaredMethod("commitEvent", ArgsClass);
                }
            } catch (Exception e) {
                TBSdkLog
                        .e(TAG,
                           StackTraceUtil
                                   .getCustomStackTrace(e,
                                                        "Connot Found \"TBS.Ext.commitEvent(String, int, Object, Object, Object, String...)\" Method ---"));
            }

            netPerfMethodLookedUp = true;

            return netPerfCommitMethod;
        }
    }

    /**
     * Only the flags are cleared; the cached methods and eventClass stay until the next lookup
     * overwrites them.
     */
    public static void unInit() {
        commitMethodLookedUp = false;
        netPerfMethodLookedUp = false;
        netExcepMethodLookedUp = false;
    }

    /**
     * MTOP SDK 埋点事件ID
     */
    public static final int MTOPSDK_EVENT_ERROR_COMMON = 64390;
    public static final int MTOPSDK_EVENT_ERROR = 64391;
    public static final int MTOPSDK_EVENT_FILE_UPLOAD = 64303;

    public static final int MTOPSDK_EVENT_PERFORMANCE = 64301;
    public static final int MTOPSDK_EVENT_CACHE = 64302;
    public static final int MTOPSDK_EVENT_LINK_MULTIPLEXING = 64350;
    public static final int MTOPSDK_EVENT_PERFORMANCE_STATISTICS = 64351;

}
