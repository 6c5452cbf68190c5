// Stand-in for the XiaoE web SDK (no registry serves it): a login state, put on the page as a cookie.
package com.xiaoe.shop.webcore.core;

public class XEToken {
    final String tokenKey;
    final String tokenValue;

    public XEToken(String tokenKey, String tokenValue) {
        this.tokenKey = tokenKey;
        this.tokenValue = tokenValue;
    }
}
