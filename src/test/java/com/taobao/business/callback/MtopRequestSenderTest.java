/*
 * Sends one request object asynchronously through MtopRequestSender to a local gateway and checks
 * both what reaches the BusinessCallback and what the gateway received. The gateway serves files
 * from a temporary folder at api/<API name>.json and is reached through the mtop.gateway property.
 * The callback pushes either the parsed output or the failure response into a one-slot queue,
 * which the test thread polls.
 */
package com.taobao.business.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.taobao.business.p4p.request.SendUpdateCpsInfoRequest;
import com.yunos.tv.launchercust.standin.GatewayStandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An asynchronous gateway call from a data object, through the gateway stand-in to its callback. */
@RunWith(RobolectricTestRunner.class)
public class MtopRequestSenderTest {

    /**
     * Output type the answer is parsed into; its data map receives the JSON object served for the
     * API.
     */
    public static class CpsOut extends BaseOutDo {
        private Map<String, String> data;

        @Override
        public Map<String, String> getData() {
            return data;
        }
    }

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private GatewayStandIn gateway;

    @Before
    public void start() throws Exception {
        // Uninitialising the shared Mtop instance first makes the next use start over instead of
        // reusing state from an earlier test.
        Mtop.instance(null).unInit();
        gateway = new GatewayStandIn(data.getRoot());
        gateway.start();
        System.setProperty("mtop.gateway", gateway.url());
    }

    @After
    public void stop() {
        gateway.stop();
        System.clearProperty("mtop.gateway");
    }

    @Test
    public void asyncCallReachesItsCallback() throws Exception {
        File answer = new File(data.getRoot(), "api/" + SendUpdateCpsInfoRequest.API_NAME + ".json");
        answer.getParentFile().mkdirs();
        Files.write(answer.toPath(), "{\"tracked\":\"yes\"}".getBytes(StandardCharsets.UTF_8));
        // The queue has capacity 1, so add throws if a second result arrives; that failure happens
        // on the callback's thread, not the test's.
        final BlockingQueue<Object> results = new ArrayBlockingQueue<Object>(1);
        MtopRequestSender sender = new MtopRequestSender((Application) RuntimeEnvironment.getApplication());
        sender.listener = new BusinessCallback() {
            @Override
            public void onSuccess(BaseOutDo out) {
                results.add(out);
            }

            @Override
            public void onFailure(MtopResponse response) {
                results.add(response);
            }
        };
        SendUpdateCpsInfoRequest request = new SendUpdateCpsInfoRequest();
        request.setSid("s1");
        request.setUtdid("u1");

        sender.send(1, request, CpsOut.class);

        // poll waits up to ten seconds and returns null on timeout. A null fails the instanceof
        // check, with the result's text as the message.
        Object result = results.poll(10, TimeUnit.SECONDS);
        assertTrue(String.valueOf(result), result instanceof CpsOut);
        assertEquals("yes", ((CpsOut) result).getData().get("tracked"));
        assertEquals(SendUpdateCpsInfoRequest.API_NAME, ((CpsOut) result).getApi());
        // The first recorded request carries the request's fields as a JSON string in its data
        // parameter, and sid and utdid must appear there as they were set.
        JSONObject sent = new JSONObject(gateway.requests().get(0).params.get("data"));
        assertEquals("s1", sent.getString("sid"));
        assertEquals("u1", sent.getString("utdid"));
    }
}
