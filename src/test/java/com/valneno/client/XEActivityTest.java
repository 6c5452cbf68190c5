/*
 * Robolectric tests of XEActivity against an AppServer that is started before each test and
 * stopped after it. It has token "tk", maps course c1 to teacher t1 and live l1 to t2, and starts
 * with t2 followed. launch builds the page with the server's urls as extras; the helpers find its
 * follow button and web view and press the back key. The server's replies reach the page through
 * the main looper, so tests poll with await, or sleep and idle the looper, before asserting.
 */
package com.valneno.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.valneno.server.AppServer;
import com.xiaoe.shop.webcore.core.XiaoEWeb;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class XEActivityTest {
    /**
     * The ids c1 and l1 match the keys given to the server in startServer.
     */
    static final String COURSE = "https://shop-h5.example/v1/course/column/c1?type=2";
    static final String LIVE = "https://shop-h5.example/v2/course/alive/l1?type=2";
    AppServer server;

    @Before
    public void startServer() throws Exception {
        server = new AppServer("tk", Map.of("c1", "t1", "l1", "t2"), "t2");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    ActivityController<XEActivity> launch(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XEActivity.class)
                .putExtra("url", url).putExtra("token", "tk").putExtra("tokenKey", "k0").putExtra("tokenValue", "v0")
                .putExtra("teacherUrl", server.url("/teacher")).putExtra("followStatusUrl", server.url("/followStatus"))
                .putExtra("followUrl", server.url("/follow")).putExtra("reLoginXET", server.url("/reLogin"));
        return Robolectric.buildActivity(XEActivity.class, intent).setup();
    }

    /** Lets replies land on the main thread until done, for at most five seconds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Each of at most 500 rounds sleeps 10 ms and then runs queued main-looper work; if done
        // stays false the loop just ends, leaving the failure to the caller's next assertion.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static TextView follow(XEActivity activity) {
        return activity.findViewById(R.id.follow);
    }

    static void pressBack(XEActivity activity) {
        // Sends a down event and then an up event, so handlers of either one see a full press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    static WebView web(XEActivity activity) {
        // Assumes the web view is the first child of web_layout.
        return (WebView) ((ViewGroup) activity.findViewById(R.id.web_layout)).getChildAt(0);
    }

    @Test
    public void showsFollowStateTheServerHolds() throws Exception {
        XEActivity course = launch(COURSE).get();
        XEActivity live = launch(LIVE).get();
        assertEquals(COURSE, shadowOf(web(course)).getLastLoadedUrl());
        assertEquals("k0=v0", CookieManager.getInstance().getCookie(COURSE));
        // t1, the teacher of c1, is not followed and t2, the teacher of l1, is, hence the two
        // labels.
        await(() -> follow(course).length() > 0 && follow(live).length() > 0);
        assertEquals("+关注", follow(course).getText().toString());
        assertEquals("已关注", follow(live).getText().toString());
    }

    @Test
    public void tapFollowsThenUnfollows() throws Exception {
        XEActivity activity = launch(COURSE).get();
        TextView follow = follow(activity);
        await(() -> follow.length() > 0);
        follow.performClick();
        // The label changes only once the server's reply lands; the server's own state is checked
        // after that.
        await(() -> "已关注".contentEquals(follow.getText()));
        assertTrue(server.isFollowed("t1"));
        follow.performClick();
        await(() -> "+关注".contentEquals(follow.getText()));
        assertFalse(server.isFollowed("t1"));
    }

    @Test
    public void orderListPageHasTitleAndInertButton() throws Exception {
        // An order list url carries no course or live id: the page still gets its title, its
        // follow button stays empty and tapping it sends no request.
        XEActivity activity = launch("https://shop-h5.example/v1/order?order_state=1").get();
        assertEquals("订单列表", ((TextView) activity.findViewById(R.id.title_content)).getText().toString());
        follow(activity).performClick();
        // Sleeps and idles so that any request sent would have been counted.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", follow(activity).getText().toString());
        assertEquals(0, server.requestCount());
    }

    @Test
    public void bridgeLoginSyncsNewTokenAndLogoutClearsIt() throws Exception {
        XEActivity activity = launch(COURSE).get();
        XiaoEWeb bridge = (XiaoEWeb) shadowOf(web(activity)).getJavascriptInterface("XiaoE");
        // Bridge type 2 must lead to a reload and to a cookie from the server's reLogin answer,
        // whose token keys start with xe_.
        bridge.postMessage(2, "{}");
        Thread.sleep(300);
        assertEquals(0, shadowOf(web(activity)).getReloadInvocations()); // waits for the main thread
        await(() -> shadowOf(web(activity)).getReloadInvocations() > 0);
        String cookie = CookieManager.getInstance().getCookie(COURSE);
        assertTrue(cookie, cookie.startsWith("xe_"));
        // Type 3 clears the cookie at once, with no idle in between.
        bridge.postMessage(3, "{}");
        assertNull(CookieManager.getInstance().getCookie(COURSE));
    }

    @Test
    public void backGoesBackInHistoryElseClosesAndLifecycleReachesWebView() {
        ActivityController<XEActivity> controller = launch(COURSE);
        XEActivity activity = controller.get();
        WebView web = web(activity);
        shadowOf(web).pushEntryToHistory(COURSE);
        shadowOf(web).pushEntryToHistory(LIVE);
        shadowOf(web).pushEntryToHistory(COURSE);
        // With three history entries, the back key and the back button each step back one; back
        // finishes the page only once the history is used up.
        pressBack(activity);
        assertEquals(LIVE, web.getUrl());
        activity.findViewById(R.id.back).performClick();
        assertEquals(COURSE, web.getUrl());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
        // A fresh page has no history, so a single back press finishes it, as does
        // onSupportNavigateUp.
        XEActivity other = launch(COURSE).get();
        pressBack(other);
        assertTrue(other.isFinishing());
        other = launch(COURSE).get();
        other.onSupportNavigateUp();
        assertTrue(other.isFinishing());
        // These lifecycle checks use the first page's web view and controller.
        assertTrue(shadowOf(web).wasOnResumeCalled());
        controller.pause().destroy();
        assertTrue(shadowOf(web).wasOnPauseCalled());
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    @Test
    public void replyAfterPageClosedIsIgnored() throws Exception {
        ActivityController<XEActivity> controller = launch(COURSE);
        TextView follow = follow(controller.get());
        await(() -> follow.length() > 0);
        follow.performClick();
        // Not await: the reply must stay queued until destroy.
        for (int i = 0; i < 500 && !server.isFollowed("t1"); i++) Thread.sleep(10);
        // Lets the reply be posted before destroy, so idling after destroy runs it on a closed
        // page whose label must stay as it was.
        Thread.sleep(100);
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("+关注", follow.getText().toString());
    }

    @Test
    public void jsonToMapRules() {
        // jsonToMap needs no lifecycle, so a bare instance is enough.
        XEActivity activity = new XEActivity();
        // Numbers and booleans become strings, arrays become maps keyed by index, and surrounding
        // whitespace is ignored.
        assertEquals(Map.of("code", "0", "list", Map.of("0", "1", "1", Map.of("a", "true"))),
                activity.jsonToMap(" {\"code\":0,\"list\":[1,{\"a\":true}]} "));
        // Broken JSON gives null, while empty, blank or non-JSON text gives an empty map.
        assertNull(activity.jsonToMap("{\"code\":"));
        assertEquals(Map.of(), activity.jsonToMap(""));
        assertEquals(Map.of(), activity.jsonToMap("  "));
        assertEquals(Map.of(), activity.jsonToMap("ok"));
    }
}
