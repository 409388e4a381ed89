/*
 * Runs the "will" step of a face-verification flow on top of a delegate face mode. The class logs
 * in, fetches the will resource, submits the recorded answer for comparison and uploads the will
 * video. Each of these requests uses a new AES key, decrypts the server reply with that key, and
 * maps code "0" to success and anything else to a WbFaceInnerError. startWill and stopWill add and
 * remove a FaceWillFragment, and while it exists, onPreviewFrame feeds each camera frame into that
 * fragment's video encoder queue. The Context set in onStartFaceVerify is used by every tracking
 * event, and onEnterFaceLivePage resets the single-retry flags for the upload and compare
 * requests.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk;

import android.Manifest;
import android.app.FragmentManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.cloud.huiyansdkface.facelight.common.KycWaSDK;
import com.tencent.cloud.huiyansdkface.facelight.common.WbCloudNetSecurityManger;
import com.tencent.cloud.huiyansdkface.facelight.common.WbSecureProviders;
import com.tencent.cloud.huiyansdkface.facelight.common.WeOkHttpProvider;
import com.tencent.cloud.huiyansdkface.facelight.net.LoginRequest;
import com.tencent.cloud.huiyansdkface.facelight.net.model.FaceWillResult;
import com.tencent.cloud.huiyansdkface.facelight.net.model.Param;
import com.tencent.cloud.huiyansdkface.facelight.net.model.WbFaceWillContent;
import com.tencent.cloud.huiyansdkface.facelight.net.model.WbFaceWillRes;
import com.tencent.cloud.huiyansdkface.facelight.net.model.request.actlight.FlashReq;
import com.tencent.cloud.huiyansdkface.facelight.net.model.result.LoginResult;
import com.tencent.cloud.huiyansdkface.facelight.provider.PermissionInfo;
import com.tencent.cloud.huiyansdkface.facelight.provider.ProcessCallback;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceInnerError;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceModeInterface;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbUiTips;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbWillFinishCallback;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbWillVideoEncodeFinishCallback;
import com.tencent.cloud.huiyansdkface.facelight.provider.WillParam;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.config.WbWillUiTips;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.encoder.VideoEncodeRecorder;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.GetFaceWillRes;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.GetWillFaceCompareResult;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.UploadFaceWillVideo;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.model.result.FaceWillResResult;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.model.result.FaceWillVideoUploadResult;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.recorder.VideoFrameEncodeTask;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.recorder.WbVideoAudioRecorder;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.ui.PreviewPictureTask;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.ui.FaceWillFragment;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.util.ThreadUtils;
import com.tencent.cloud.huiyansdkface.wehttp2.BaseCallback;
import com.tencent.cloud.huiyansdkface.wehttp2.WeReq;

import java.io.IOException;
import java.util.Properties;

/**
 * Wraps another WbFaceModeInterface. The lifecycle calls (onStartFaceVerify, onEnterFaceLivePage,
 * onQuitFaceLivePage) and the reflecting resource request are passed to the delegate. Login, the
 * will resource, comparison, video upload, permissions and fragment handling are done here.
 */
public class WbFaceWillImpl implements WbFaceModeInterface {

    /**
     * Set only by the constructor. getFaceResource chains through it when reflecting, and three
     * lifecycle callbacks are forwarded to it.
     */
    private WbFaceModeInterface delegate;

    /**
     * The fragment running the current will step, or null when none is shown. startWill replaces
     * it, removeFragment clears it, and onPreviewFrame reads it once per frame to find the
     * recorder.
     */
    private FaceWillFragment willFragment;

    /**
     * Stays null until onStartFaceVerify runs. It is passed to every KycWaSDK tracking call in
     * this class, including the ones made from the static processResData through impl.context.
     */
    Context context;

    //请求结束补充--默认不进行重试，仅在验证过程中，仍有网络异常，重试1次
    private boolean compareRetried;

    /**
     * Keeps the delegate for forwarding. context and the retry flags keep their defaults until the
     * lifecycle callbacks run.
     */
    public WbFaceWillImpl(WbFaceModeInterface delegate) {
        this.delegate = delegate;
    }

    /**
     * Holds the audio-permission tip texts used by getPermissionList. It is created once and never
     * replaced.
     */
    private WbWillUiTips willUiTips = new WbWillUiTips();
    /**
     * Starts as a default instance and is swapped for the caller's tips in onEnterFaceLivePage.
     * getPermissionList reads its camera texts and processResData reads kyc_get_error from it.
     */
    WbUiTips uiTips = new WbUiTips();

