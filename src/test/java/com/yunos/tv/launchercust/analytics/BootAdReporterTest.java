/*
 * Checks that a boot ad recorded in the playlist file is reported as a BOOTAD exposure hit once
 * the boot animation has stopped, and that a later sync then empties the playlist. The code under
 * test reads fixed paths on the host file system, so setup notes which part of the directory chain
 * and which of the three files did not exist before, and teardown removes only those, leaving
 * anything already there alone.
 */
package com.yunos.tv.launchercust.analytics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.ut.mini.UTTracker;
import com.yunos.tv.launchercust.ProgramState;
import com.yunos.tv.launchercust.config.SecurityConfig;
import com.yunos.tv.launchercust.standin.Launcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BootAdReporterTest {
    private static final File DIR = new File("/data/data/com.yunos.tv.launchercust/files");
    private static final String[] FILES = {"playlist", "bootad_config", "launcherad_config"};
    /**
     * Topmost directory this test created, or null when DIR already existed.
     */
    private File createdDir;
    private final List<File> createdFiles = new ArrayList<File>();

    @Before
    public void freshProcess() throws Exception {
        ProgramState.reset();
        // Walks up from DIR to the highest ancestor that is missing; that is the root of what
        // mkdirs will create, so cleanUp can remove that whole subtree.
        for (File dir = DIR; !dir.exists(); dir = dir.getParentFile()) {
            createdDir = dir;
        }
        DIR.mkdirs();
        // Records only files absent before the test, so cleanUp never deletes content that existed
        // before it.
        for (String name : FILES) {
            if (!new File(DIR, name).exists()) {
                createdFiles.add(new File(DIR, name));
            }
        }
    }

    @After
    public void cleanUp() throws Exception {
        for (File file : createdFiles) {
            file.delete();
        }
        if (createdDir != null) {
            // Reverse order visits children before their parents, because File.delete cannot
            // remove a directory that still has entries.
            Files.walk(createdDir.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    /**
     * Returns the first sent hit whose type is BOOTAD, or null when none has been sent yet.
     */
    private static Map<String, String> bootAdHit() {
        for (Map<String, String> hit : UTTracker.sentHits()) {
            if ("BOOTAD".equals(hit.get("type"))) {
                return hit;
            }
        }
        return null;
    }

    @Test
    public void playedBootAdIsReportedOnceTheBootAnimationStopsThenTheAdFilesAreCleared() throws Exception {
        File playlist = new File(DIR, "playlist");
        // One playlist entry in tab-separated key:value form naming pid p1 and its play time,
        // which the hit is expected to carry unchanged.
        Files.write(playlist.toPath(), "pid:p1\ttime:1700000000\n".getBytes());
        Context app = RuntimeEnvironment.getApplication();
        // The reported bootad_url is expected to come from this preference, keyed by the
        // playlist's pid.
        app.getSharedPreferences("video-ad", Context.MODE_PRIVATE).edit().putString("p1", "http://127.0.0.1/ad.ts").commit();
        // The boot animation must read as stopped before the report is sent.
        ShadowSystemProperties.override("init.svc.bootanim", "stopped");

        Launcher launcher = new Launcher();
        launcher.bind(Launcher.extras("launcher_code", "tv_home"));
        // The report is awaited by polling, up to 100 rounds of 100 ms (10 s), until both the hit
        // and the reported flag are present, rather than assumed done when bind returns.
        for (int i = 0; i < 100 && (bootAdHit() == null || !SecurityConfig.bootAdReported); i++) {
            Thread.sleep(100L);
        }
        Map<String, String> hit = bootAdHit();
        assertEquals("item_expose_event", hit.get("event_name"));
        assertEquals("p1", hit.get("bootad_pid"));
        assertEquals("1700000000", hit.get("bootad_playtime"));
        assertEquals("http://127.0.0.1/ad.ts", hit.get("bootad_url"));

        // With no active network the sync cannot reach any server, yet the playlist is still
        // emptied afterwards.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launcher.sync("tv_home", false);
        assertEquals(0L, playlist.length());
    }
}
