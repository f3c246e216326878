/*
 * Exercises queryItems, launch, hasValue, commitEvent and bind's launcher info reporting. Each
 * test resets ProgramState and binds for tv_home. The store helper writes a RecommendEntry
 * straight into the service's configDatabase, so no sync is needed. The hits helper filters
 * UTTracker's sent hits by event name, so assertions can check what each call reported and in
 * which order.
 */
package com.yunos.tv.launchercust.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.ut.mini.UTHitBuilders;
import com.ut.mini.UTTracker;
import com.yunos.tv.launchercust.ProgramState;
import com.yunos.tv.launchercust.action.AdAction;
import com.yunos.tv.launchercust.action.IntentAction;
import com.yunos.tv.launchercust.action.LaunchAction;
import com.yunos.tv.launchercust.action.PackageListAd;
import com.yunos.tv.launchercust.action.RecommendEntry;
import com.yunos.tv.launchercust.standin.GatewayStandIn;
import com.yunos.tv.launchercust.standin.Launcher;
import com.yunos.tv.launchercust.util.DeviceInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The binder's calls, made through transact as a launcher makes them. */
@RunWith(RobolectricTestRunner.class)
public class ConfigBinderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit makes a new test instance for every test method, so each test binds its own Launcher.
     */
    private final Launcher launcher = new Launcher();

    @Before
    public void bind() throws Exception {
        ProgramState.reset();
        launcher.bind(Launcher.extras("launcher_code", "tv_home"));
    }

    /**
     * Title, meta id and type all derive from the position and action: position "1" with LIST
     * gives title t1, meta id m1 and type LIST.
     */
    private void store(String position, String action, LaunchAction executor) {
        RecommendEntry entry = new RecommendEntry();
        entry.setPosition(position);
        entry.setMetaId("m" + position);
        entry.setAction(action);
        entry.getEntry().put("title", "t" + position);
        entry.getEntry().put("type", action);
        // A 1280x720 request (width over height about 1.78) is expected to get the second url,
        // p150, and a 300x400 request (0.75) the third, p75.
        entry.setPictureUrls("p133", "p150", "p75");
        entry.setExecutor(executor);
        launcher.service().configDatabase.saveRecommend(entry);
    }

    /**
     * Hits come back in send order, so get(0) and get(1) are the first and second hits of that
     * event.
     */
    static List<Map<String, String>> hits(String event) {
        List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
        for (Map<String, String> hit : UTTracker.sentHits()) {
            if (event.equals(hit.get(UTHitBuilders.EVENT_NAME))) {
                hits.add(hit);
            }
        }
        return hits;
    }

    @Test
    public void queryItemsGivesTheEntryMapWithThePictureNearestTheRequestedShape() throws Exception {
        store("1", "LIST", new PackageListAd(new JSONObject()));
        Map map = launcher.queryItems("1", 1280, 720);
        assertEquals("t1", map.get("title"));
        assertEquals("LIST", map.get("type"));
        assertEquals("p150", map.get("picUrl"));
        assertEquals("p75", launcher.queryItems("1", 300, 400).get("picUrl"));
        // Nothing is stored at position 2, so the result is null rather than an empty map.
        assertNull(launcher.queryItems("2", 1280, 720));
    }

    @Test
    public void storedEntryRunsItsExecutorElseTheCallersIntentStartsUnlessNotExported() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // At a stored position the entry's executor wins: the caller's intent "ignored" is not
        // started, and the click is reported with the entry's type.
        store("2", "INTENT", new IntentAction(new JSONObject()
                .put("intent_package", "com.example.player").put("intent_activity", "com.example.player.Main")));
        launcher.launch("2", new Intent("ignored"), null, false);
        assertEquals("com.example.player.Main", app.getNextStartedActivity().getComponent().getClassName());
        assertEquals("INTENT", hits("item_click_event").get(0).get("type"));

        // Position 5 has no entry, so the caller's intent starts instead; only
        // FLAG_ACTIVITY_NEW_TASK survives, the read-permission grant is dropped, and the click is
        // reported as VENDOR with the trace argument as its title.
        Intent open = new Intent().setClassName("com.example.app", "com.example.app.Open")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        launcher.launch("5", open, "trace-5", true);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, app.getNextStartedActivity().getFlags());
        assertEquals("VENDOR", hits("item_click_event").get(1).get("type"));
        assertEquals("trace-5", hits("item_click_event").get(1).get("title"));

        ComponentName hidden = new ComponentName("com.example.app", "com.example.app.Hidden");
        // An activity that is not exported is refused, and a null intent at an empty position
        // starts nothing; neither call reports a click, so the count stays at 2.
        shadowOf(launcher.service().getPackageManager()).addActivityIfNotPresent(hidden).exported = false;
        launcher.launch("5", new Intent(open).setComponent(hidden), null, true);
        launcher.launch("6", null, null, false);
        assertNull(app.getNextStartedActivity());
        assertEquals(2, hits("item_click_event").size());
    }

    @Test
    public void callersIntentWithoutTheNewTaskFlagStartsToo() throws Exception {
        // The flag is not required: an intent without FLAG_ACTIVITY_NEW_TASK is still started.
        launcher.launch("5", new Intent().setClassName("com.example.app", "com.example.app.Open"), null, true);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.example.app.Open", started.getComponent().getClassName());
    }

    @Test
    public void hasValueIsFalseOnlyForAPackageOnThePositionsHideList() throws Exception {
        // The hide list stored at position 999 is the one consulted when the position is null; an
        // explicit other position such as "3" reports true even for the hidden package.
        store("999", "LIST", new PackageListAd(new JSONObject("{'list':[{'name':'com.example.hidden'}]}")));
        assertFalse(launcher.hasValue(null, "com.example.hidden"));
        assertTrue(launcher.hasValue(null, "com.example.shown"));
        assertTrue(launcher.hasValue("3", "com.example.hidden"));
    }

    @Test
    public void eachEventTypeIsReportedAndAnUnknownOneAsARuntimeError() throws Exception {
        // The server is given this folder as its root, so creating imp lets the impression url
        // /imp be served.
        new File(tmp.getRoot(), "imp").createNewFile();
        GatewayStandIn server = new GatewayStandIn(tmp.getRoot());
        server.start();
        Bundle extras = new Bundle();
        extras.putString("7", "trace-7");
        try {
            store("7", "TVAD_META", new AdAction(new JSONObject("{'adList':[{'fileList':[{'url':'p'}],"
                    + "'monitor':{'click':[],'impression':['" + server.url() + "/imp']}}]}"), new RecommendEntry()));
            // Type 1 is an exposure: the extras map position 7 to trace-7, which becomes the hit's
            // title, and the entry's impression monitor url is requested once.
            launcher.commitEvent(1, null, extras);
            assertEquals("GET /imp", server.requests().get(0).method + " " + server.requests().get(0).path);
        } finally {
            server.stop();
        }
        assertEquals("trace-7", hits("item_expose_event").get(0).get("title"));
        assertEquals("TVAD_META", hits("item_expose_event").get(0).get("type"));

        // Types 2 and 3 both produce shortcut events named by the second argument.
        launcher.commitEvent(2, "home_shortcut", null);
        launcher.commitEvent(3, "apps", null);
        assertEquals("home_shortcut", hits("shortcut_event").get(0).get("shortcut"));
        assertEquals("apps", hits("shortcut_event").get(1).get("shortcut"));

        // Type 4 is a click; the position comes from the extras key, and with no launch action
        // known the type is VENDOR.
        launcher.commitEvent(4, null, extras);
        assertEquals("VENDOR", hits("item_click_event").get(0).get("type"));
        assertEquals("7", hits("item_click_event").get(0).get("position"));

        // Checked empty first, so the error hit below can only have come from type 9.
        assertTrue(hits("sys_error_event").isEmpty());
        launcher.commitEvent(9, "unknown", extras);
        assertEquals("302", hits("sys_error_event").get(0).get("error_type"));
    }

    @Test
    public void launcherInfoIsCommittedOncePerProcessWhenAllThreeExtrasAreGiven() {
        // config_entry_size is stored per launcher code, but without pkg_version_name no
        // launcher_info_event is sent.
        launcher.bind(Launcher.extras("launcher_code", "tv_home", "pkg_name", "com.example.launcher",
                "pkg_version", "12", "config_entry_size", "8"));
        assertEquals(8, DeviceInfo.getConfigEntrySize("tv_home"));
        assertTrue(hits("launcher_info_event").isEmpty());
        Bundle full = Launcher.extras("launcher_code", "tv_home", "pkg_name", "com.example.launcher",
                "pkg_version", "12", "pkg_version_name", "1.2");
        // Binding twice with all three extras still yields one event, because it is sent once per
        // process and ProgramState.reset starts a new one.
        launcher.bind(full);
        launcher.bind(full);
        assertEquals(1, hits("launcher_info_event").size());
        assertEquals("1.2", hits("launcher_info_event").get(0).get("pkg_version_name"));
    }

    @Test
    public void bindWithNoExtrasGivesNoBinder() {
        // An intent with no extras carries no launcher_code, so onBind returns null.
        assertNull(launcher.service().onBind(new Intent()));
    }
}
