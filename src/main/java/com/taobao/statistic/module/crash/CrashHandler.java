/*
 * Collects information when the app crashes and decides whether to report the crash and end the
 * process. uncaughtException passes each uncaught throwable to buildCrashResult, which combines
 * the stack trace with the engine's operation history into event data. Traces that mention the
 * statistic packages are committed at once as a 6001 event under Page_CrashHandler. Other traces
 * come back reportable and are committed under the current page name. Unless the thread is a
 * daemon and the result is not fatal, the handler then marks the app crashed, optionally waits,
 * and kills its own process. recordCrash keeps a separate per-hash tally in crashReports; it reads
 * the inherited statistic engine without a null check, while uncaughtException does nothing when
 * the engine is null.
 */
package com.taobao.statistic.module.crash;

import android.support.v4.view.a_2;

import anetwork.channel.connection.g;

import com.shared.event.EventArgs;
import com.taobao.statistic.ScreenState;
import com.taobao.statistic.StatisticState;
import com.taobao.statistic.config.StatisticModule;
import com.taobao.statistic.core.TBSLogger;

import org.garnevio.android.utils.HashUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;

/**
 * 统计模块的崩溃处理<br>
 * 用于处理APP崩溃时信息收集
 */
public final class CrashHandler extends StatisticModule implements Thread.UncaughtExceptionHandler {
    /**
     * Read only by uncaughtException: when this is true and killDelay is positive, the handler
     * sleeps killDelay milliseconds before killing the process.
     */
    private boolean waitBeforeKill;
    private int killDelay;
    /**
     * Maps the hash of a trimmed crash message to its CrashReport, so a repeated crash with the
     * same message raises a count instead of adding an entry.
     */
    private Hashtable crashReports = new Hashtable();

    /**
     * 根据捕获的异常消息处理崩溃信息
     */
    private CrashResult buildCrashResult(Throwable exception) {
        if (exception != null) {
            // The cause, when present, supplies the key and the stack check, while the printed
            // trace below still comes from the outer exception.
            Throwable thr = exception.getCause();
            if (thr == null) {
                thr = exception;
            }
            if (thr != null) {
                StackTraceElement[] stackLines = thr.getStackTrace();
                if (stackLines.length > 0 && stackLines[0] != null) {
                    String key = thr.toString();
                    String crashMsg = "";
                    StringWriter sw = null;
                    PrintWriter pw = null;

                    try {
                        sw = new StringWriter();
                        pw = new PrintWriter(sw);
                        // printStackTrace writes the outer exception and its cause chain; each
                        // newline is then replaced by "++" so the trace fits on one line.
                        exception.printStackTrace(pw);
                        crashMsg = sw.toString();
                    } catch (Exception ex) {
                        // 不处理
                    } finally {
                        try {
                            pw.close();
                            sw.close();
                        } catch (Exception ex) {
                            // 不处理
                        }
                    }
                    if (!a_2.a(crashMsg)) {
                        crashMsg = crashMsg.replaceAll("\n", "++");
                    }

                    // The key is the cause's toString cut to a short name:
                    // "java.lang.IllegalStateException: boom" has no "}:" and becomes
                    // "java.lang.IllegalStateException", while "Foo{x}: boom" keeps only "boom".
                    int i = key.indexOf("}:");
                    if (i > 0) {
                        key = key.substring(i + 2).trim();
                    } else {
                        int j = key.indexOf(":");
                        if (j > 0) {
                            key = key.substring(0, j);
                        }
                    }
                    // The limit applies after the newline replacement; a 3000-character trace
                    // keeps its first 2571 characters, because the cut is at contentLimit - 1.
                    int contentLimit = 2572;
                    if (crashMsg.length() > contentLimit) {
                        crashMsg = crashMsg.substring(0, contentLimit - 1);
                    }

                    String crashHash = HashUtils.hash(crashMsg);

                    // The hash covers only the trimmed trace, while the committed content also
                    // carries the operation history.
                    String operateMsg = statistic.getOperationHistory().toHistoryString();

                    String crashContent = String.format("StackTrace=====>%sOperatorHistory=====>%s", crashMsg, operateMsg);

                    // Crashes whose trace mentions these packages are committed here and marked
                    // not reportable, so uncaughtException does not commit them a second time.
                    if (crashMsg.contains("com.taobao.statistic") || crashMsg.contains("org.garnevio")) {
                        statistic.getEventTracker().commitEvent("Page_CrashHandler", 6001, crashHash, key, null, crashContent);
                        CrashResult result = new CrashResult();
                        result.setReportable(false);
                        return result;
                    } else {
                        CrashResult result = new CrashResult();
                        result.setReportable(true);
                        result.setCrashInfo(new EventArgs(crashHash, key, null, crashContent));
                        return result;
                    }
                }
            }
        }
        // Null is returned for a null exception or an empty stack, and uncaughtException then
        // takes the kill path.
        return null;
    }

