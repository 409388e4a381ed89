package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk;

import android.text.TextUtils;

import com.tencent.cloud.huiyansdkface.facelight.common.KycWaSDK;
import com.tencent.cloud.huiyansdkface.facelight.common.WbCloudNetSecurityManger;
import com.tencent.cloud.huiyansdkface.facelight.provider.ProcessCallback;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceInnerError;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.GetFaceWillRes;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.model.result.FaceWillResResult;
import com.tencent.cloud.huiyansdkface.wehttp2.BaseCallback;
import com.tencent.cloud.huiyansdkface.wehttp2.WeReq;

import java.io.IOException;
import java.util.Properties;

final class WillResCallback extends BaseCallback<GetFaceWillRes.GetFaceWillResResponse> {

    final WbFaceWillImpl impl;
    final ProcessCallback callback;
    // Chooses encryptBody over enMsg and is handed on to the decryption
    final boolean useEncryptBody;
    final String decryptKey;
    final String enKey;

    WillResCallback(WbFaceWillImpl wbFaceWillImpl, ProcessCallback processCallback, boolean z, String str, String str2) {
        this.impl = wbFaceWillImpl;
        this.callback = processCallback;
        this.useEncryptBody = z;
        this.decryptKey = str;
        this.enKey = str2;
    }

    @Override // com.tencent.cloud.huiyansdkface.wehttp2.BaseCallback
    public final void onSuccess(WeReq weReq, GetFaceWillRes.GetFaceWillResResponse getFaceWillResResponse) {
        String encryptBody;
        ProcessCallback processCallback;
        String errorDomain;
        WbFaceInnerError create;
        String errorTips;
        GetFaceWillRes.GetFaceWillResResponse response = getFaceWillResResponse;
        WLogger.d("WbFaceWillImpl", "GetWillRes onSuccess");
        if (response == null) {
            String message = "GetWillRes baseResponse is null!";
            WLogger.w("WbFaceWillImpl", "GetWillRes baseResponse is null!");
            processCallback = this.callback;
            errorDomain = "WBFaceErrorDomainGetInfoServer";
            create = WbFaceInnerError.create(errorDomain, "31200", this.impl.uiTips.kyc_get_error, message);
        } else {
            if (this.useEncryptBody) {
                encryptBody = response.encryptBody;
            } else {
                encryptBody = response.enMsg;
            }
            if (!TextUtils.isEmpty(encryptBody)) {
                WLogger.d("WbFaceWillImpl", "start decry response");
                try {
                    WbCloudNetSecurityManger.decryAsyn(this.useEncryptBody, encryptBody, FaceWillResResult.class, this.decryptKey, new DecryptResultCallback(this));
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    WLogger.w("WbFaceWillImpl", "decry LoginResult failed!" + e.toString());
                    Properties properties = new Properties();
                    properties.setProperty("enKey", this.enKey);
                    KycWaSDK.getInstance().trackCustomKVEvent(this.impl.context, "faceservice_data_serialize_decry_fail", "decry FaceWillResResult failed!" + e.toString(), properties);
                    processCallback = this.callback;
                    errorDomain = "WBFaceErrorDomainGetInfoServer";
                    create = WbFaceInnerError.create(errorDomain, "11002", this.impl.uiTips.kyc_get_error, "decry FaceWillResResult failed!" + e.toString());
                }
            } else {
                WLogger.w("WbFaceWillImpl", "GetWillRes enMsg is null!" + response.code + "," + response.msg);
                processCallback = this.callback;
                errorDomain = "WBFaceErrorDomainGetInfoServer";
                errorTips = this.impl.uiTips.kyc_get_error;
                create = WbFaceInnerError.create(errorDomain, "31200", errorTips, "GetWillRes enMsg is null!" + response.code + "," + response.msg);
            }
        }
        processCallback.onFailed(create);
    }

    @Override // com.tencent.cloud.huiyansdkface.wehttp2.BaseCallback
    public final void onFailed(WeReq weReq, WeReq.ErrType errType, int i, String str, IOException iOException) {
        String message = "GetWillRes Failed:" + errType + "," + i + "," + str;
        WLogger.e("WbFaceWillImpl", message);
        this.callback.onFailed(WbFaceInnerError.create("WBFaceErrorDomainGetInfoNetwork", "31100", this.impl.uiTips.kyc_internet_check, message));
    }
}
