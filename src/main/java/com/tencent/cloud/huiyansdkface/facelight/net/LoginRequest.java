/*
 * Builds the encrypted login call. A LoginParam gathers device info, faceId and orderNo from Param
 * plus expireTime, and its JSON is encrypted with base64Encry. The result goes into an
 * EnRequestParam beside the given key, which WeOkHttp posts as JSON, and the reply reaches
 * callback as a LoginResponse.
 */
package com.tencent.cloud.huiyansdkface.facelight.net;

import com.tencent.cloud.huiyansdkface.facelight.common.WbCloudNetSecurityManger;
import com.tencent.cloud.huiyansdkface.facelight.net.model.Param;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wehttp2.WeOkHttp;
import com.tencent.cloud.huiyansdkface.wehttp2.WeReq;
import com.tencent.cloud.huiyansdkface.wejson.WeJson;

import java.io.Serializable;

public class LoginRequest {

    public static class LoginParam {
        /**
         * These initializers read Param when a LoginParam is constructed, so Param must be filled
         * before requestExec runs.
         */
        public String deviceInfo = Param.getDeviceInfo();
        public String faceId = Param.getFaceId();
        public String orderNo = Param.getOrderNo();
        public long expireTime;
    }

    public static class EnRequestParam {
        public String encryptedAESKey;
        public String requestBody;
        public String encryptKey;
        public String encryptBody;
    }

    public static class LoginResponse implements Serializable {
        public String code;
        public String msg;
        public String debugMsg;
        public String enMsg;
        public String encryptBody;
    }

    /**
     * decryptKey is the plain session key that encrypts the body. encryptKey is stored as given,
     * so it must already be wrapped, as encryptAESKey returns it.
     */
    public static void requestExec(WeOkHttp weOkHttp, String url, long expireTime, String decryptKey, String encryptKey,
                                   boolean useGM, WeReq.Callback<LoginResponse> callback) {
        LoginParam param = new LoginParam();
        param.expireTime = expireTime;
        String enbody = null;
        try {
            enbody = WbCloudNetSecurityManger.base64Encry(useGM, new WeJson().toJson(param), decryptKey);
        } catch (Exception e) {
            WLogger.w("LoginRequest", "encry request failed:" + e);
        }
        EnRequestParam enRequestParam = new EnRequestParam();
        // Only one pair of fields is filled, either the gm names or the others; the unused pair
        // stays null.
        if (useGM) {
            enRequestParam.encryptKey = encryptKey;
            enRequestParam.encryptBody = enbody;
        } else {
            enRequestParam.encryptedAESKey = encryptKey;
            enRequestParam.requestBody = enbody;
        }
        weOkHttp.post(url).bodyJson(enRequestParam).execute(callback);
    }
}