    /**
     * 功能：记录异常
     * 
     * @param exception
     */
    public final void recordCrash(Throwable exception) {
        // Unlike buildCrashResult, the message here is the outer exception's toString followed by
        // the cause's frames joined with "++", and nothing is committed; only crashReports
        // changes.
        if (exception != null) {
            Throwable thr = exception.getCause();
            if (thr == null) {
                thr = exception;
            }
            if (thr != null) {
                StackTraceElement[] stackLines = thr.getStackTrace();
                if (stackLines == null || stackLines.length <= 0) {
                    return;
                }
                String crashMsg = exception.toString();
                for (StackTraceElement stackLine : stackLines) {
                    crashMsg += "++" + stackLine.toString();
                }

                if (stackLines[0] != null) {
                    String key = thr.toString();
                    if (key != null) {
                        int i = key.indexOf("}:");
                        if (i > 0) {
                            key = key.substring(i + 2).trim();
                        } else {
                            int j = key.indexOf(":");
                            if (j > 0) {
                                key = key.substring(0, j);
                            }
                        }
                    }

                    // A message longer than 8500 characters keeps its first 8499.
                    if (crashMsg.length() > 8500) {
                        crashMsg = crashMsg.substring(0, 8499);
                    }
                    String crashHash = HashUtils.hash(crashMsg);

                    String operateMsg = statistic.getOperationHistory().toHistoryString();

                    if (a_2.a(crashHash)) {
                        return;
                    }

                    // A repeated hash only increments the stored report's count; the key and
                    // history of the first occurrence are kept.
                    if (crashReports.containsKey(crashHash)) {
                        CrashReport report = (CrashReport) crashReports.get(crashHash);
                        if (report != null) {
                            report.count++;
                        }
                    } else {
                        CrashReport report = new CrashReport(key, crashMsg, operateMsg);
                        crashReports.put(crashHash, report);
                    }

                }
            }
        }
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable exception) {
        // With no engine or no exception the handler does nothing, so this path does not kill the
        // process.
        if (statistic != null && exception != null) {
            CrashResult crashResult = buildCrashResult(exception);
            if (crashResult != null && crashResult.isReportable()) {
                if (crashResult.crashInfo != null) {
                    statistic.getEventTracker().commitEvent(statistic.getPageTracker().getCurrentPageName(), 1, crashResult.crashInfo.getArg1(), crashResult.crashInfo.getArg2(), crashResult.crashInfo.getArg3(), crashResult.crashInfo.getArgs());
                }
            }
            // 守护线程上的非致命崩溃只记录日志，不结束进程
            if (thread == null || !thread.isDaemon() || crashResult == null || crashResult.fatal) {
                // Reached for a null thread, a non-daemon thread, a missing result or a fatal
                // result. The status preference is given APP_STATUS with the CRASHED name, and the
                // runtime state is marked crashed before the process ends.
                exception.printStackTrace();
                g ph = statistic.getPreferenceStore().getStatusPreferences();
                if (ph != null) {
                    ph.a("APP_STATUS", ScreenState.CRASHED.toString());
                    ph.c();
                }
                statistic.getRuntimeState();

                statistic.getRuntimeState().setCrashed(true);
                StatisticState.clear();
                if (waitBeforeKill && killDelay > 0) {
                    try {
                        Thread.sleep(killDelay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // If killProcess returns, System.exit(1) ends the JVM with status 1.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            } else {
                // A non-fatal crash on a daemon thread leaves the process running and is printed
                // only when debug output is enabled.
                if (statistic.getSettings().isDebugEnabled()) {
                    exception.printStackTrace();
                    TBSLogger.logError(2, "Thread:Uncaugh Exception", "Usertrack has been captured, be sure to pay attention.");
                    exception.printStackTrace();
                }
            }
        }
    }

}
