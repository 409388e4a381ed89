package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk;

import com.tencent.cloud.huiyansdkface.facelight.common.WbCloudNetSecurityManger;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.model.result.FaceWillResResult;

final class DecryptResultCallback implements WbCloudNetSecurityManger.ResultCallback {
    final WillResCallback parent;

    DecryptResultCallback(WillResCallback willResCallback) {
        this.parent = willResCallback;
    }

    @Override // com.tencent.cloud.huiyansdkface.facelight.common.WbCloudNetSecurityManger.ResultCallback
    public final void callback(Object obj) {
        FaceWillResResult faceWillResResult = (FaceWillResResult) obj;
        WLogger.d("WbFaceWillImpl", "processResData");
        WillResCallback willResCallback = this.parent;
        WbFaceWillImpl.processResData(willResCallback.impl, faceWillResResult, willResCallback.callback);
    }
}
