/*
 * Stand-in for the SDK's HTTP library, which is not to be had here: a request as its callbacks see it.
 */
package com.tencent.cloud.huiyansdkface.wehttp2;

import java.io.IOException;

public interface WeReq {

    enum ErrType {
        // no answer: connection, timeout or I/O failure
        NETWORK,
        // an answer whose HTTP status is not 2xx
        HTTP,
        // a request that could not be made here, or an answer whose body is not the expected JSON
        LOCAL
    }

    interface Callback<T> {
        void onStart(WeReq req);

        void onSuccess(WeReq req, T response);

        void onFailed(WeReq req, ErrType errType, int code, String msg, IOException e);

        void onFinish();
    }
}
