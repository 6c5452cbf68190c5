/*
 * Registers a platform-view factory under the view type "XEView" when the plug-in is attached to
 * an engine. Each view Dart creates gets a fresh RelativeLayout holding a XiaoE web view, which
 * loads the url from the creation arguments and is then synced with an XEToken built from tokenKey
 * and tokenValue. Disposing the view destroys that web view. Detaching from the engine does
 * nothing, so the factory stays registered.
 */
package com.valneno.client.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.xiaoe.shop.webcore.core.XEToken;
import com.xiaoe.shop.webcore.core.XiaoEWeb;

import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

/* XEView插件: Dart shows a XiaoE page, with its login state, as the platform view "XEView" */
public class XEViewFlutterPlugin implements FlutterPlugin {
    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        binding.getPlatformViewRegistry().registerViewFactory("XEView", new PlatformViewFactory(StandardMessageCodec.INSTANCE) {
            @Override
            public PlatformView create(Context context, int viewId, Object args) {
                // The creation arguments must be a map holding url, tokenKey and tokenValue as
                // strings; null arguments fail at the first params.get.
                Map<?, ?> params = (Map<?, ?>) args;
                RelativeLayout webLayout = new RelativeLayout(context);
                XiaoEWeb xiaoEWeb = XiaoEWeb.with(context)
                        .setWebParent(webLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                        .useDefaultUI()
                        .useDefaultTopIndicator()
                        .buildWeb()
                        .loadUrl((String) params.get("url"));
                // The login state is synced only after loadUrl; xeViewShowsPageWithLoginState
                // reads it back as the cookie of that same url.
                xiaoEWeb.sync(new XEToken((String) params.get("tokenKey"), (String) params.get("tokenValue")));
                return new PlatformView() {
                    @Override
                    public View getView() {
                        return webLayout;
                    }

                    @Override
                    public void dispose() {
                        xiaoEWeb.onDestroy();
                    }
                };
            }
        });
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
    }
}
