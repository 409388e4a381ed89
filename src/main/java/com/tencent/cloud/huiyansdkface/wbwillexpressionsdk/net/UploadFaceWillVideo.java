/*
 * Uploads a recorded video file with its encrypted MD5 metadata as multipart form data to a
 * caller-given URL, adding app id, version and order number as query parameters. The wrapper
 * always uses the encryptedAESKey and requestBody fields whatever useGM is, while useGM still
 * picks the cipher and the query version. An encryption failure goes to the callback as a local
 * error before any request is made.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net;

import com.tencent.cloud.huiyansdkface.facelight.common.KycWaSDK;
import com.tencent.cloud.huiyansdkface.facelight.common.WbCloudNetSecurityManger;
import com.tencent.cloud.huiyansdkface.facelight.net.model.Param;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.model.request.FaceWillVideoUploadParam;
import com.tencent.cloud.huiyansdkface.wehttp2.BaseCallback;
import com.tencent.cloud.huiyansdkface.wehttp2.BodyReq;
import com.tencent.cloud.huiyansdkface.wehttp2.WeOkHttp;
import com.tencent.cloud.huiyansdkface.wehttp2.WeReq;
import com.tencent.cloud.huiyansdkface.wejson.WeJson;

import java.io.File;
import java.io.Serializable;

public class UploadFaceWillVideo {

    public static void requestExec(WeOkHttp weOkHttp,
                                   String url,
                                   String decryptKey,
                                   String encryptedAESKey,
                                   boolean useGM,
                                   int timeout,
                                   String videoMd5,
                                   String videoPath,
                                   BaseCallback<UploadWillVideoResponse> callback) {

        String urlWithParams = url
                + "?" + "app_id=" + Param.getAppId()
                + "&" + "version=" + Param.getVersion(useGM)
                + "&" + "order_no=" + Param.getOrderNo();
        // timeout bounds the whole call in milliseconds, and form-data mode allows the file part
        // next to the body.
        BodyReq req = weOkHttp.post(urlWithParams).callTimeoutInMillis(timeout).formData();

        FaceWillVideoUploadParam requestParam = new FaceWillVideoUploadParam();
        requestParam.videoMd5 = videoMd5;

        WeJson weJson = new WeJson();
        String enbody = null;
        String body = weJson.toJson(requestParam);
        try {
            // Only the MD5 is encrypted here, and the video itself goes as a separate file part
            // outside this body.
            enbody = WbCloudNetSecurityManger.base64Encry(useGM, body, decryptKey);
        } catch (Exception e) {
            e.printStackTrace();
            WLogger.w("UploadFaceWillVideo", "encry request failed:" + e.toString());
            KycWaSDK.getInstance().trackCustomKVEvent(null, "faceservice_data_serialize_encry_fail",
                    "encry UploadFaceWillVideo failed!" + e.toString(), null);
            callback.onFailed(null, WeReq.ErrType.LOCAL, -1, "encry request failed:" + e, null);
            return;
        }
        EnRequestParam enRequestParam = new EnRequestParam();
        enRequestParam.encryptedAESKey = encryptedAESKey;
        enRequestParam.requestBody = enbody;
        // If creating or attaching the file throws, the exception is only printed and the request
        // is still sent with the body alone.
        try {
            File file = new File(videoPath);
            req.addPart("videoFile", "videoFile", file, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The reply, or any network error, is delivered through the same callback that receives
        // encryption failures.
        req.body(enRequestParam).execute(callback);
    }


    /**
     * Server reply carrying a code, messages and a bizSeqNo, with no encrypted payload field.
     */
    public static class UploadWillVideoResponse implements Serializable {
        public String code;
        public String bizSeqNo;
        public String msg;
        public String enMsg;
    }

    /**
     * csrfToken and version are read from Param when the wrapper is constructed, and version is
     * always taken with useGM false.
     */
    public static class EnRequestParam {
        public String csrfToken = Param.getCsrfToken();
        public String version = Param.getVersion(false);
        public String encryptedAESKey;
        public String requestBody;
    }
}
