/*
 * Uploads the captured will-check media and its metadata to a caller-supplied URL as a multipart
 * form with a per-call timeout. Video byte arrays, when present, become file parts. The metadata
 * (active type, light judgement, flash request, video MD5, will type, answer audio, screenshot) is
 * serialized to JSON, encrypted, and wrapped in EnRequestParam together with csrf token, version
 * and order number. Before sending, the combined size of the parts and of the wrapper's string
 * form is reported as a tracking event. The reply comes back through the callback as
 * GetWillFaceResultResponse.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net;

import com.tencent.cloud.huiyansdkface.facelight.common.KycWaSDK;
import com.tencent.cloud.huiyansdkface.facelight.common.WbCloudNetSecurityManger;
import com.tencent.cloud.huiyansdkface.facelight.net.model.Param;
import com.tencent.cloud.huiyansdkface.facelight.net.model.request.actlight.FlashReq;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.model.request.FaceWillResultParam;
import com.tencent.cloud.huiyansdkface.wehttp2.BodyReq;
import com.tencent.cloud.huiyansdkface.wehttp2.WeOkHttp;
import com.tencent.cloud.huiyansdkface.wehttp2.WeReq;
import com.tencent.cloud.huiyansdkface.wejson.WeJson;

import java.io.Serializable;

public class GetWillFaceCompareResult {
    private static final String TAG = "GetWillFaceCompareResult";

    public static void requestExec(WeOkHttp weOkHttp,
                                   String urlExecute,
                                   String decryptKey,
                                   String encryptedAESKey,
                                   boolean useGM,
                                   int packetTimeOut,
                                   byte[] yTVideoData,
                                   byte[] videoData,
                                   String videoMd5,
                                   String activeType,
                                   String luxJudge,
                                   FlashReq flashReqDTO,
                                   String willType,
                                   String answerAudio,
                                   String scrnShotImage,
                                   WeReq.Callback<GetWillFaceResultResponse> getWillFaceResultResponseCallback) {

        // Only the order number goes into the URL, and the version and order number also travel
        // inside the body wrapper.
        final String url = urlExecute + "?Tag_orderNo=" + Param.getOrderNo();

        // Form-data mode lets the file parts and the encrypted body share one request, and
        // packetTimeOut bounds the whole call in milliseconds.
        BodyReq req = weOkHttp.post(url).callTimeoutInMillis(packetTimeOut).formData();

        FaceWillResultParam requestParam = new FaceWillResultParam();
        requestParam.activeType = activeType;
        requestParam.luxJudge = luxJudge;
        requestParam.flashReqDTO = flashReqDTO;
        requestParam.videoMd5 = videoMd5;
        requestParam.willType = willType;
        requestParam.answerAudio = answerAudio;
        requestParam.scrnShotImage = scrnShotImage;

        // total size of the uploaded parts, reported for statistics
        int total_size = 0;

        // Null and zero-length arrays are both treated as absent, so no empty part is ever added.
        if (yTVideoData != null && yTVideoData.length != 0) {
            WLogger.d(TAG, "has ytVideo");
            total_size += yTVideoData.length;

            req.addPart("videoFile", "videoFile", yTVideoData, null);
        } else {
            WLogger.d(TAG, "null ytVideo");
        }
        if (videoData != null && videoData.length != 0) {
            // rotate is set only when wbVideo is present, otherwise it keeps whatever
            // FaceWillResultParam starts with.
            requestParam.rotate = Param.getRolateInfo();
            WLogger.d(TAG, "has wbVideo:" + requestParam.rotate);

            total_size += videoData.length;
            req.addPart("wbVideo", "wbVideo", videoData, null);
        } else {
            WLogger.d(TAG, "null wbVideo");
        }

        WLogger.d(TAG, "param=" + requestParam.toString());
        WeJson weJson = new WeJson();
        String enbody = null;
        // Serializing after the video checks is what puts the rotate value set above into the
        // encrypted body.
        String body = weJson.toJson(requestParam);
        try {
            enbody = WbCloudNetSecurityManger.base64Encry(useGM, body, decryptKey);
        } catch (Exception e) {
            e.printStackTrace();
            WLogger.w(TAG, "encry request failed:" + e.toString());
            KycWaSDK.getInstance().trackCustomKVEvent(null, "faceservice_data_serialize_encry_fail",
                    "encry GetFaceResult failed!" + e.toString(), null);
            // Returning here means execute is never reached, so the parts already added to req are
            // not sent.
            getWillFaceResultResponseCallback.onFailed(null, WeReq.ErrType.LOCAL, -1, "encry request failed:" + e, null);
            return;
        }
        EnRequestParam enRequestParam = new EnRequestParam();
        // The GM branch fills encryptKey and encryptBody, the other branch encryptedAESKey and
        // requestBody, and the unused pair stays null.
        if (useGM) {
            enRequestParam.encryptKey = encryptedAESKey;
            enRequestParam.encryptBody = enbody;
        } else {
            enRequestParam.encryptedAESKey = encryptedAESKey;
            enRequestParam.requestBody = enbody;
        }
        // Adds the length of the wrapper's toString text rather than the exact wire size. For
        // example, a 100000-byte video plus a 600-character string gives 100600.
        total_size += enRequestParam.toString().length();
        KycWaSDK.getInstance().trackCustomKVEvent(null,
                "willservice_compare_size", String.valueOf(total_size), null);
        req.body(enRequestParam).execute(getWillFaceResultResponseCallback);

    }

    /**
     * Server reply, which besides code and messages carries debugMsg and an encrypted payload in
     * encryptBody.
     */
    public static class GetWillFaceResultResponse implements Serializable {
        public String code;
        public String msg;
        public String enMsg;
        public String debugMsg;
        public String encryptBody;
    }

    /**
     * The first three fields read Param when the wrapper is constructed, so Param must already
     * hold the order data. version is always taken with useGM false.
     */
    public static class EnRequestParam {
        public String csrfToken = Param.getCsrfToken();
        public String version = Param.getVersion(false);
        public String orderNo = Param.getOrderNo();
        public String encryptedAESKey;
        public String requestBody;
        public String encryptKey;
        public String encryptBody;

        /**
         * Used for the size statistic above, and it prints every field, including the encrypted
         * key and body.
         */
        @Override
        public String toString() {
            return "EnRequestParam{" +
                    "csrfToken='" + csrfToken + '\'' +
                    ", version='" + version + '\'' +
                    ", orderNo='" + orderNo + '\'' +
                    ", encryptedAESKey='" + encryptedAESKey + '\'' +
                    ", requestBody='" + requestBody + '\'' +
                    ", encryptKey='" + encryptKey + '\'' +
                    ", encryptBody='" + encryptBody + '\'' +
                    '}';
        }
    }
}
