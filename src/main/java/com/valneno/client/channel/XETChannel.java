/*
 * Registers the "com.valneno.client/xet" method channel. Its open call starts XEActivity from the
 * given activity, copying each key in EXTRAS from the call's argument map into the intent as a
 * string extra. The call is answered with null right after startActivity, so Dart learns only that
 * the start was asked for; other method names are answered as not implemented.
 */
package com.valneno.client.channel;

import android.app.Activity;
import android.content.Intent;

import com.valneno.client.XEActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/* 小e通: Dart opens a XiaoE page in XEActivity, handing on the extras it reads */
public class XETChannel {
    private static final String[] EXTRAS = {"url", "token", "tokenKey", "tokenValue", "teacherUrl",
            "followStatusUrl", "followUrl", "reLoginXET"};

    public static void buildChannel(FlutterEngine flutterEngine, Activity activity) {
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.valneno.client/xet")
                .setMethodCallHandler(new MethodChannel.MethodCallHandler() {
                    @Override
                    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                        if ("open".equals(call.method)) {
                            Intent intent = new Intent(activity, XEActivity.class);
                            for (String key : EXTRAS) {
                                // A key missing from the arguments is still put, with a null
                                // value; a non-string value makes the cast throw
                                // ClassCastException.
                                intent.putExtra(key, (String) call.argument(key));
                            }
                            activity.startActivity(intent);
                            result.success(null);
                        } else {
                            result.notImplemented();
                        }
                    }
                });
    }
}