    /**
     * Uploads the recorded will video file with its MD5. Success is reported as onSuccess(null).
     * Server or decrypt problems go to onFailed at once. A transport failure is retried exactly
     * once, by calling this method again, which makes a new key pair.
     */
    private void requestWillVideoUpload(final int timeout, String videoMd5, String videoPath,
                                        final ProcessCallback callback) {
        WLogger.d("WbFaceWillImpl", "uploadWillVideo");
        // Plain AES key for this request only. The same value is sent with the request and later
        // used to decrypt enMsg, so the two must come from this one call.
        String decryptKey = WbCloudNetSecurityManger.generateAESKey();
        final boolean useGM = WbSecureProviders.isUseGm();
        // The wrapped key that travels with the request. The label argument differs per request
        // kind ("willLogin:", "GetFaceWillRes:" and others below), and the value is also attached
        // to the decrypt-failure tracking event.
        final String encryptKey = WbCloudNetSecurityManger.encryptAESKey(useGM, decryptKey, "UploadFaceWillVideoResult:");
        // The upload path is taken without the useGM flag, unlike the compare and login paths,
        // which both pass it.
        String baseUrl = WeOkHttpProvider.getPathEnv() + WeOkHttpProvider.getWillUploadVideoPath();
        UploadFaceWillVideo.requestExec(WeOkHttpProvider.getWeOkHttp(), baseUrl, decryptKey, encryptKey, useGM, timeout,
                videoMd5, videoPath, new BaseCallback<UploadFaceWillVideo.UploadWillVideoResponse>() {
                    @Override
                    public void onSuccess(WeReq weq, UploadFaceWillVideo.UploadWillVideoResponse videoResponse) {
                        WLogger.d("WbFaceWillImpl", "uploadWillVideo success");
                        // A missing response body counts as a server failure with code 51200, not
                        // as a network failure, so it is never retried.
                        if (videoResponse == null) {
                            String failMsg = "uploadWillVideo response null!";
                            WLogger.w("WbFaceWillImpl", failMsg);
                            KycWaSDK.getInstance().trackCustomKVEvent(context, "facepage_will_video_upload_server_error", failMsg, null);
                            callback.onFailed(WbFaceInnerError.create("WBFaceErrorDomainSeverFailed",
                                    "51200", "\u62a5\u6587\u89e3\u6790\u5f02\u5e38", failMsg));
                            return;
                        }
                        // This reply is always read from enMsg, whatever useGM is. The compare and
                        // login replies switch to encryptBody when useGM is set.
                        String enMsg = videoResponse.enMsg;
                        if (TextUtils.isEmpty(enMsg)) {
                            String failMsg = "uploadWillVideo enMsg is null!" + videoResponse.code + "," + videoResponse.msg;
                            WLogger.w("WbFaceWillImpl", failMsg);
                            KycWaSDK.getInstance().trackCustomKVEvent(context, "facepage_will_video_upload_server_error", failMsg, null);
                            callback.onFailed(WbFaceInnerError.create("WBFaceErrorDomainSeverFailed",
                                    "51200", "\u62a5\u6587\u89e3\u6790\u5f02\u5e38", failMsg));
                            return;
                        }
                        WLogger.d("WbFaceWillImpl", "start decry response");
                        FaceWillVideoUploadResult finalResult;
                        try {
                            // Any exception from decryption, for example a wrong key or a
                            // malformed body, becomes code 11002 rather than 51200. The tracking
                            // event gets a Properties entry "enKey" holding the wrapped key.
                            finalResult = WbCloudNetSecurityManger.decry(useGM,
                                    enMsg, FaceWillVideoUploadResult.class, decryptKey);
                        } catch (Exception e) {
                            e.printStackTrace();
                            String failMsg = "decry WillVideoUpload result failed!" + e.toString();
                            WLogger.w("WbFaceWillImpl", failMsg);
                            Properties properties = new Properties();
                            properties.setProperty("enKey", encryptKey);
                            KycWaSDK.getInstance().trackCustomKVEvent(context, "faceservice_data_serialize_decry_fail", failMsg, properties);
                            //解密异常
                            callback.onFailed(WbFaceInnerError.create("WBFaceErrorDomainSeverFailed",
                                    "11002", "\u62a5\u6587\u89e3\u6790\u5f02\u5e38", failMsg));
                            return;
                        }
                        if (finalResult != null) {
                            WLogger.d("WbFaceWillImpl", finalResult.toString());
                            String code = finalResult.code;
                            String msg = finalResult.msg;
                            // Only the exact string "0" means success. Any other non-empty code is
                            // passed through as the error code with the server's msg, so code "7"
                            // with msg "bad" gives error code "7".
                            if (!TextUtils.isEmpty(code)) {
                                if (code.equals("0")) {
                                    KycWaSDK.getInstance().trackCustomKVEvent(context, "facepage_will_video_upload_success", null, null);
                                    //上传成功
                                    callback.onSuccess(null);
                                } else {
                                    String failMsg = "upload will video failed:" + code + "; Msg: " + msg;
                                    WLogger.w("WbFaceWillImpl", failMsg);
                                    KycWaSDK.getInstance().trackCustomKVEvent(context, "facepage_will_video_upload_server_error", failMsg, null);
                                    WbFaceInnerError error = WbFaceInnerError.create("WBFaceErrorDomainSeverFailed", code, msg, failMsg);
                                    callback.onFailed(error);
                                }
                            } else {
                                String failMsg = "upload will video code is null! Msg: " + msg;
                                WLogger.w("WbFaceWillImpl", failMsg);
                                KycWaSDK.getInstance().trackCustomKVEvent(context, "facepage_will_video_upload_server_error", failMsg, null);
                                //自定义error，提交失败
                                callback.onFailed(WbFaceInnerError.create("WBFaceErrorDomainSeverFailed",
                                        "51200", "\u62a5\u6587\u89e3\u6790\u5f02\u5e38", failMsg));
                            }
                        }
                    }

                    @Override
                    public void onFailed(WeReq weq, WeReq.ErrType errType, int code, String msg, IOException e) {
                        // Transport-level failure: the errType, HTTP or transport code and message
                        // are joined with commas for logging and tracking.
                        String failMsg = "uploadWillVideo failed:" + errType + "," + code + "," + msg;
                        WLogger.e("WbFaceWillImpl", failMsg);
                        // The first transport failure sets videoUploadRetried and calls again with
                        // the same timeout, MD5, path and callback. The next failure reports 51100
                        // in the CompareNetwork domain. The flag is cleared only in
                        // onEnterFaceLivePage, so within one page visit a later upload gets no
                        // retry once it has been used.
                        if (!videoUploadRetried) {
                            WLogger.d("WbFaceWillImpl", "RetryUploadWillVideo");
                            KycWaSDK.getInstance().trackCustomKVEvent(context, "facepage_will_video_upload_retry", failMsg, null);
                            //执行1次重试
                            videoUploadRetried = true;
                            requestWillVideoUpload(timeout, videoMd5, videoPath, callback);
                        } else {
                            KycWaSDK.getInstance().trackCustomKVEvent(context, "facepage_will_video_upload_network_error", failMsg, null);
                            //重试已空，提交失败
                            callback.onFailed(WbFaceInnerError.create("WBFaceErrorDomainCompareNetwork", "51100", "\u7f51\u7edc\u5f02\u5e38", failMsg));
                        }
                    }
                });
    }

