/*
 * Receives the asynchronously decrypted will-resource result and forwards it, with the owning
 * request's WbFaceWillImpl and ProcessCallback, to WbFaceWillImpl.processResData.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk;

import com.tencent.cloud.huiyansdkface.facelight.common.WbCloudNetSecurityManger;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.model.result.FaceWillResResult;

final class DecryptResultCallback implements WbCloudNetSecurityManger.ResultCallback {
    final WillResCallback parent;

    DecryptResultCallback(WillResCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void callback(Object obj) {
        // The cast holds because WillResCallback passes FaceWillResResult.class as the decryption
        // target type.
        FaceWillResResult faceWillResResult = (FaceWillResResult) obj;
        WLogger.d("WbFaceWillImpl", "processResData");
        WbFaceWillImpl.processResData(parent.impl, faceWillResResult, parent.callback);
    }
}
