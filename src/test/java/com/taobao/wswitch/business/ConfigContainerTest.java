/*
 * Exercises the config center end to end. ConfigContainerAdapter binds ConfigCenterService, which
 * fetches a token and config groups from a local gateway, writes them to files and notifies
 * observers. Setup uses reflection to clear static state that survives between Robolectric tests:
 * the Mtop instance, CCFileUtil's path map, and the defaultIActionName of both singletons. The
 * test then serves the token and detail APIs from files and registers the service for the bind
 * intent. After initialising the adapter it waits for the connection and then for the stored group
 * file, and checks values through the adapter, the file and the container.
 */
package com.taobao.wswitch.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.taobao.wswitch.api.business.ConfigContainerAdapter;
import com.taobao.wswitch.api.service.ConfigCenterService;
import com.taobao.wswitch.api.service.IConfigCenterService;
import com.taobao.wswitch.util.CCFileUtil;
import com.taobao.wswitch.util.EntityHelper;
import com.yunos.tv.launchercust.standin.GatewayStandIn;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicInteger;

import mtopsdk.mtop.intf.Mtop;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The config center, reached through its adapter, loading groups from the gateway stand-in, keeping and announcing them. */
@RunWith(RobolectricTestRunner.class)
public class ConfigContainerTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private GatewayStandIn gateway;

    @Before
    public void start() throws Exception {
        gateway = new GatewayStandIn(data.getRoot());
        gateway.start();
        System.setProperty("mtop.gateway", gateway.url());
        Mtop.instance(null).unInit();
        ((Map<?, ?>) field(CCFileUtil.class, "appKeyPathValMap").get(null)).clear();
        field(ConfigContainer.class, "defaultIActionName").set(ConfigContainer.getInstance(), null);
        field(ConfigContainerAdapter.class, "defaultIActionName").set(ConfigContainerAdapter.getInstance(), null);
    }

    /**
     * Looks up a declared field, private ones included, and makes it accessible; callers pass null
     * as the target for static fields.
     */
    private static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @After
    public void stop() {
        gateway.stop();
        System.clearProperty("mtop.gateway");
    }

    /**
     * Writes the gateway's answer for one API to api/<api>.json in the temporary folder.
     */
    private void answer(String api, String json) throws Exception {
        File file = new File(data.getRoot(), "api/" + api + ".json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void adapterLoadsKeepsAndAnnouncesConfig() throws Exception {
        answer("mtop.configcenter.token.register", "{\"t\":\"tok1\",\"l\":\"3600\"}");
        // The result is a JSON array inside a JSON string, hence the double escaping. It holds two
        // groups: grp with color red at version 2, and grp2 with size 9 at version 1.
        answer("mtop.configcenter.config.detail", "{\"result\":"
                + "\"[{\\\"id\\\":7,\\\"name\\\":\\\"grp\\\",\\\"version\\\":2,\\\"data\\\":{\\\"color\\\":\\\"red\\\"}},"
                + "{\\\"id\\\":8,\\\"name\\\":\\\"grp2\\\",\\\"version\\\":1,\\\"data\\\":{\\\"size\\\":\\\"9\\\"}}]\"}");
        Application app = RuntimeEnvironment.getApplication();
        ConfigContainerAdapter adapter = ConfigContainerAdapter.getInstance();
        AtomicInteger announced = new AtomicInteger();
        Observer observer = (o, arg) -> announced.incrementAndGet();
        adapter.addObserver(observer);
        // The host's part: binding the service the adapter looks up creates it.
        Intent bind = new Intent(IConfigCenterService.class.getName()).setPackage(app.getPackageName());
        // Robolectric performs no real binding, so this tells the application shadow which
        // component and binder answer bindService for this intent, using the binder of a freshly
        // created service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, ConfigCenterService.class),
                Robolectric.buildService(ConfigCenterService.class).create().get().onBind(bind));
        Field service = field(ConfigContainerAdapter.class, "configCenterService");
        // Cleared first so the loop below can tell when the new connection has set it.
        service.set(null, null);
        adapter.init(app);
        // Idles the main looper so the connection callback runs, checking every 20 ms for up to
        // ten seconds.
        for (long end = System.currentTimeMillis() + 10000; service.get(null) == null
                && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The second init names the app key and the two groups to load, and relies on the
        // connection found above.
        adapter.init("cc", "device", "1.0", true, new String[] { "grp", "grp2" });

        String kept = null;
        // The group file only appears once the background fetch has stored it, so its presence
        // signals that loading is done. If it never appears, kept stays null and the later parse
        // fails.
        for (long end = System.currentTimeMillis() + 10000; kept == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            kept = CCFileUtil.read(app, "cc", "grp");
        }
        assertEquals("red", adapter.getConfig("grp", "color", "dflt"));
        assertEquals("9", adapter.getConfigContent("grp2").getVal("size"));
        assertEquals("red", EntityHelper.vcfg2cfg(EntityHelper.string2ValidConfig(kept)).getVal("color"));
        assertEquals("tok1", ConfigContainer.getInstance().getTokenValue());
        // Idles once more so observer notifications posted to the main thread are delivered before
        // the observer is removed and the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        adapter.deleteObserver(observer);
        assertTrue(announced.get() > 0);
    }
}
