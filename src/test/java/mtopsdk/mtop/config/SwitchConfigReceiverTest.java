package mtopsdk.mtop.config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.taobao.wswitch.business.ConfigContainer;
import com.taobao.wswitch.model.ValidConfig;
import com.taobao.wswitch.model.ValidConfigUnit;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import mtopsdk.mtop.global.SwitchConfig;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.util.PoolDrain;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The config center's switch broadcast reaching the receiver the SDK's init registers. */
@RunWith(RobolectricTestRunner.class)
public class SwitchConfigReceiverTest {

    @After
    public void stop() {
        System.clearProperty("security.appkey");
    }

    @Test
    public void switchBroadcastUpdatesSecurityApiSet() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.setProperty("security.appkey", "ak");
        Mtop.instance(null).unInit();
        SwitchConfig.getInstance().getSecurityApiSets().clear();
        SwitchConfig.getInstance().getSecurityApiSets().add("api.old");
        String group = "mtopsdk_android_switch";
        ConfigContainer.getInstance().init("ak", "device", "1.0", app, true, new String[] { group });
        Mtop.instance(app);

        Map<String, ValidConfigUnit> units = new HashMap<String, ValidConfigUnit>();
        units.put("includeApiList", new ValidConfigUnit("includeApiList", "[\"Api.A\",\"Api.B\"]"));
        units.put("excludeApiList", new ValidConfigUnit("excludeApiList", "[\"api.b\",\"API.OLD\"]"));
        ConfigContainer.getInstance().setConfigs(Collections.singletonMap("ak," + group,
                new ValidConfig(1L, group, units, null, 1, 0)));
        shadowOf(Looper.getMainLooper()).idle();
        PoolDrain.drain();

        assertEquals("[api.a]", new TreeSet<String>(SwitchConfig.getInstance().getSecurityApiSets()).toString());
    }
}
