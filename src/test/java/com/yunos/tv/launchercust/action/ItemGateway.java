/*
 * Per test, starts a local gateway that serves files from a directory, routes plain HTTP through
 * it by proxy properties, and feeds items to a launcher bound as tv_home. On creation it records
 * the threads alive and the outermost missing directory of FILES, then creates FILES. sync joins
 * only the threads started after that, and stop deletes only the directories that were created.
 * Calls go in order: construct, write files, sync, inspect requests, stop.
 */
package com.yunos.tv.launchercust.action;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.yunos.tv.launchercust.standin.GatewayStandIn;
import com.yunos.tv.launchercust.standin.Launcher;

import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Serves sync items from the gateway stand-in (also, through http.proxyHost, for the hosts the code
 * names) and syncs them into the service bound as launcher tv_home. Makes the app's fixed files
 * directory and removes again what it made.
 */
final class ItemGateway {
    static final File FILES = new File("/data/data/com.yunos.tv.launchercust/files");

    final File dir;
    final GatewayStandIn gateway;
    final Launcher launcher = new Launcher();
    /**
     * Field initialisers run before the constructor's mkdirs, so this names the highest directory
     * that did not exist yet, or is null when FILES already existed.
     */
    private final File made = firstMissing(FILES);
    /**
     * Snapshot of the live threads at creation; settle never joins these.
     */
    private final Set<Thread> before = Thread.getAllStackTraces().keySet();

    ItemGateway(File dir) throws IOException {
        this.dir = dir;
        gateway = new GatewayStandIn(dir);
        gateway.start();
        System.setProperty("mtop.gateway", gateway.url());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(gateway.port()));
        System.setProperty("security.appkey", "key");
        System.setProperty("security.appsecret", "secret");
        // the boot-ad reporter that a bind starts skips TVAD items until the boot animation stopped
        ShadowSystemProperties.override("init.svc.bootanim", "stopped");
        FILES.mkdirs();
    }

    /** Writes the file the gateway serves at /name; "GW" stands for the gateway's URL. */
    File file(String name, String text) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.replace("GW", gateway.url()).getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Binds, serves the items and runs a forced sync, then waits for the work the items started. */
    void sync(String items) throws Exception {
        // The served list is wrapped in a property block with an empty data map and a verify code.
        file("tv_home.json", "{\"property\":{\"data\":{},\"verifyCode\":\"p\"},\"itemList\":[" + items + "]}");
        launcher.bind(Launcher.extras("launcher_code", "tv_home"));
        // Threads started by the bind must finish before the forced sync runs.
        settle();
        launcher.sync("tv_home", true);
        Launcher.awaitSync();
        settle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Joins the unnamed threads started since this gateway was made: reporter, downloads, (un)installs. */
    private void settle() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only new threads with default names are joined, each for at most ten seconds.
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(10000L);
            }
        }
    }

    private static File firstMissing(File file) {
        File missing = null;
        // Walks upward while the path is missing. For example, if /data exists but /data/data does
        // not, the result is /data/data.
        for (; file != null && !file.exists(); file = file.getParentFile()) {
            missing = file;
        }
        return missing;
    }

    boolean requested(String request) {
        // Matches on a prefix of each request's text, so a caller may check just the method and
        // path.
        return gateway.requests().stream().anyMatch(r -> r.toString().startsWith(request));
    }

    void stop() throws IOException {
        gateway.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("security.appkey");
        System.clearProperty("security.appsecret");
        if (made != null) {
            try (Stream<Path> paths = Files.walk(made.toPath())) {
                // Reverse order deletes children before their parents, because File.delete fails
                // on a non-empty directory.
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }
}
