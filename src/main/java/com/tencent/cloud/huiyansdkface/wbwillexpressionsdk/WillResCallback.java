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

/**
 * Handles the HTTP response of the will-resource request. On success it picks the encrypted
 * payload field, starts asynchronous decryption and lets DecryptResultCallback carry the decoded
 * result on. Each failure handled here ends in one onFailed call on the ProcessCallback with a
 * WbFaceInnerError. The impl supplies the context and the UI tip texts, while decryptKey and enKey
 * come from whoever built this callback.
 */
final class WillResCallback extends BaseCallback<GetFaceWillRes.GetFaceWillResResponse> {

    final WbFaceWillImpl impl;
    final ProcessCallback callback;
    // Chooses encryptBody over enMsg and is handed on to the decryption
    final boolean useEncryptBody;
    /**
     * Key handed to decryAsyn to decrypt the payload.
     */
    final String decryptKey;
    /**
     * Used only as a tracking property when decryption fails to start.
     */
    final String enKey;

    WillResCallback(WbFaceWillImpl impl, ProcessCallback callback, boolean useEncryptBody, String decryptKey, String enKey) {
        this.impl = impl;
        this.callback = callback;
        this.useEncryptBody = useEncryptBody;
        this.decryptKey = decryptKey;
        this.enKey = enKey;
    }

    @Override
    public final void onSuccess(WeReq weReq, GetFaceWillRes.GetFaceWillResResponse response) {
        String encryptBody;
        WbFaceInnerError error;
        WLogger.d("WbFaceWillImpl", "GetWillRes onSuccess");
        // A null response gets code 31200, the same code as an empty payload.
        if (response == null) {
            String message = "GetWillRes baseResponse is null!";
            WLogger.w("WbFaceWillImpl", "GetWillRes baseResponse is null!");
            error = WbFaceInnerError.create("WBFaceErrorDomainGetInfoServer", "31200", this.impl.uiTips.kyc_get_error, message);
        } else {
            if (this.useEncryptBody) {
                encryptBody = response.encryptBody;
            } else {
                encryptBody = response.enMsg;
            }
            // A null or empty payload skips decryption and fails with 31200, with the server's
            // code and msg in the message.
            if (!TextUtils.isEmpty(encryptBody)) {
                WLogger.d("WbFaceWillImpl", "start decry response");
                try {
                    WbCloudNetSecurityManger.decryAsyn(this.useEncryptBody, encryptBody, FaceWillResResult.class, this.decryptKey, new DecryptResultCallback(this));
                    // Returning here skips onFailed, because the outcome now arrives through
                    // DecryptResultCallback.
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    WLogger.w("WbFaceWillImpl", "decry LoginResult failed!" + e.toString());
                    Properties properties = new Properties();
                    properties.setProperty("enKey", this.enKey);
                    KycWaSDK.getInstance().trackCustomKVEvent(this.impl.context, "faceservice_data_serialize_decry_fail", "decry FaceWillResResult failed!" + e.toString(), properties);
                    error = WbFaceInnerError.create("WBFaceErrorDomainGetInfoServer", "11002", this.impl.uiTips.kyc_get_error, "decry FaceWillResResult failed!" + e.toString());
                }
            } else {
                WLogger.w("WbFaceWillImpl", "GetWillRes enMsg is null!" + response.code + "," + response.msg);
                error = WbFaceInnerError.create("WBFaceErrorDomainGetInfoServer", "31200", this.impl.uiTips.kyc_get_error, "GetWillRes enMsg is null!" + response.code + "," + response.msg);
            }
        }
        // Reached only on the three failure paths above, each of which has set error.
        this.callback.onFailed(error);
    }

    @Override
    public final void onFailed(WeReq weReq, WeReq.ErrType errType, int code, String msg, IOException e) {
        String message = "GetWillRes Failed:" + errType + "," + code + "," + msg;
        WLogger.e("WbFaceWillImpl", message);
        this.callback.onFailed(WbFaceInnerError.create("WBFaceErrorDomainGetInfoNetwork", "31100", this.impl.uiTips.kyc_internet_check, message));
    }
}
