/*
 * Stand-in for the SDK's HTTP library, which is not to be had here: a callback with empty start and finish.
 * The type argument of a subclass is the type the response JSON is read into.
 */
package com.tencent.cloud.huiyansdkface.wehttp2;

public abstract class BaseCallback<T> implements WeReq.Callback<T> {

    @Override
    public void onStart(WeReq req) {
    }

    @Override
    public void onFinish() {
    }
}
