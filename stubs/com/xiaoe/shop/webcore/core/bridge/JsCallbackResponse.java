// Stand-in for the XiaoE web SDK: the data the page sent with a bridge report.
package com.xiaoe.shop.webcore.core.bridge;

public class JsCallbackResponse {
    public final String data;

    public JsCallbackResponse(String data) {
        this.data = data;
    }
}
