/*
 * Robolectric tests that drive MainActivity from the Dart side. They invoke methods on its two
 * channels through the static MainActivity.messenger, create an XEView platform view from its
 * engine, and send requests through MyInterceptor to an AppServer on loopback. Each test gets a
 * freshly set-up activity from start. call reads the Reply right after invokeMethod returns, so it
 * sees only answers given before the handler returns.
 */
package com.valneno.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.valneno.server.AppServer;

import java.util.Map;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity activity;

    static class Reply implements MethodChannel.Result {
        /**
         * Starts as "none" so a test can tell a missing answer from a null success.
         */
        Object value = "none";

        @Override
        public void success(Object result) {
            value = result;
        }

        @Override
        public void notImplemented() {
            value = "notImplemented";
        }
    }

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static Object call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MainActivity.messenger.invokeMethod(channel, method, arguments, reply);
        return reply.value;
    }

    @Test
    public void startConfiguresEngineAndBuildsBothChannels() {
        assertSame(activity, MainActivity.activity);
        // An unknown name reaching notImplemented shows that a handler is registered on each
        // channel.
        assertEquals("notImplemented", call("com.valneno.client/xet", "close", null));
        assertEquals("notImplemented", call("com.valneno.client/wx", "close", null));
    }

    @Test
    public void openStartsXEActivityWithTheGivenExtras() {
        Map<String, String> arguments = Map.of("url", "u", "token", "t", "tokenKey", "k", "tokenValue", "v",
                "teacherUrl", "tu", "followStatusUrl", "su", "followUrl", "fu", "reLoginXET", "ru");
        assertEquals(null, call("com.valneno.client/xet", "open", arguments));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(XEActivity.class.getName(), intent.getComponent().getClassName());
        // Checks each extra's value, then that the key sets are equal, so no extra is missing or
        // added.
        for (String key : intent.getExtras().keySet()) {
            assertEquals(arguments.get(key), intent.getStringExtra(key));
        }
        assertEquals(arguments.keySet(), intent.getExtras().keySet());
    }

    @Test
    public void xeViewShowsPageWithLoginState() {
        String url = "https://shop-h5.example/v1/course/column/c9?type=2";
        PlatformView view = activity.getFlutterEngine().getPlatformViewRegistry()
                .createView("XEView", Map.of("url", url, "tokenKey", "k1", "tokenValue", "v1"));
        WebView web = (WebView) ((ViewGroup) view.getView()).getChildAt(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The token pair shows up as the cookie of the loaded url, in the form key=value.
        assertEquals("k1=v1", CookieManager.getInstance().getCookie(url));
        view.dispose();
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    @Test
    public void openCustomerServiceGoesThroughWeChatSdk() {
        // The assertion expects false from sendReq, passed through to Dart unchanged.
        assertEquals(false, call("com.valneno.client/wx", "openCustomerService",
                Map.of("appId", "wx123", "corpId", "ww456", "url", "https://kf.example/kf1")));
    }

    @Test
    public void interceptorAuthorizesRequestsAndNullTokenPassesThrough() throws Exception {
        // Course c1 maps to teacher t1 and no teacher is followed, so the authorized answer has
        // isfollow false.
        AppServer server = new AppServer("tk", Map.of("c1", "t1"));
        Request request = new Request.Builder().url(server.url("/followStatus?tid=t1")).build();
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new MyInterceptor("tk")).build();
        assertEquals("{\"code\":0,\"data\":{\"isfollow\":false}}", client.newCall(request).execute().body().string());
        // An interceptor given null still sends the request, and the server rejects it with code
        // 401.
        client = new OkHttpClient.Builder().addInterceptor(new MyInterceptor(null)).build();
        assertEquals("{\"code\":401}", client.newCall(request).execute().body().string());
        server.stop();
    }
}
