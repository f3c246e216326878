/*
 * The launcher stand-in's run: under Robolectric, it starts the gateway stand-in on the data
 * directory given by -Dlauncher.data (also as the HTTP proxy, so hosts named in the data reach
 * it), binds to DesktopConfigService and makes the calls that the input file given by
 * -Dlauncher.input lists, one a line, printing every reply. The run stands for a booted device:
 * the app's files directory exists, the boot animation has stopped and the app has a signing key
 * and secret (unless the command line gives them). See the README.
 */
package com.yunos.tv.launchercust.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.ut.mini.UTTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LauncherStandIn {

    @Test
    public void run() throws Exception {
        GatewayStandIn gateway = new GatewayStandIn(new File(System.getProperty("launcher.data", "stubs/data")));
        gateway.start();
        System.setProperty("mtop.gateway", gateway.url());
        // hosts that the code or the data name (downloads, posts, VideoListAction's host) reach it as a proxy
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(gateway.port()));
        new File("/data/data/com.yunos.tv.launchercust/files").mkdirs();
        ShadowSystemProperties.override("init.svc.bootanim", "stopped");
        System.setProperty("security.appkey", System.getProperty("security.appkey", "launcher-standin"));
        System.setProperty("security.appsecret", System.getProperty("security.appsecret", "launcher-standin-secret"));
        Launcher launcher = new Launcher();
        Context context = RuntimeEnvironment.getApplication();
        int broadcasts = 0;
        int hits = 0;
        try {
            for (String line : Files.readAllLines(new File(System.getProperty("launcher.input")).toPath())) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                System.out.println("< " + call(launcher, context, line.split("\\s+")));
                Launcher.awaitSync();
                shadowOf(Looper.getMainLooper()).idle();
                List<Intent> sent = shadowOf((android.app.Application) context).getBroadcastIntents();
                for (; broadcasts < sent.size(); broadcasts++) {
                    Intent intent = sent.get(broadcasts);
                    System.out.println("  broadcast " + intent.getAction() + " " + intent.getExtras());
                }
                List<Map<String, String>> reported = UTTracker.sentHits();
                for (; hits < reported.size(); hits++) {
                    System.out.println("  reported " + reported.get(hits));
                }
            }
        } finally {
            gateway.stop();
        }
    }

    private static Object call(Launcher launcher, Context context, String[] words) throws Exception {
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        for (int i = 0; i < args.length; i++) {
            args[i] = "-".equals(args[i]) ? null : args[i];
        }
        switch (words[0]) {
            case "bind": {
                Bundle extras = new Bundle();
                for (String arg : args) {
                    extras.putAll(Launcher.extras(arg.split("=", 2)));
                }
                return launcher.bind(extras);
            }
            case "queryItems":
                return launcher.queryItems(args[0], Integer.parseInt(args[1]), Integer.parseInt(args[2]));
            case "storeItem":
                launcher.launch(args[0], intent(args, 1), null, false);
                return started(context);
            case "exposeItem":
                launcher.launch(args[0], intent(args, 1), args.length > 2 ? args[2] : null, true);
                return started(context);
            case "reportShortcut":
                launcher.sync(args[0], false);
                return "ok";
            case "removeItem":
                launcher.sync(args[0], true);
                return "ok";
            case "hasValue":
                return launcher.hasValue(args[0], args[1]);
            case "commitEvent": {
                Bundle extras = new Bundle();
                for (int i = 2; i < args.length; i++) {
                    String[] pair = args[i].split("=", 2);
                    extras.putString(pair[0], pair[1]);
                }
                launcher.commitEvent(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null, extras);
                return "ok";
            }
            case "alarm": {
                ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
                ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
                if (alarm == null) {
                    return "no alarm";
                }
                alarms.fireAlarm(alarm);
                shadowOf(Looper.getMainLooper()).idle();
                return "fired";
            }
            default:
                return "unknown call " + words[0];
        }
    }

    private static Intent intent(String[] args, int index) throws Exception {
        return args.length > index && args[index] != null ? Intent.parseUri(args[index], 0) : null;
    }

    private static String started(Context context) {
        Intent intent = shadowOf((android.app.Application) context).getNextStartedActivity();
        return intent == null ? "nothing started" : "started " + intent.toUri(0);
    }
}