    /**
     * Shared by all upload calls made during one live-page visit. onEnterFaceLivePage resets it to
     * false.
     */
    private boolean videoUploadRetried;

    //视频和语音封包成大包上传
    private void requestWillResult(final int timeout, byte[] ytVideoData, byte[] videoData, String videoMd5, String activeType,
                                   String luxJudge, FlashReq flashReq, String willType, String answerAudio, String screenshotImage,
                                   final ProcessCallback<FaceWillResult> callback) {
        // Submits the captured video and image data, the answer audio and the flash and light
        // parameters for the will comparison, and delivers the decrypted FaceWillResult on
        // success. It follows the same one-retry pattern as the upload, but uses compareRetried.
        WLogger.d("WbFaceWillImpl", "getWillResult");
        String decryptKey = WbCloudNetSecurityManger.generateAESKey();
        final boolean useGM = WbSecureProviders.isUseGm();
        final String encryptKey = WbCloudNetSecurityManger.encryptAESKey(useGM, decryptKey, "GetFaceWillAsrResult:");

        // The compare endpoint depends on useGM, and that same flag later chooses which reply
        // field holds the ciphertext.
        String baseUrl = WeOkHttpProvider.getPathEnv() + WeOkHttpProvider.getWillComparePath(useGM);
        GetWillFaceCompareResult.requestExec(WeOkHttpProvider.getWeOkHttp(), baseUrl, decryptKey, encryptKey, useGM,
                timeout, ytVideoData, videoData, videoMd5, activeType, luxJudge, flashReq,
                willType, answerAudio, screenshotImage, new BaseCallback<GetWillFaceCompareResult.GetWillFaceResultResponse>() {
                    @Override
                    public void onSuccess(WeReq weq, GetWillFaceCompareResult.GetWillFaceResultResponse baseResponse) {
                        WLogger.d("WbFaceWillImpl", "GetWillFaceCompareResult success");
                        // A null reply is tracked with the "51200+" prefix in the event value and
                        // reported in the SeverFailed domain (spelled as in the code).
                        if (baseResponse == null) {
                            String failMsg = "Reflect Mode upload failed! baseResponse is null\uff01";
                            WLogger.w("WbFaceWillImpl", "GetWillFaceCompareResult response null!");
                            KycWaSDK.getInstance().trackCustomKVEvent(context, "facepage_upload_server_error", "51200+" + failMsg, null);
                            //自定义error，提交失败
                            callback.onFailed(WbFaceInnerError.create("WBFaceErrorDomainSeverFailed",
                                    "51200", "\u62a5\u6587\u89e3\u6790\u5f02\u5e38", failMsg));
                            return;
                        }
                        String enMsg;
                        // With useGM the ciphertext is in encryptBody, otherwise in enMsg. If the
                        // wrong field is read, the reply looks empty and the request fails with
                        // 51200.
                        if (useGM) {
                            enMsg = baseResponse.encryptBody;
                        } else {
                            enMsg = baseResponse.enMsg;
                        }
                        if (TextUtils.isEmpty(enMsg)) {
                            String failMsg = "GetWillFaceCompareResult enMsg is null!" + baseResponse.code + "," + baseResponse.msg;
                            WLogger.w("WbFaceWillImpl", failMsg);
                            KycWaSDK.getInstance().trackCustomKVEvent(context, "facepage_upload_server_error", "51200+" + failMsg, null);
                            callback.onFailed(WbFaceInnerError.create("WBFaceErrorDomainSeverFailed",
                                    "51200", "\u62a5\u6587\u89e3\u6790\u5f02\u5e38", failMsg));
                            return;
                        }
                        WLogger.d("WbFaceWillImpl", "start decry response");
                        FaceWillResult finalResult;
                        try {
                            // Decryption uses the plain decryptKey made at the start of this call.
                            // On a retry, both the key and its wrapped form are new.
                            finalResult = WbCloudNetSecurityManger.decry(useGM,
                                    enMsg, FaceWillResult.class, decryptKey);
                        } catch (Exception e) {
                            e.printStackTrace();
                            String failMsg = "will Result decry finalResult failed!" + e.toString();
                            WLogger.w("WbFaceWillImpl", failMsg);
                            Properties properties = new Properties();
                            properties.setProperty("enKey", encryptKey);
                            KycWaSDK.getInstance().trackCustomKVEvent(context, "faceservice_data_serialize_decry_fail", failMsg, properties);
                            // A decrypt failure is tracked twice: once as a serialization failure
                            // carrying the wrapped key, and once as a general upload server error.
                            KycWaSDK.getInstance().trackCustomKVEvent(context, "facepage_upload_server_error", failMsg, null);
                            //自定义error，提交失败
                            callback.onFailed(WbFaceInnerError.create("WBFaceErrorDomainSeverFailed",
                                    "11002", "\u62a5\u6587\u89e3\u6790\u5f02\u5e38", failMsg));
                            return;
                        }
                        if (finalResult != null) {
                            WLogger.d("WbFaceWillImpl", finalResult.toString());
                            // isRecorded is read before the code check because it chooses the
                            // error domain in both failure branches below. "1" gives
                            // CompareServer, any other value, including null, gives SeverFailed.
                            final String isRecorded = finalResult.isRecorded;
                            String code = finalResult.code;
                            if (!TextUtils.isEmpty(code)) {
                                if (code.equals("0")) {
                                    //返回成功
                                    KycWaSDK.getInstance().trackCustomKVEvent(context, "facepage_upload_response", null, null);
                                    callback.onSuccess(finalResult);
                                } else {
                                    WLogger.w("WbFaceWillImpl", "code:" + code + "; Msg: " + finalResult.msg);
                                    KycWaSDK.getInstance().trackCustomKVEvent(context, "facepage_upload_server_error", code + "+" + finalResult.msg, null);
                                    //返回错误码
                                    WbFaceInnerError error = WbFaceInnerError.parseFromFinalResult(finalResult);
                                    if ("1".equals(isRecorded)) {
                                        error.domain = "WBFaceErrorDomainCompareServer";
                                    } else {
                                        error.domain = "WBFaceErrorDomainSeverFailed";
                                    }
                                    callback.onFailed(error);
                                }
                            } else {
                                // An empty code still yields 51200, but unlike the other 51200
                                // cases its domain follows isRecorded.
                                String failMsg = "GetFaceWillResult failed!code is null!" + finalResult.msg;
                                WLogger.e("WbFaceWillImpl", failMsg);
                                KycWaSDK.getInstance().trackCustomKVEvent(context, "facepage_upload_server_error", "51200+" + failMsg, null);
                                //自定义error，提交失败
                                String domain;
                                if ("1".equals(isRecorded)) {
                                    domain = "WBFaceErrorDomainCompareServer";
                                } else {
                                    domain = "WBFaceErrorDomainSeverFailed";
                                }
                                callback.onFailed(WbFaceInnerError.create(domain, "51200",
                                        "\u62a5\u6587\u89e3\u6790\u5f02\u5e38", failMsg));
                            }
                        }
                    }

                    @Override
                    public void onFailed(WeReq weq, WeReq.ErrType errType, int code, String msg, IOException e) {
                        String failMsg = "getWillResult failed:" + errType + "," + code + "," + msg;
                        WLogger.e("WbFaceWillImpl", failMsg);
                        // The first transport failure is recorded as a warning and the same
                        // arguments, byte arrays and callback are sent again. The retry sends the
                        // same array objects, so the caller must leave them unchanged until the
                        // callback fires. The second failure gives 51100 in the CompareNetwork
                        // domain.
                        if (!compareRetried) {
                            KycWaSDK.getInstance().trackIMSWarnVEvent(context, "facepage_upload_network_error", failMsg, null);
                            //执行1次重试
                            compareRetried = true;
                            requestWillResult(timeout, ytVideoData, videoData, videoMd5, activeType, luxJudge, flashReq, willType, answerAudio, screenshotImage, callback);
                        } else {
                            KycWaSDK.getInstance().trackCustomKVEvent(context, "facepage_upload_retry", failMsg, null);
                            //重试已空，提交失败
                            callback.onFailed(WbFaceInnerError.create("WBFaceErrorDomainCompareNetwork", "51100", "\u7f51\u7edc\u5f02\u5e38", failMsg));
                        }
                    }
                });
    }

