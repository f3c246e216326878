/*
 * Drives the Yolanda service under Robolectric to upload records from a ResourceStore to a local
 * upload server; the server URL and the resource name arrive as intent extras. Before the service
 * starts, each record is written to the package store and marked "1" in the service-lock store.
 * The upload helper then polls until the service stops itself and resets the store. The tests
 * check that accepted records are removed, that refused ones survive three posts, and that two
 * overlapping runs each release their own resource.
 */
package com.taobao.statistic.module.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.b.ResourceStore;

import com.yunos.tv.launchercust.standin.UploadStandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YolandaTest {
    private final UploadStandIn server = new UploadStandIn();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The stores of the resource, as the service opens them. */
    private static ResourceStore store(String resource) {
        Application app = RuntimeEnvironment.getApplication();
        // The directory joins .UTSystemConfig and the package name, so this store opens the same
        // place the service reads.
        return new ResourceStore(app, resource, ".UTSystemConfig" + File.separator + app.getPackageName());
    }

    /** Stores two records, listed for the service, and returns the intent that uploads them. */
    private Intent listed(ResourceStore store, String resource) {
        for (String key : new String[] { "r1", "r2" }) {
            store.getPackageStore().putString(key, "<" + key + ">");
            store.getServiceLockStore().putString(key, "1");
        }
        // Both stores are committed before the intent is built, so the records are already saved
        // when the service starts reading.
        store.getPackageStore().commit();
        store.getServiceLockStore().commit();
        return new Intent().putExtra("url", server.url()).putExtra("resourceIdentifier", resource);
    }

    /** Runs the service's upload of two stored records to its end. */
    private ResourceStore upload(String resource) throws Exception {
        ResourceStore store = store(resource);
        // startCommand only begins the upload; the work ends on another thread, which is why the
        // loop below polls.
        Yolanda service = Robolectric.buildService(Yolanda.class, listed(store, resource)).create().startCommand(0, 1).get();
        // Checks every 50 ms for up to 400 rounds, about twenty seconds, for the service to call
        // stopSelf.
        for (int i = 0; i < 400 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(50);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
        store.reset();
        return store;
    }

    @Test
    public void storedRecordsAreUploadedAndRemovedOnceTaken() throws Exception {
        ResourceStore store = upload("taken");
        // Exactly one accepted body holds both records, so they go out in a single post.
        assertEquals(1, server.taken().size());
        String records = new String(server.taken().get(0), StandardCharsets.UTF_8);
        assertTrue(records, records.contains("<r1>") && records.contains("<r2>"));
        assertTrue(!store.getPackageStore().getAll().containsKey("r1") && !store.getPackageStore().getAll().containsKey("r2"));
    }

    @Test
    public void refusedUploadKeepsTheRecords() throws Exception {
        server.setRefuse(true);
        ResourceStore store = upload("refused");
        // With refusal on, three posts reach the server before the service stops, and both records
        // stay stored unchanged.
        assertEquals(3, server.posts());
        assertEquals("<r1>", store.getPackageStore().getAll().get("r1"));
        assertEquals("<r2>", store.getPackageStore().getAll().get("r2"));
    }

    @Test
    public void eachRunFreesItsOwnResourceWhenAnotherStartsMeanwhile() throws Exception {
        server.setRefuse(true);
        // A second start, with another resource, arrives while the first run's upload is still
        // being refused.
        Robolectric.buildService(Yolanda.class, listed(store("first"), "first")).create().startCommand(0, 1)
                .withIntent(listed(store("second"), "second")).startCommand(0, 2);
        // Joins every UploadThread now alive, so both refused runs have ended before refusal is
        // turned off.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof UploadThread) {
                thread.join();
            }
        }
        server.setRefuse(false);
        // A fresh upload of the first resource must be taken exactly once, which shows the
        // overlapping start did not leave that resource held.
        upload("first");
        assertEquals(1, server.taken().size());
    }
}
