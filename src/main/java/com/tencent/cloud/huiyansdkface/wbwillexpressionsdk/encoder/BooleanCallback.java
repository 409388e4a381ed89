package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.encoder;

/**
 * Single-method callback carrying whether the recording started.
 */
public interface BooleanCallback {

  void onResult(boolean success);

}
