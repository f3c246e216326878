/*
 * Tests the side effects that item actions cause while a sync parses them: boot-ad files saved and
 * announced, a signed video request, files kept only when their MD5 matches, packages uninstalled
 * and installed, the launcher ad config written, and listed packages hidden. Each test resets
 * ProgramState, builds a fresh ItemGateway over a temporary folder, feeds one itemList fragment to
 * items.sync, and then inspects files, broadcasts or recorded requests. The gateway is stopped
 * after every test so the next one starts with nothing served.
 */
package com.yunos.tv.launchercust.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;

import com.yunos.tv.launchercust.ProgramState;
import com.yunos.tv.launchercust.net.LocalAddressProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageInstaller;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

/** The types that act while the sync parses them (and LIST, read through code 6). */
@RunWith(RobolectricTestRunner.class)
public class SideEffectTest {
    /**
     * Every download below points at GW/ad.mp4, so an item carrying this digest passes its check
     * and one carrying any other digest fails it.
     */
    private static final String AD_MD5 = "523af537946b79c4f8369ed39ba78605"; // of "ad"

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private ItemGateway items;

    @Before
    public void serve() throws Exception {
        // Runs before anything else so that state left in the process by an earlier test cannot
        // leak into this one.
        ProgramState.reset();
        app = RuntimeEnvironment.getApplication();
        items = new ItemGateway(tmp.newFolder());
        // Serves body "ad" as ad.mp4, which is why every file fetched from GW/ad.mp4 is expected
        // to read "ad".
        items.file("ad.mp4", "ad");
    }

    @After
    public void stop() throws Exception {
        items.stop();
    }