    /**
     * When reflecting, the delegate's resource request must succeed first. Its payload is
     * discarded and only then is the will resource requested. When not reflecting, the will
     * resource is requested directly.
     */
    @Override
    public void getFaceResource(boolean isReflecting, String orderNo, final ProcessCallback<WbFaceWillRes> callback) {
        if (isReflecting) {
            delegate.getFaceResource(isReflecting, orderNo, new ProcessCallback() {
                @Override
                public void onSuccess(Object o) {
                    requestWillRes(callback);
                }

                @Override
                public void onFailed(WbFaceInnerError error) {
                    callback.onFailed(error);
                }

                // Network-retry tips from the delegate are dropped, so the UI gets no retry hint
                // while the reflecting resource is loading.
                @Override
                public void onUiNetworkRetryTip() {

                }
            });
        } else {
            requestWillRes(callback);
        }
    }

    /**
     * Fetches the will resource once, with no retry. The plain and wrapped keys and useGM are
     * handed to WillResCallback together with this instance, so the reply can be decrypted with
     * the key made here.
     */
    private void requestWillRes(final ProcessCallback<WbFaceWillRes> callback) {
        WLogger.d("WbFaceWillImpl", "getWillResRequest");
        String decryptKey = WbCloudNetSecurityManger.generateAESKey();
        final boolean useGM = WbSecureProviders.isUseGm();
        final String encryptKey = WbCloudNetSecurityManger.encryptAESKey(useGM, decryptKey, "GetFaceWillRes:");

        // Tracked before the request is sent, so the event is counted even when the request later
        // fails.
        KycWaSDK.getInstance().trackCustomKVEvent(context, "facepage_get_will_res", null, null);
        GetFaceWillRes.requestExec(WeOkHttpProvider.getWeOkHttp(), decryptKey, encryptKey,
                useGM, new WillResCallback(this, callback, useGM, decryptKey, encryptKey));
    }

