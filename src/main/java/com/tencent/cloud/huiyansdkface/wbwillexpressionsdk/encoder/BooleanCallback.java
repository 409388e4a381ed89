package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.encoder;

/**
 * Single-method callback carrying whether the stop ended with success.
 */
public interface BooleanCallback {

  void onStop(boolean success);

}
