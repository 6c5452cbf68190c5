// Stand-in for the XiaoE web SDK (no registry serves it): a real WebView in the given parent, the login
// state as the page's cookie, and a JavaScript bridge "XiaoE" that reports (type, data) to the listener.
package com.xiaoe.shop.webcore.core;

import android.content.Context;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.xiaoe.shop.webcore.core.bridge.JsBridgeListener;
import com.xiaoe.shop.webcore.core.bridge.JsCallbackResponse;

public class XiaoEWeb {
    private final WebView webView;
    private String url;
    private JsBridgeListener listener;

    private XiaoEWeb(Context context) {
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
    }

    public static XiaoEWeb with(Context context) {
        return new XiaoEWeb(context);
    }

    public XiaoEWeb setWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
        parent.addView(webView, layoutParams);
        return this;
    }

    public XiaoEWeb useDefaultUI() {
        return this;
    }

    public XiaoEWeb useDefaultTopIndicator() {
        return this;
    }

    public XiaoEWeb buildWeb() {
        return this;
    }

    public XiaoEWeb loadUrl(String url) {
        this.url = url;
        webView.loadUrl(url);
        return this;
    }

    public void sync(XEToken token) {
        syncNot();
        CookieManager.getInstance().setCookie(url, token.tokenKey + "=" + token.tokenValue);
    }

    public void syncNot() {
        CookieManager.getInstance().removeAllCookies(null);
    }

    public void reload() {
        webView.reload();
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void handlerBack() {
        webView.goBack();
    }

    /** Takes the back key when the page can go back. */
    public boolean handlerKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
            handlerBack();
            return true;
        }
        return false;
    }

    public void onResume() {
        webView.onResume();
    }

    public void onPause() {
        webView.onPause();
    }

    public void onDestroy() {
        webView.destroy();
    }

    public void setJsBridgeListener(JsBridgeListener listener) {
        this.listener = listener;
        webView.addJavascriptInterface(this, "XiaoE");
    }

    /** Called by the page's JavaScript. */
    @JavascriptInterface
    public void postMessage(int type, String data) {
        listener.onJsInteract(type, new JsCallbackResponse(data));
    }
}
