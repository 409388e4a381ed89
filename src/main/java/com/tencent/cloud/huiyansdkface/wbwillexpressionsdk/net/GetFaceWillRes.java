/*
 * Builds and sends an encrypted POST request to the will-result path, with app id, version and
 * order number in the query string. A newly constructed FaceWillResParam, with no fields set here,
 * is serialized to JSON, encrypted with the caller's key, and wrapped in EnRequestParam under
 * field names chosen by the useGM flag. The reply arrives as GetFaceWillResResponse through the
 * supplied callback. If encryption fails, that callback gets a local error and no request is sent.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net;

import com.tencent.cloud.huiyansdkface.facelight.common.KycWaSDK;
import com.tencent.cloud.huiyansdkface.facelight.common.WbCloudNetSecurityManger;
import com.tencent.cloud.huiyansdkface.facelight.common.WeOkHttpProvider;
import com.tencent.cloud.huiyansdkface.facelight.net.model.Param;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.model.request.FaceWillResParam;
import com.tencent.cloud.huiyansdkface.wehttp2.BaseCallback;
import com.tencent.cloud.huiyansdkface.wehttp2.WeOkHttp;
import com.tencent.cloud.huiyansdkface.wehttp2.WeReq;
import com.tencent.cloud.huiyansdkface.wejson.WeJson;

import java.io.Serializable;

public class GetFaceWillRes {

    /**
     * Request body wrapper where one pair of fields is filled per request: encryptKey and
     * encryptBody when useGM is true, encryptedAESKey and requestBody otherwise.
     */
    public static class EnRequestParam {
        public String encryptedAESKey;
        public String encryptKey;
        public String requestBody;
        public String encryptBody;
    }

    /**
     * Server reply, in which encryptBody carries an encrypted payload that this class does not
     * decrypt.
     */
    public static class GetFaceWillResResponse implements Serializable {
        public String code;
        public String msg;
        public String enMsg;
        public String encryptBody;
    }

    public static void requestExec(WeOkHttp weOkHttp, String decryptKey, String publicEncrypted,
                                   boolean useGM,
                                   BaseCallback<GetFaceWillResResponse> callback) {
        // useGM is passed to the path lookup as well as to the cipher and the version parameter,
        // so the flag can change the endpoint too.
        final String baseUrl = WeOkHttpProvider.getPathEnv() + WeOkHttpProvider.getWillResPath(useGM);
        final String url = baseUrl
                + "?" + "app_id=" + Param.getAppId()
                + "&" + "version=" + Param.getVersion(useGM)
                + "&" + "order_no=" + Param.getOrderNo();

        WeJson weJson = new WeJson();
        FaceWillResParam request = new FaceWillResParam();
        String requestBody = weJson.toJson(request);

        String enbody = null;
        try {
            // The same useGM flag picks the cipher here and the field names below, so the two
            // always agree.
            enbody = WbCloudNetSecurityManger.base64Encry(useGM, requestBody, decryptKey);
        } catch (Exception e) {
            e.printStackTrace();
            WLogger.w("GetFaceWillRes", "encry request failed:" + e.toString());
            KycWaSDK.getInstance().trackCustomKVEvent(null, "faceservice_data_serialize_encry_fail",
                    "encry GetFaceWillRes failed!" + e.toString(), null);
            // Returning right after the report means nothing is posted. The failure reaches the
            // callback with ErrType.LOCAL and code -1.
            callback.onFailed(null, WeReq.ErrType.LOCAL, -1, "encry request failed:" + e, null);
            return;
        }
        EnRequestParam enRequestParam = new EnRequestParam();
        if (useGM) {
            enRequestParam.encryptKey = publicEncrypted;
            enRequestParam.encryptBody = enbody;
        } else {
            enRequestParam.encryptedAESKey = publicEncrypted;
            enRequestParam.requestBody = enbody;
        }
        // bodyJson serializes the wrapper, and the pair of fields not chosen above stays null.
        weOkHttp.post(url)
                .bodyJson(enRequestParam)
                .execute(callback);
    }
}
