/*
 * OkHttp interceptor that sets the token given at construction as the Authorization header on each
 * request it passes on. A null token lets the request through unchanged, and header() replaces any
 * Authorization value already present.
 */
package com.valneno.client;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class MyInterceptor implements Interceptor {
    String sToken;
    public MyInterceptor(String tk){
        sToken = tk;
    }
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        if(sToken==null){
            return chain.proceed(originalRequest);
        }
        Request updatedRequest = originalRequest.newBuilder()
                .header("Authorization", sToken)
                .build();
        return chain.proceed(updatedRequest);
    }
}
