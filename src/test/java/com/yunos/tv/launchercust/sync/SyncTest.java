/*
 * Drives the configuration sync end to end. A GatewayStandIn server answers from tv_home.json in a
 * temporary folder, and the mtop.gateway system property points the sync at it. Tests check the
 * HAS_UPDATE broadcast, the stored recommends, the next scheduled alarm and the requests the
 * server received. Every sync goes through the Launcher, is awaited, and is followed by idling the
 * main looper so that broadcasts and alarms posted there are in place before asserting. Setup's
 * bind also schedules the alarm that bindAlarmStartsAForcedSync fires.
 */
package com.yunos.tv.launchercust.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ut.mini.UTTracker;
import com.yunos.tv.launchercust.ProgramState;
import com.yunos.tv.launchercust.db.RecommendStore;
import com.yunos.tv.launchercust.net.SyncThrottle;
import com.yunos.tv.launchercust.standin.GatewayStandIn;
import com.yunos.tv.launchercust.standin.Launcher;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemProperties;

/** The configuration sync through the binder, the alarms and the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private static final String UPDATE = "com.yunos.tv.launchercust.HAS_UPDATE";

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private GatewayStandIn gateway;
    private final Launcher launcher = new Launcher();
    private Application app;

    @Before
    public void start() throws Exception {
        ProgramState.reset();
        gateway = new GatewayStandIn(data.getRoot());
        gateway.start();
        // Set before any sync so requests reach the local server, and cleared in stop so later
        // tests do not inherit it.
        System.setProperty("mtop.gateway", gateway.url());
        app = RuntimeEnvironment.getApplication();
        launcher.bind(Launcher.extras("launcher_code", "tv_home", "config_entry_size", "8"));
    }

    @After
    public void stop() {
        gateway.stop();
        System.clearProperty("mtop.gateway");
    }

    /** Writes tv_home.json: the label block, then one URI item (no picMulti) a "position:verifyCode". */
    private void config(String labels, String... items) throws Exception {
        // "1:a" becomes
        // {"id":"1","position":"1","name":"a","action":"URI","verifyCode":"a","extra":{"uri":"u"}},
        // joined to the others by commas; a value holding a colon would be cut at it.
        StringBuilder list = new StringBuilder();
        for (String item : items) {
            String[] p = item.split(":");
            list.append(list.length() == 0 ? "" : ",").append("{\"id\":\"").append(p[0])
                    .append("\",\"position\":\"").append(p[0]).append("\",\"name\":\"").append(p[1])
                    .append("\",\"action\":\"URI\",\"verifyCode\":\"").append(p[1])
                    .append("\",\"extra\":{\"uri\":\"u\"}}");
        }
        Files.write(new File(data.getRoot(), "tv_home.json").toPath(), ("{\"property\":" + labels
                + ",\"itemList\":[" + list + "]}").getBytes(StandardCharsets.UTF_8));
    }

    private void sync(boolean force) throws Exception {
        // Waiting for the sync before idling the looper matters: idling first could run before the
        // sync has posted its broadcast or alarm.
        launcher.sync("tv_home", force);
        Launcher.awaitSync();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keeps only HAS_UPDATE broadcasts in send order, so get(1) is the second sync's.
     */
    private List<Intent> updates() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        sent.removeIf(intent -> !UPDATE.equals(intent.getAction()));
        return sent;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The next alarm's delay from now in seconds and its force flag, e.g. "3600 true". */
    private String nextAlarm() {
        // The delay is rounded to whole seconds, so a trigger 3,600,400 ms ahead reads 3600;
        // force_update defaults to false when absent.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        return Math.round((alarm.triggerAtTime - System.currentTimeMillis()) / 1000.0) + " "
                + intent.getBooleanExtra("force_update", false);
    }

    @Test
    public void syncAddsPositions() throws Exception {
        // Three new positions give change flag 1 and, after success, an unforced alarm an hour
        // later.
        config("{}", "1:a", "2:b", "3:c");
        sync(false);
        Intent intent = updates().get(0);
        assertEquals(Arrays.asList("1", "2", "3"), intent.getStringArrayListExtra(UPDATE));
        assertEquals(1, intent.getIntExtra("SERVICE_CONFIGENTRY_CHANGE_FLAG", -1));
        assertEquals(Arrays.asList("1", "2", "3"), RecommendStore.getInstance(app).getPositions());
        assertEquals("b", RecommendStore.getInstance(app).getRecommend("2").getVerifyCode());
        assertEquals("3600 false", nextAlarm());
    }

    @Test
    public void secondSyncUpdatesKeepsAndDeletes() throws Exception {
        config("{}", "1:a", "2:b", "3:c");
        sync(false);
        // The second answer changes position 1's code from a to a2, keeps 2 as is and drops 3.
        config("{}", "1:a2", "2:b");
        // Clears SyncThrottle.lastSyncTime by reflection; otherwise the throttle would refuse the
        // second unforced sync.
        Field last = SyncThrottle.class.getDeclaredField("lastSyncTime");
        last.setAccessible(true);
        last.set(null, 0L); // as if two minutes had passed
        sync(false);
        Intent intent = updates().get(1);
        // a deletion lists the unchanged position as updated too
        assertEquals(Arrays.asList("1", "2"), intent.getStringArrayListExtra(UPDATE));
        assertEquals(Arrays.asList("3"), intent.getStringArrayListExtra("com.yunos.tv.launchercust.HAS_DELETE"));
        // Flag 2 marks a sync that deleted positions, where the first sync's flag was 1.
        assertEquals(2, intent.getIntExtra("SERVICE_CONFIGENTRY_CHANGE_FLAG", -1));
        assertEquals("a2", RecommendStore.getInstance(app).getRecommend("1").getVerifyCode());
        assertEquals(Arrays.asList("1", "2"), RecommendStore.getInstance(app).getPositions());
    }

    @Test
    public void anItemThatIsNotAnObjectIsSkippedAndTheOthersStored() throws Exception {
        // The first list element is the string "x", not an object; it is skipped and only position
        // 1 is stored.
        Files.write(new File(data.getRoot(), "tv_home.json").toPath(), ("{\"property\":{},\"itemList\":[\"x\","
                + "{\"position\":\"1\",\"action\":\"URI\",\"verifyCode\":\"a\",\"extra\":{\"uri\":\"u\"}}]}")
                .getBytes(StandardCharsets.UTF_8));
        sync(false);
        assertEquals(Arrays.asList("1"), RecommendStore.getInstance(app).getPositions());
    }

    @Test
    public void adItemsWithoutAnAdListOrAMonitorAreStoredWithTheOthers() throws Exception {
        // Position 1 has no adList and position 2 has an adList without a monitor; both are still
        // stored alongside the URI item.
        Files.write(new File(data.getRoot(), "tv_home.json").toPath(), ("{\"property\":{},\"itemList\":["
                + "{\"position\":\"1\",\"action\":\"TVAD_META\",\"extra\":{}},"
                + "{\"position\":\"2\",\"action\":\"TVAD_META\","
                + "\"extra\":{\"adList\":[{\"fileList\":[{\"url\":\"p\"}]}]}},"
                + "{\"position\":\"3\",\"action\":\"URI\",\"extra\":{\"uri\":\"u\"}}]}")
                .getBytes(StandardCharsets.UTF_8));
        sync(false);
        assertEquals(Arrays.asList("1", "2", "3"), RecommendStore.getInstance(app).getPositions());
    }

    @Test
    public void failureAnswerSetsForcedRetryInAnHour() throws Exception {
        sync(false); // no data file: the gateway answers its failure, the data is blank
        assertEquals(1, gateway.requests().size());
        // After a failure answer the retry is forced, so the throttle cannot refuse it.
        assertEquals("3600 true", nextAlarm());
    }

    @Test
    public void offlineRetriesIn30sKeepingTheForceFlag() throws Exception {
        // With no network no request is made; the retry comes 30 s later and keeps whatever force
        // flag the call was given.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        sync(false);
        assertEquals("30 false", nextAlarm());
        sync(true);
        assertEquals("30 true", nextAlarm());
        assertTrue(gateway.requests().isEmpty());
    }

    @Test
    public void throttleRefusesASecondUnforcedSyncButNotAForcedOne() throws Exception {
        config("{}", "1:a");
        sync(false);
        // The second unforced sync follows at once and the throttle refuses it, while the forced
        // one reaches the server.
        sync(false);
        assertEquals(1, gateway.requests().size());
        sync(true);
        assertEquals(2, gateway.requests().size());
        // code 4 commits the caller's info first
        assertTrue(UTTracker.sentHits().stream().anyMatch(hit -> "launcher_info_event".equals(hit.get("event_name"))
                && app.getPackageName().equals(hit.get("pkg_name"))));
    }

    @Test
    public void bindAlarmStartsAForcedSync() throws Exception {
        config("{}", "1:a");
        // bind in setup already scheduled a forced sync 30 s ahead, and tv_home.json is written
        // before the alarm fires.
        assertEquals("30 true", nextAlarm());
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        // The first idle delivers the alarm's intent, which starts the sync; the second delivers
        // the sync's broadcast.
        shadowOf(Looper.getMainLooper()).idle();
        Launcher.awaitSync();
        shadowOf(Looper.getMainLooper()).idle();
        // Flag 9 marks a sync started by the bind alarm.
        assertEquals(9, updates().get(0).getIntExtra("SERVICE_CONFIGENTRY_CHANGE_FLAG", -1));
    }

    @Test
    public void labelsAreSentBackAsProperties() throws Exception {
        // One value comes from the Android system property override and one from a JVM system
        // property, which finally clears so later tests cannot see it.
        ShadowSystemProperties.override("lcts.test.prop", "v1");
        System.setProperty("tyid.loginid", "user7");
        try {
            config("{\"verifyCode\":\"p1\",\"data\":{\"lcts.test.prop\":\"system_property\","
                    + "\"com.yunos.tv.launchercust\":\"app_package\",\"taobaoname\":\"hardware_info\"}}", "1:a");
            sync(false);
            sync(true);
        } finally {
            System.clearProperty("tyid.loginid");
        }
        List<GatewayStandIn.Received> requests = gateway.requests();
        // On the first sync the label block has not been received yet, so no value for
        // lcts.test.prop is sent.
        assertFalse(new JSONObject(requests.get(0).params.get("data")).getString("property").contains("lcts.test.prop"));
        // The forced second sync sends each label's value: the system property's value, "1" for
        // the app_package label naming this app, the login id for the hardware_info label, plus
        // launcher_code and bind's config_entry_size.
        JSONObject sent = new JSONObject(new JSONObject(requests.get(1).params.get("data")).getString("property"));
        assertEquals("v1", sent.getString("lcts.test.prop"));
        assertEquals("1", sent.getString("com.yunos.tv.launchercust"));
        assertEquals("user7", sent.getString("taobaoname"));
        assertEquals("tv_home", sent.getString("launcher_code"));
        assertEquals(8, sent.getInt("config_entry_size"));
    }
}