    // Checks the decrypted will resource result and reports it to the callback
    static void processResData(WbFaceWillImpl impl, FaceWillResResult faceWillResResult, ProcessCallback callback) {
        // The checks run in order: the code is non-empty, the code is "0", the content list is
        // non-empty, willType is "0" or "1", and the first entry has question audio. Every failed
        // check reports a GetInfoServer error using uiTips.kyc_get_error. The method is static, so
        // the instance's tips and context come from impl.
        if (faceWillResResult != null) {
            final String code = faceWillResResult.code;
            if (!TextUtils.isEmpty(code)) {
                if (code.equals("0")) {
                    String willType = faceWillResResult.willType;
                    WbFaceWillContent[] faceWillContents = faceWillResResult.willContentList;
                    //内容有可能为null
                    if (faceWillContents != null && faceWillContents.length > 0) {
                        // Only the two literal values "0" and "1" are accepted. A value such as
                        // "2" or null fails with 31200 even when the content list is valid.
                        if (!"0".equals(willType) && !"1".equals(willType)) {
                            WLogger.e("WbFaceWillImpl", "illegal willType!" + willType);
                            callback.onFailed(WbFaceInnerError.create("WBFaceErrorDomainGetInfoServer", "31200",
                                    impl.uiTips.kyc_get_error, "illegal willType!" + willType));
                            return;
                        }
                        WLogger.d("WbFaceWillImpl", "will mode:" + willType);
                        // Only the first content entry is used. Any further entries in the list
                        // are ignored.
                        WbFaceWillContent faceWillContent = faceWillContents[0];

                        // Question audio is required. An entry without it fails the request even
                        // when all other fields are present.
                        if (TextUtils.isEmpty(faceWillContent.questionAudio)) {
                            callback.onFailed(WbFaceInnerError.create("WBFaceErrorDomainGetInfoServer", "31200",
                                    impl.uiTips.kyc_get_error, "GetWillRes question audio is null!"));
                            return;
                        }
                        // The result combines the validated willType with the single chosen
                        // content entry.
                        WbFaceWillRes willRes = new WbFaceWillRes();
                        willRes.willType = willType;
                        willRes.content = faceWillContent;

                        // The success event is tracked before the callback runs, so it is recorded
                        // even if the callback throws.
                        KycWaSDK.getInstance().trackCustomKVEvent(impl.context, "facepage_get_will_res_success", null, null);
                        callback.onSuccess(willRes);
                    } else {
                        WLogger.e("WbFaceWillImpl", "no WbFaceWillContents!");
                        callback.onFailed(WbFaceInnerError.create("WBFaceErrorDomainGetInfoServer",
                                "31200", impl.uiTips.kyc_get_error, "GetWillRes WbFaceWillContents is null!"));
                    }
                } else {
                    WLogger.w("WbFaceWillImpl", "code:" + faceWillResResult.code + "; Msg: " + faceWillResResult.msg);
                    // A non-zero server code becomes the error code, and the reason is the code
                    // directly followed by msg with no separator. For example, code "5" with msg
                    // "busy" gives "5busy".
                    callback.onFailed(WbFaceInnerError.create("WBFaceErrorDomainGetInfoServer",
                            code, impl.uiTips.kyc_get_error, code + faceWillResResult.msg));
                }
            } else {
                WLogger.w("WbFaceWillImpl", "GetWillRes code is null!");
                // A missing code is treated the same as a malformed reply and uses the fixed code
                // 31200.
                callback.onFailed(WbFaceInnerError.create("WBFaceErrorDomainGetInfoServer",
                        "31200", impl.uiTips.kyc_get_error, "GetWillRes code is null!"));
            }
        }
    }

