// Stand-in for the XiaoE web SDK: hears what the page reports through the bridge.
package com.xiaoe.shop.webcore.core.bridge;

public interface JsBridgeListener {
    void onJsInteract(int type, JsCallbackResponse response);
}
