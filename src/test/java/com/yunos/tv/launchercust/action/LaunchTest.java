/*
 * Runs one test per launch type. Each row names an item position from ITEMS, an optional message,
 * and the intent expected to start; it may also give a gateway request and a queried entry that
 * must follow. Before each row, setup resets program state, registers a launcher activity for
 * com.example.app, gives the gateway its play-url, click and web answers, and syncs all twelve
 * items. The test launches the position, reads the next started activity, and compares its action
 * plus toUri(0) text, with GW replaced by the gateway URL.
 */
package com.yunos.tv.launchercust.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.yunos.tv.launchercust.ProgramState;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameter;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Each launching type: served, synced, read back from the store and launched through code 2 or 5. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class LaunchTest {
    /**
     * GW is replaced with the gateway URL when the file is written, so the apk, ad, click and web
     * URLs all point at the local gateway.
     */
    private static final String ITEMS = """
        {"position":"1","action":"APP","picMulti":[],"extra":{"package":"com.example.app","appurl":"GW/app.apk"}},
        {"position":"2","action":"URI","picMulti":[],
         "extra":{"uri":"yunostv://movies","package":"com.example.missing","appurl":"GW/missing.apk"}},
        {"position":"3","action":"CATALOG","picMulti":[],"extra":{"nodeId":"n1","nodeName":"Films","isRecommend":true,
         "filterChannel":"f","nodeList":[{"id":"n2"}],"charge":{"free":1}}},
        {"position":"4","action":"PROGRAM","picMulti":[],"extra":{"programId":"p9","showType":"2","isBackYingHome":"1"}},
        {"position":"5","action":"NODE","picMulti":[],
         "extra":{"id":"l1","name":"List","type":"t","picUrl":"pic","hasProgram":"1"}},
        {"position":"6","action":"TOPIC","picMulti":[],
         "extra":{"topicId":"t1","name":"Topic","picUrl":"p1","picUrl2":"p2","animUrl":"a"}},
        {"position":"7","action":"PLAYBACK","picMulti":[],"extra":{"channelKey":"k","channelName":"News","channelLogo":"l"}},
        {"position":"8","action":"INTENT","picMulti":[],"extra":{"intent_action":"android.intent.action.VIEW",
         "intent_data":"yunostv://play","intent_category":[{"name":"android.intent.category.DEFAULT"}],
         "intent_package":"com.example.app","intent_activity":"com.example.app.Player","package":"com.example.app",
         "intent_extra":{"episode":"3","hd":"true","program_id":"42","title":"x"}}},
        {"position":"9","action":"VIDEO","picMulti":[],"extra":{"videoList":[
         {"channelid":"c1","program_id":"p1","intent":{"intent_action":"a.ONE"}},
         {"program_id":"p2","intent":{"intent_action":"a.TWO"}}],"intent":{"intent_action":"a.ALL"}}},
        {"position":"10","action":"TVAD_META","picMulti":[],"extra":{"adList":[{"action":"URI",
         "fileList":[{"url":"GW/ad.png","intentUrl":"yunostv://ad"}],"monitor":{"click":["GW/click"],"impression":[]}}]}},
        {"position":"11","action":"OTHERRUN","picMulti":[],"extra":{"url":"GW/web/answer.json"}},
        {"position":"12","action":"INTENT","picMulti":[],
         "extra":{"intent_action":"a.ID","intent_extra":{"id":"12345678901"}}}
        """;

    @Parameters(name = "{0}")
    public static List<Object[]> rows() {
        // Columns are display name, position, message, expected action and URI, request prefix,
        // and entry key=value. 0x10000000 is FLAG_ACTIVITY_NEW_TASK, and 0x14000000 adds
        // FLAG_ACTIVITY_CLEAR_TOP. com.example.missing is never installed, so its URI row opens
        // the apk URL with launch_after_install. The message x:p2 starts a.TWO rather than a.ALL.
        // In the INTENT rows, episode 3 becomes an int and hd a boolean, but 12345678901 exceeds
        // 2147483647, so it stays a string.
        return Arrays.asList(new Object[][] {
            {"APP", "1", null, "android.intent.action.MAIN #Intent;action=android.intent.action.MAIN;"
                    + "category=android.intent.category.LAUNCHER;launchFlags=0x10000000;package=com.example.app;"
                    + "component=com.example.app/.Home;end", null, null},
            {"URI to the store", "2", null,
                    "android.intent.action.VIEW GW/missing.apk#Intent;launchFlags=0x10000000;"
                    + "B.launch_after_install=true;end", null, null},
            {"CATALOG", "3", null, "android.intent.action.VIEW #Intent;launchFlags=0x14000000;"
                    + "component=com.yunos.tv.yingshi.boutique/com.yunos.tv.yingshi.activity.YingshiActivity;"
                    + "B.isRecommend=true;S.catalog_name=Films;S.nodeId=n1;S.catalog_str=%5B%7B'id'%3A'n2'%7D%5D;"
                    + "S.filterChannel=f;S.charge_str=%7B%22free%22%3A1%7D;end", null, null},
            {"PROGRAM", "4", null, "android.intent.action.VIEW #Intent;launchFlags=0x14000000;"
                    + "component=com.yunos.tv.yingshi.boutique/com.yunos.tv.yingshi.activity.YingshiDetailActivity;"
                    + "S.showType=2;S.program_id=p9;S.isBackYingHome=1;end", null, null},
            {"NODE", "5", null, "null #Intent;launchFlags=0x14000000;"
                    + "component=com.yunos.tv.yingshi.publics/com.yunos.tv.yingshi.activity.YingshiListActivity;"
                    + "S.picUrl=pic;S.id=l1;S.name=List;S.type=t;S.hasProgram=1;end", null, null},
            {"TOPIC", "6", null, "android.intent.action.VIEW #Intent;launchFlags=0x14000000;"
                    + "component=com.yunos.tv.yingshi.boutique/com.yunos.tv.yingshi.activity.TopicActivity;"
                    + "S.topicId=t1;S.picUrl=p1;S.animUrl=a;S.picUrl2=p2;S.name=Topic;end", null, null},
            {"PLAYBACK", "7", null, "android.intent.action.MAIN #Intent;action=android.intent.action.MAIN;"
                    + "launchFlags=0x14000000;"
                    + "component=com.yunos.tv.yingshi.publics/com.yunos.tv.yingshi.activity.PlaybackBillActivity;"
                    + "S.channel_name=News;S.channel_img=l;S.channel_key=k;end", null, null},
            {"INTENT", "8", null, "android.intent.action.VIEW yunostv://play#Intent;"
                    + "category=android.intent.category.DEFAULT;launchFlags=0x14000000;"
                    + "component=com.example.app/.Player;i.episode=3;B.hd=true;S.program_id=42;S.title=x;end",
                    null, null},
            {"VIDEO", "9", "x:p2", "a.TWO #Intent;action=a.TWO;launchFlags=0x14000000;end",
                    "POST /rest/api3.do", "stream=play-url-1"},
            {"TVAD_META", "10", null, "android.intent.action.VIEW yunostv://ad#Intent;launchFlags=0x14000000;end",
                    "GET /click", null},
            {"OTHERRUN", "11", null, "a.WEB #Intent;action=a.WEB;launchFlags=0x14000000;end",
                    "POST /web/answer.json {position=11, launcher_code=tv_home}", "title=Answer"},
            {"INTENT with an id past the int range", "12", null,
                    "a.ID #Intent;action=a.ID;launchFlags=0x14000000;S.id=12345678901;end", null, null},
        });
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Parameter(0)
    public String type;
    @Parameter(1)
    public String position;
    @Parameter(2)
    public String message;
    @Parameter(3)
    public String started;
    @Parameter(4)
    public String request;
    @Parameter(5)
    public String entry;
    private ItemGateway items;

    @Before
    public void serve() throws Exception {
        // Reset first so singletons and the last sync time left by the previous row are not
        // reused.
        ProgramState.reset();
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName home = new ComponentName("com.example.app", "com.example.app.Home");
        // A MAIN/LAUNCHER filter on Home makes com.example.app launchable, and the APP row's
        // expected component comes from it.
        packages.addActivityIfNotPresent(home);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(home, filter);
        items = new ItemGateway(tmp.newFolder());
        // Answers the VIDEO item's play request with play-url-1, which that row then finds as
        // stream in the queried item.
        items.file("rest/api3.do", "{\"data\":{\"result\":{\"httpUrl\":\"play-url-1\"}}}");
        items.file("click", "ok");
        // The answer the OTHERRUN item posts to; its intent action a.WEB is what that row expects
        // to start.
        items.file("web/answer.json", "{\"package\":\"com.example.app\",\"title\":\"Answer\",\"verfify_code\":\"w1\","
                + "\"intent\":{\"intent_action\":\"a.WEB\",\"intent_package\":\"com.example.app\"}}");
        items.sync(ITEMS);
    }

    @After
    public void stop() throws Exception {
        items.stop();
    }

    @Test
    public void startsItsIntent() throws Exception {
        // The last argument is true exactly when a message is given, which only the VIDEO row
        // does.
        items.launcher.launch(position, null, message, message != null);
        Intent intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The action is written before the URI text. The NODE row expects null there because its
        // intent has no action.
        assertEquals(started.replace("GW", items.gateway.url()), intent.getAction() + " " + intent.toUri(0));
        if (request != null) {
            assertTrue(items.gateway.requests().toString(), items.requested(request));
        }
        if (entry != null) {
            // The value at the entry's key must contain the expected text, for example stream
            // containing play-url-1 for VIDEO.
            Map map = items.launcher.queryItems(position, 1280, 720);
            // Splitting on = gives the key and the expected substring; none of the values here
            // contain another =.
            String[] pair = entry.split("=");
            assertTrue(map.toString(), String.valueOf(map.get(pair[0])).contains(pair[1]));
        }
    }
}