    /**
     * Keeps only the broadcasts with the given action, in send order, from the shadow
     * application's record; Robolectric gives each test a fresh application, so earlier tests'
     * broadcasts never appear here.
     */
    private List<Intent> broadcasts(String action) {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> action.equals(i.getAction())).collect(Collectors.toList());
    }

    @Test
    public void tvadSavesEachFileAsABootAdAndAnnouncesIt() throws Exception {
        // One TVAD item with ad id 7 and type 0 carrying two files with fileIds 3 and 4; the files
        // are expected as 7-0.mp4 and 7-1.mp4, so the suffix is the file's index in the list and
        // the extension does not follow fileType ("video/mp4" and "mp4" both give .mp4).
        items.sync("{\"position\":\"1\",\"action\":\"TVAD\",\"picMulti\":[],\"extra\":{\"id\":\"7\",\"type\":\"0\","
                + "\"files\":[{\"fileId\":\"3\",\"fileType\":\"video/mp4\",\"fileUrl\":\"GW/ad.mp4\",\"verifyCode\":\""
                + AD_MD5 + "\"},{\"fileId\":\"4\",\"fileType\":\"mp4\",\"fileUrl\":\"GW/ad.mp4\",\"verifyCode\":\""
                + AD_MD5 + "\"}]}}");
        File saved = new File(ItemGateway.FILES, "7-0.mp4");
        assertEquals("ad", Files.readString(saved.toPath()));
        assertEquals("ad", Files.readString(new File(ItemGateway.FILES, "7-1.mp4").toPath()));
        // The config line for the first file builds its pid from the ad id and the fileId (7 and 3
        // give 7-3) and its url from the saved path.
        assertTrue(Files.readString(new File(ItemGateway.FILES, "bootad_config").toPath())
                .contains("pid:7-3\ttype:video_boot_ad\turl:" + saved.getPath()));
        assertTrue(broadcasts("com.yunos.tv.launchercust.BOOTAD_READY").stream()
                .anyMatch(i -> saved.getPath().equals(i.getStringExtra("bootad_save_path"))));
    }

    @Test
    public void videoAsksItsPlayUrlSignedAtTheCurrentTime() throws Exception {
        // A VIDEO item with one channel/program pair makes the sync ask for a play url at
        // /rest/api3.do, and the test reads back the t parameter of that request.
        items.sync("{\"position\":\"1\",\"action\":\"VIDEO\",\"picMulti\":[],\"extra\":{\"videoList\":["
                + "{\"channelid\":\"c1\",\"program_id\":\"p1\"}]}}");
        String t = items.gateway.requests().stream().filter(r -> r.path.equals("/rest/api3.do"))
                .findFirst().get().params.get("t");
        // t must be in seconds: with now at 1,000,000,000 s, a t of 999,999,700 passes, while a
        // millisecond value is about a thousand times larger and fails; t is passed as the message
        // so a failure shows it.
        assertTrue(t, Math.abs(Long.parseLong(t) - System.currentTimeMillis() / 1000L) < 600L);
    }

    @Test
    public void fileIsSavedOnlyWhenItsMd5Matches() throws Exception {
        File good = new File(tmp.getRoot(), "good.bin");
        File bad = new File(tmp.getRoot(), "bad.bin");
        // Two FILE items fetch the same body: the first carries the matching digest and the second
        // a different one, so only the first may reach its savepath.
        items.sync("{\"position\":\"1\",\"action\":\"FILE\",\"picMulti\":[],\"extra\":{\"fileurl\":\"GW/ad.mp4\","
                + "\"savepath\":\"" + good + "\",\"md5\":\"" + AD_MD5 + "\"}},"
                + "{\"position\":\"2\",\"action\":\"FILE\",\"picMulti\":[],\"extra\":{\"fileurl\":\"GW/ad.mp4\","
                + "\"savepath\":\"" + bad + "\",\"md5\":\"00000000000000000000000000000000\"}}");
        assertEquals("ad", Files.readString(good.toPath()));
        // The .tmp name is checked too, so a rejected download must leave neither the target nor a
        // partial file behind.
        assertFalse(bad.exists() || new File(bad + ".tmp").exists());
        // A FILE item saves without announcing a boot ad, unlike TVAD.
        assertTrue(broadcasts("com.yunos.tv.launchercust.BOOTAD_READY").isEmpty());
    }

    @Test
    public void uninstallRemovesTheListedVersionsInATargetedCity() throws Exception {
        // Clears the LocalAddressProvider singleton by reflection so it is built again in this
        // test and looks up the city through the gateway's tmmh file, rather than reusing one
        // cached by an earlier test.
        Field instance = LocalAddressProvider.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Installs old at 1.0 and kept at 2.0; the item lists both at 1.0, so only old matches
        // both name and version.
        for (String[] p : new String[][] {{"com.example.old", "1.0"}, {"com.example.kept", "2.0"}}) {
            PackageInfo info = new PackageInfo();
            info.packageName = p[0];
            info.versionName = p[1];
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // The city_id served here equals the one in the item's city list, so the city condition
        // holds.
        items.file("tmmh", "{\"city_id\":\"330100\"}");
        items.sync("{\"position\":\"1\",\"action\":\"UNINSTALL\",\"verifyCode\":\"u1\",\"picMulti\":[],\"extra\":{"
                + "\"flag\":\"0\",\"city\":[{\"city_id\":\"330100\"}],\"list\":[{\"name\":\"com.example.old\","
                + "\"version\":\"1.0\"},{\"name\":\"com.example.kept\",\"version\":\"1.0\"}]}}");
        ShadowPackageInstaller installer = shadowOf(app.getPackageManager().getPackageInstaller());
        assertTrue(items.requested("GET /tmmh"));
        // A recorded status receiver shows an uninstall was requested for that package; kept has
        // none because its installed version differs from the listed one.
        assertNotNull(installer.getLastUninstalledStatusReceiver("com.example.old"));
        assertNull(installer.getLastUninstalledStatusReceiver("com.example.kept"));
    }

    @Test
    public void installCommitsASessionForAnAppNotUpToDate() throws Exception {
        // The package is not installed at all and its appurl serves a body matching the md5, so
        // the download passes and one install session is expected.
        items.sync("{\"position\":\"1\",\"action\":\"INSTALL\",\"verifyCode\":\"i1\",\"picMulti\":[],\"extra\":{"
                + "\"list\":[{\"name\":\"com.example.new\",\"version\":\"2.0\",\"appurl\":\"GW/ad.mp4\",\"md5\":\""
                + AD_MD5 + "\"}]}}");
        List<PackageInstaller.SessionInfo> sessions = app.getPackageManager().getPackageInstaller().getAllSessions();
        assertEquals(1, sessions.size());
        assertEquals(1, broadcasts("com.yunos.tv.launchercust.INSTALL_RESULT").size()); // the commit's receiver
    }

    @Test
    public void tvadRecWritesTheLauncherAdConfig() throws Exception {
        // The extra object of a TVAD_REC item is written as it stands, nothing added, to
        // launcherad_config.
        items.sync("{\"position\":\"1\",\"action\":\"TVAD_REC\",\"picMulti\":[],\"extra\":{\"ad\":\"x\"}}");
        assertEquals("{\"ad\":\"x\"}", Files.readString(new File(ItemGateway.FILES, "launcherad_config").toPath()));
    }

    @Test
    public void listHidesItsPackagesFromCode6() throws Exception {
        // The LIST item at position 1 names only com.example.hidden, so hasValue turns false for
        // it alone and any other package still reports true.
        items.sync("{\"position\":\"1\",\"action\":\"LIST\",\"picMulti\":[],"
                + "\"extra\":{\"list\":[{\"name\":\"com.example.hidden\"}]}}");
        assertFalse(items.launcher.hasValue("1", "com.example.hidden"));
        assertTrue(items.launcher.hasValue("1", "com.example.shown"));
    }
}