    /**
     * Goes straight to requestWillResult. compareRetried is not reset here, only on entering the
     * live page, so a second comparison in the same visit can only retry if the first one used no
     * retry.
     */
    @Override
    public void getFaceResult(int timeout, byte[] ytVideoData, byte[] videoData, String videoMd5, String activeType, String luxJudge,
                              FlashReq flashReq, String willType, String answerAudio, String screenshotImage, ProcessCallback<FaceWillResult> callback) {
        requestWillResult(timeout, ytVideoData, videoData, videoMd5, activeType, luxJudge,
                flashReq, willType, answerAudio, screenshotImage, callback);
    }

    /**
     * Two permissions are required: the camera, whose tips come from the current uiTips, and audio
     * recording, whose tips come from willUiTips. Called before onEnterFaceLivePage, it uses the
     * default camera tips. The last argument of each tip is a fixed string per permission.
     */
    @Override
    public PermissionInfo getPermissionList() {
        PermissionInfo permissionInfo = new PermissionInfo();
        permissionInfo.addPermission(Manifest.permission.CAMERA, new PermissionInfo.PermissionTip(
                        uiTips.kyc_camera_open_ios, uiTips.kyc_camera_setup_ios, uiTips.kyc_camera_setup_android,
                        "\u7528\u6237\u6ca1\u6709\u6388\u6743\u76f8\u673a\u6743\u9650")
        );
        permissionInfo.addPermission(Manifest.permission.RECORD_AUDIO, new PermissionInfo.PermissionTip(
                        willUiTips.kyc_will_audio_open, willUiTips.kyc_will_audio_tip, willUiTips.kyc_will_audio_setup,
                        "\u7528\u6237\u6ca1\u6709\u6388\u6743\u5f55\u97f3\u6743\u9650"));
        return permissionInfo;
    }

    @Override
    public int getProtocolImgSrc() {
        // Resource id of the protocol image shown for the will mode.
        return R.mipmap.wbcf_will_protocol;
    }

