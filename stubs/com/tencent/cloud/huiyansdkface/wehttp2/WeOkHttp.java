/*
 * Stand-in for the SDK's HTTP library, which is not to be had here: a client over OkHttp.
 */
package com.tencent.cloud.huiyansdkface.wehttp2;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class WeOkHttp {
    // The callers retry on their own, so the client does not retry failed connections behind them
    final OkHttpClient client = new OkHttpClient.Builder()
            .retryOnConnectionFailure(false)
            .callTimeout(30, TimeUnit.SECONDS)
            .build();

    public BodyReq post(String url) {
        return new BodyReq(this, url);
    }
}
