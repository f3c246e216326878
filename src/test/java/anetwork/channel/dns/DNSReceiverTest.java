/*
 * Checks that fallback IPs sent by broadcast reach DnsManager and drive URL rewriting. The
 * broadcast is delivered by idling the main looper, and the test then polls until the IPs are
 * stored before rewriting.
 */
package anetwork.channel.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import anetwork.channel.config.ProtocolType;

import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DNSReceiverTest {

    @Test
    public void broadcastFallbackIpsAreUsedByRewriteUrl() throws Exception {
        String host = "h5.m.shop.example";
        // The extra's name is the host, and its value is a comma-separated list of IPs.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("setaobao.bbox.DNS").putExtra(host, "192.0.2.21,192.0.2.22"));
        shadowOf(Looper.getMainLooper()).idle();
        // Storing may finish after delivery, so this polls up to 200 × 25 ms = 5 s.
        for (int i = 0; i < 200 && !DnsManager.hasHackIps(host); i++) {
            Thread.sleep(25);
        }
        URL url = DnsManager.rewriteUrl(new URL("http://" + host + ":8080/gw?a=1"), ProtocolType.HTTP, false);
        assertTrue(url.getHost(), List.of("192.0.2.21", "192.0.2.22").contains(url.getHost()));
        // Only the host changes; scheme, port, path and query stay as they were.
        assertEquals("http://" + url.getHost() + ":8080/gw?a=1", url.toString());
    }
}