    /**
     * Logs in for the will flow. There is no retry: a transport failure is reported at once as
     * 21100. On success, the server's gradeCompareType and csrfToken are stored in Param before
     * the callback runs.
     */
    @Override
    public void login(String faceId, String requestSign, long expireTime, final ProcessCallback<LoginResult> callback) {
        //登录
        String userId = Param.getUserId();
        String decryptKey = WbCloudNetSecurityManger.generateAESKey();
        final boolean useGM = WbSecureProviders.isUseGm();
        // Uses the same per-request key pattern as the other calls, with the "willLogin:" label.
        final String encryptKey = WbCloudNetSecurityManger.encryptAESKey(useGM, decryptKey, "willLogin:");
        //入参
        String baseUrl = WeOkHttpProvider.getPathEnv() + WeOkHttpProvider.getWillLoginPath(useGM) + "?" + "app_id="
                + Param.getAppId() + "&" + "version=" + Param.getVersion(useGM) + "&" + "nonce=" + faceId + "&"
                + "user_id=" + userId + "&" + "sign=" + requestSign;

        // The login URL is built by hand and carries app_id, a version that depends on useGM,
        // faceId as nonce, the user id, and the caller's request signature as query parameters.
        WLogger.d("WbFaceWillImpl", "start login request");

        LoginRequest.requestExec(WeOkHttpProvider.getWeOkHttp(), baseUrl, expireTime, decryptKey, encryptKey, useGM, new WeReq.Callback<LoginRequest.LoginResponse>() {
            @Override
            public void onStart(WeReq weReq) {
            }

            @Override
            public void onSuccess(WeReq weReq, LoginRequest.LoginResponse baseResponse) {
                WLogger.d("WbFaceWillImpl", "will login onSuccess");
                // Every reply-shape problem in login uses 21200 in the LoginServer domain, except
                // a decrypt failure, which uses 11002.
                if (baseResponse == null) {
                    WLogger.w("WbFaceWillImpl", "baseResponse is null!");
                    callback.onFailed(WbFaceInnerError.create("WBFaceErrorDomainLoginServer", "21200",
                            "\u7f51\u7edc\u5f02\u5e38", "baseResponse is null!"));
                    return;
                }
                String enMsg;
                // Same ciphertext field choice as the compare request: encryptBody with useGM,
                // enMsg otherwise.
                if (useGM) {
                    enMsg = baseResponse.encryptBody;
                } else {
                    enMsg = baseResponse.enMsg;
                }
                if (TextUtils.isEmpty(enMsg)) {
                    WLogger.w("WbFaceWillImpl", "enMsg is null!"
                            + baseResponse.code + "," + baseResponse.msg + "," + baseResponse.debugMsg);
                    // The reason includes the reply's code, msg and debugMsg, because without a
                    // body these are the only details the server gave.
                    callback.onFailed(WbFaceInnerError.create("WBFaceErrorDomainLoginServer", "21200",
                            "\u7f51\u7edc\u5f02\u5e38", "enMsg is null!"
                                    + baseResponse.code + "," + baseResponse.msg + "," + baseResponse.debugMsg));
                    return;
                }
                WLogger.d("WbFaceWillImpl", "start decry response");
                LoginResult finalResult;
                try {
                    // Throws on a bad key or malformed body. That case is tracked with the wrapped
                    // key attached and reported as 11002.
                    finalResult = WbCloudNetSecurityManger.decry(useGM, enMsg, LoginResult.class, decryptKey);
                } catch (Exception e) {
                    e.printStackTrace();
                    String failMsg = "decry willLoginResult failed!" + e.toString();
                    WLogger.w("WbFaceWillImpl", failMsg);
                    Properties properties = new Properties();
                    properties.setProperty("enKey", encryptKey);
                    KycWaSDK.getInstance().trackCustomKVEvent(context, "faceservice_data_serialize_decry_fail", failMsg, properties);
                    callback.onFailed(WbFaceInnerError.create("WBFaceErrorDomainLoginServer", "11002",
                            "\u7f51\u7edc\u5f02\u5e38", failMsg));
                    return;
                }
                if (finalResult != null) {
                    WLogger.d("WbFaceWillImpl", finalResult.toString());
                    String code = finalResult.code;
                    if (!TextUtils.isEmpty(code)) {
                        // Success also needs three fields, checked in order: gradeCompareType,
                        // optimalGradeType and csrfToken. gradeCompareType is saved to Param and
                        // KycWaSDK before the other two are checked, so a reply with
                        // gradeCompareType "1" but no optimalGradeType fails yet leaves "1"
                        // stored.
                        if (code.equals("0")) {
                            String gradeCompareType = finalResult.gradeCompareType;
                            if (!TextUtils.isEmpty(gradeCompareType)) {
                                Param.setGradeCompareType(gradeCompareType);
                                KycWaSDK.getInstance().updateFiled_y("field_y_0", gradeCompareType);
                                String optimalGradeType = finalResult.optimalGradeType;
                                if (TextUtils.isEmpty(optimalGradeType)) {
                                    WLogger.w("WbFaceWillImpl", "optimalGradeType is null!");
                                    callback.onFailed(WbFaceInnerError.create("WBFaceErrorDomainLoginServer", "21200",
                                            "\u7f51\u7edc\u5f02\u5e38", "optimalGradeType is null!"));
                                    return;
                                }
                                String csrfToken = finalResult.csrfToken;
                                // This is a null check, not an emptiness check, so an empty token
                                // is accepted, stored in Param and reported as success.
                                if (csrfToken != null) {
                                    Param.setCsrfToken(csrfToken);
                                    callback.onSuccess(finalResult);
                                } else {
                                    WLogger.w("WbFaceWillImpl", "csrfToken is null!");
                                    callback.onFailed(WbFaceInnerError.create("WBFaceErrorDomainLoginServer", "21200",
                                            "\u7f51\u7edc\u5f02\u5e38", "csrfToken is null!"));
                                }
                            } else {
                                WLogger.w("WbFaceWillImpl", "gradeCompareType is null!");
                                callback.onFailed(WbFaceInnerError.create("WBFaceErrorDomainLoginServer", "21200",
                                        "\u7f51\u7edc\u5f02\u5e38", "gradeCompareType is null!"));
                            }
                        } else {
                            WLogger.w("WbFaceWillImpl", "code:" + code + "; Msg: " + finalResult.msg);
                            // The server's own code becomes the error code, and the reason joins
                            // code and msg with a comma.
                            callback.onFailed(WbFaceInnerError.create("WBFaceErrorDomainLoginServer", code,
                                    "\u7f51\u7edc\u5f02\u5e38", code + "," + finalResult.msg));
                        }
                    } else {
                        WLogger.w("WbFaceWillImpl", "code is null!");
                        callback.onFailed(WbFaceInnerError.create("WBFaceErrorDomainLoginServer", "21200",
                                "\u7f51\u7edc\u5f02\u5e38", "code is null!"));
                    }
                }
            }

            @Override
            public void onFailed(WeReq weReq, WeReq.ErrType errType, int code, String msg, IOException e) {
                // The reason joins errType and code with a comma and code and msg with "+". For
                // example, a timeout with code 0 and msg "x" gives "TIMEOUT?,0+x"-style text,
                // following the enum's toString.
                WLogger.e("WbFaceWillImpl", "willLoginRequest failed! type=" + errType + ",code=" + code + ",msg=" + msg);
                String errorCode = "21100";
                WbFaceInnerError error = WbFaceInnerError.create("WBFaceErrorDomainLoginNetwork", errorCode,
                        "\u7f51\u7edc\u5f02\u5e38", errType + "," + code + "+" + msg);
                callback.onFailed(error);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Entering the live page starts a fresh attempt: both one-time retries become available again,
     * and the supplied tips replace the current ones before the delegate is told.
     */
    @Override
    public void onEnterFaceLivePage(WbUiTips uiTips) {
        //上一次的记录删除
        compareRetried = false;
        videoUploadRetried = false;
        this.uiTips = uiTips;
        delegate.onEnterFaceLivePage(uiTips);
    }

    @Override
    public void onFaceStatusChanged(int status) {
    }

    /**
     * Called for each camera preview frame. While recording with a running, initialized encoder,
     * it queues the frame with a capture timestamp and counts down stopLatch. It then schedules an
     * encode task and, if requested, takes a single screenshot from this frame. It does nothing
     * when no will fragment is active.
     */
    @Override
    public void onPreviewFrame(byte[] data) {
        // The field is copied into a local so the whole frame is handled against one fragment,
        // even if startWill or removeFragment replaces the field meanwhile.
        FaceWillFragment fragment = willFragment;
        if (fragment == null) {
            return;
        }

        //预览帧回调给videoRecorder
        WbVideoAudioRecorder videoAudioRecorder = fragment.videoRecorder;
        // The timestamp is taken when the frame arrives, before any queueing, so queue delays do
        // not shift frame times.
        long timestamp = System.nanoTime();
        // The labelled block lets a missing encoder skip both queueing and the encode task, while
        // still reaching the screenshot check below.
        queueFrame:
        {
            // When not recording, no frame is queued, but the block still falls through to
            // schedule an encode task.
            if (videoAudioRecorder.isRecordingVideo) {
                if (videoAudioRecorder.videoEncoder == null) {
                    break queueFrame;
                }
                VideoEncodeRecorder encoder = videoAudioRecorder.videoEncoder;
                if (encoder.running) {
                    // Frames are queued only once the encoder object exists and is initialized.
                    // While running but not yet initialized, each frame is only logged and
                    // dropped.
                    if (encoder.videoEncoder != null && encoder.initialized) {
                        // keep at most a few pending frames, dropping the oldest one
                        if (encoder.videoQueue.size() > 3) {
                            WLogger.d("WillVideoEncoder", "Queueing abandon frame");
                            encoder.videoQueue.poll();
                        }
                        // With 4 frames waiting, one is polled above and this frame brings the
                        // queue back to 4. With 3 waiting, nothing is dropped and the queue
                        // reaches 4.
                        VideoEncodeRecorder.VideoFrame frame = encoder.new VideoFrame(timestamp, data);
                        encoder.videoQueue.add(frame);
                        // Each queued frame lowers stopLatch by one while its count is above zero.
                        // Holding recordLock makes the null check and the countdown see the same
                        // latch object.
                        synchronized (encoder.recordLock) {
                            if (encoder.stopLatch != null && encoder.stopLatch.getCount() > 0L) {
                                encoder.stopLatch.countDown();
                            }
                        }
                    } else {
                        Log.d("WillVideoEncoder", "Failed to queue frame. Encoding not started");
                    }
                }
            }
            // Runs for every frame that reaches this point, including frames that were not queued
            // because the encoder was not running or not ready.
            ThreadUtils.execute(new VideoFrameEncodeTask(videoAudioRecorder));
        }

        // The flag is cleared before the task is submitted, so only this frame's data is captured
        // even though more frames keep arriving on the same thread.
        if (fragment.screenshotting) {
            //只截图一次
            fragment.screenshotting = false;
            fragment.executor.submit(new PreviewPictureTask(fragment, data));
        }
    }

    /**
     * Nothing will-specific is torn down here. The fragment is removed only through stopWill or
     * the next startWill.
     */
    @Override
    public void onQuitFaceLivePage() {
        delegate.onQuitFaceLivePage();
    }

    /**
     * Must run before any request or resource call, because every tracking event here uses this
     * context. It is stored first, then the delegate is told.
     */
    @Override
    public void onStartFaceVerify(Context context) {
        this.context = context;
        delegate.onStartFaceVerify(context);
    }

    /**
     * Any earlier fragment is removed first, so at most one fragment added by this class is
     * attached at a time. The parameters and both callbacks are set on the new fragment before the
     * add transaction is committed under the tag "FaceWill".
     */
    @Override
    public void startWill(FragmentManager fragmentManager, int containerId, WillParam willParam,
                          final WbWillVideoEncodeFinishCallback encodeFinishCallback, final WbWillFinishCallback finishCallback) {
        removeFragment(fragmentManager);

        willFragment = new FaceWillFragment();
        willFragment.willParam = willParam;
        willFragment.finishCallback = finishCallback;
        willFragment.videoEncodeCallback = encodeFinishCallback;
        fragmentManager.beginTransaction()
                .add(containerId, willFragment, "FaceWill").commit();
    }

    /**
     * A public entry point for requestWillVideoUpload. Whether it may retry depends on
     * videoUploadRetried, which is reset only on entering the live page.
     */
    @Override
    public void uploadFaceWillVideo(int timeout, String videoMd5, String videoPath, ProcessCallback callback) {
        requestWillVideoUpload(timeout, videoMd5, videoPath, callback);
    }

    /**
     * Ends the will step by removing the fragment. The retry flags and context are left as they
     * are.
     */
    @Override
    public void stopWill(FragmentManager supportFragmentManager) {
        removeFragment(supportFragmentManager);
    }

    /**
     * Safe to call with no active fragment. The callbacks are cleared before removal so the
     * detached fragment can no longer report results. The field is nulled in every case, so
     * onPreviewFrame stops feeding frames right away.
     */
    private void removeFragment(FragmentManager fragmentManager) {
        WLogger.d("WbFaceWillImpl", "removeFragment");
        if (willFragment != null) {
            willFragment.finishCallback = null;
            willFragment.videoEncodeCallback = null;   //置空说明本次流程已结束
            fragmentManager.beginTransaction().remove(willFragment).commit();
        }
        willFragment = null;
    }
}
