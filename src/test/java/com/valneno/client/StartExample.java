/*
 * Walks through the app once under Robolectric. It starts an AppServer from system properties,
 * opens a XiaoE page in XEActivity through the xet channel, creates an XEView and calls
 * openCustomerService, printing what each shows. The server's urls are handed on as the page's
 * extras, so the page's teacher and follow requests reach the loopback server.
 */
package com.valneno.client;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.valneno.server.AppServer;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, not a test: Robolectric plays Android, this class only the Dart side, printing
 * what the app shows. Input: -Durl, -Dtoken, and for the server stand-in -Dteachers (id=teacher,...)
 * and -Dfollowed (teacher,...).
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        String url = System.getProperty("url", "https://shop-h5.example/v2/course/alive/l1?type=2");
        String token = System.getProperty("token", "app-token");
        Map<String, String> teachers = new HashMap<>();
        // Each teachers entry is id=teacher; the default "c1=t1,l1=t2" gives c1→t1 and l1→t2. An
        // entry without '=' throws ArrayIndexOutOfBoundsException.
        for (String pair : System.getProperty("teachers", "c1=t1,l1=t2").split(",")) {
            teachers.put(pair.split("=")[0], pair.split("=")[1]);
        }
        // With the default followed "t2", teacher t2 starts followed and t1 does not; the default
        // url's live id l1 maps to t2.
        AppServer server = new AppServer(token, teachers, System.getProperty("followed", "t2").split(","));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.call("com.valneno.client/xet", "open", Map.of("url", url, "token", token,
                "tokenKey", "xe_key", "tokenValue", "xe_value", "teacherUrl", server.url("/teacher"),
                "followStatusUrl", server.url("/followStatus"), "followUrl", server.url("/follow"),
                "reLoginXET", server.url("/reLogin")));
        // The open call only records the start; the shadow hands back the intent, which is then
        // built into a real XEActivity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        XEActivity page = Robolectric.buildActivity(XEActivity.class, intent).setup().get();
        TextView follow = page.findViewById(R.id.follow);
        // Text on the follow button means the server's replies have reached the page.
        XEActivityTest.await(() -> follow.length() > 0);
        System.out.println("page title: " + ((TextView) page.findViewById(R.id.title_content)).getText());
        System.out.println("follow button: " + follow.getText());
        System.out.println("page loaded: " + shadowOf(XEActivityTest.web(page)).getLastLoadedUrl());

        WebView view = (WebView) ((ViewGroup) main.getFlutterEngine().getPlatformViewRegistry().createView("XEView",
                Map.of("url", url, "tokenKey", "xe_key", "tokenValue", "xe_value")).getView()).getChildAt(0);
        System.out.println("XEView loaded: " + shadowOf(view).getLastLoadedUrl()
                + " with cookie " + CookieManager.getInstance().getCookie(url));

        System.out.println("WeChat openCustomerService: " + MainActivityTest.call("com.valneno.client/wx",
                "openCustomerService", Map.of("appId", "wx0", "corpId", "ww0", "url", "https://kf.example/kf0")));
        server.stop();
    }
}
