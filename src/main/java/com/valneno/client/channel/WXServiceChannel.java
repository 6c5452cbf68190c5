/*
 * Registers the "com.valneno.client/wx" method channel, through which the Dart side asks the
 * WeChat OpenSDK to open a customer-service chat. openCustomerService builds an SDK API for the
 * given appId, fills an open-customer-service request with corpId and url, and answers Dart with
 * whatever sendReq returns. Any other method name is answered as not implemented.
 */
package com.valneno.client.channel;

import android.app.Activity;

import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/* wx通: Dart opens WeChat customer service through the WeChat OpenSDK */
public class WXServiceChannel {
    public static void buildWXChannel(FlutterEngine flutterEngine, Activity activity) {
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.valneno.client/wx")
                .setMethodCallHandler(new MethodChannel.MethodCallHandler() {
                    @Override
                    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                        if ("openCustomerService".equals(call.method)) {
                            // A new API object is made on each call, bound to the activity given
                            // when the channel was built.
                            IWXAPI api = WXAPIFactory.createWXAPI(activity, call.argument("appId"));
                            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                            req.corpId = call.argument("corpId");
                            req.url = call.argument("url");
                            // sendReq's boolean goes back to Dart unchanged as the call's result.
                            result.success(api.sendReq(req));
                        } else {
                            result.notImplemented();
                        }
                    }
                });
    }
}
