/*
 * Reports an async step's result, its WbFaceInnerError, or a network retry tip.
 */
package com.tencent.cloud.huiyansdkface.facelight.provider;

public interface ProcessCallback<T> {

    void onSuccess(T result);

    void onFailed(WbFaceInnerError error);

    void onUiNetworkRetryTip();
}
