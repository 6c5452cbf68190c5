/*
 * Sets up the Flutter engine: it publishes this activity and the engine's binary messenger in
 * static fields for other code to reach, then registers the view plugin and builds the two method
 * channels against the same engine and activity.
 */
package com.valneno.client;

import com.valneno.client.channel.WXServiceChannel;
import com.valneno.client.channel.XETChannel;
import com.valneno.client.widget.XEViewFlutterPlugin;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;

/* flutter入口 */
public class MainActivity extends FlutterActivity {
    public static MainActivity activity;// 获取context
    public static BinaryMessenger messenger;//获取Messenger

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        activity = this;
        messenger = flutterEngine.getDartExecutor().getBinaryMessenger();
        flutterEngine.getPlugins().add(new XEViewFlutterPlugin());//注册XEView插件
        XETChannel.buildChannel(flutterEngine, activity);//小e通
        WXServiceChannel.buildWXChannel(flutterEngine, activity);//wx通
    }
}
