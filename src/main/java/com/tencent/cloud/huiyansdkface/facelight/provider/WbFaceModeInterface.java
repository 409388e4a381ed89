/*
 * Each asynchronous step reports through a ProcessCallback typed with its reply: login with
 * LoginResult, getFaceResource with WbFaceWillRes and getFaceResult with FaceWillResult. startWill
 * hands a WillParam, a fragment container and two callbacks to the mode, and stopWill takes a
 * FragmentManager back. The remaining methods pass camera frames, face status and page events
 * through, and the last two give the permission list and an int image value.
 */
package com.tencent.cloud.huiyansdkface.facelight.provider;

import android.app.FragmentManager;
import android.content.Context;

import com.tencent.cloud.huiyansdkface.facelight.net.model.FaceWillResult;
import com.tencent.cloud.huiyansdkface.facelight.net.model.WbFaceWillRes;
import com.tencent.cloud.huiyansdkface.facelight.net.model.request.actlight.FlashReq;
import com.tencent.cloud.huiyansdkface.facelight.net.model.result.LoginResult;

/**
 * One verification mode as the face-verification flow drives it.
 */
public interface WbFaceModeInterface {

    void onStartFaceVerify(Context context);

    void login(String faceId, String requestSign, long expireTime, ProcessCallback<LoginResult> callback);

    void onEnterFaceLivePage(WbUiTips uiTips);

    void getFaceResource(boolean isReflecting, String orderNo, ProcessCallback<WbFaceWillRes> callback);

    void startWill(FragmentManager fragmentManager, int containerId, WillParam willParam,
                   WbWillVideoEncodeFinishCallback encodeFinishCallback, WbWillFinishCallback finishCallback);

    void onPreviewFrame(byte[] data);

    void onFaceStatusChanged(int status);

    void getFaceResult(int timeout, byte[] ytVideoData, byte[] videoData, String videoMd5, String activeType,
                       String luxJudge, FlashReq flashReq, String willType, String answerAudio, String screenshotImage,
                       ProcessCallback<FaceWillResult> callback);

    /**
     * The callback here is a raw ProcessCallback, so its onSuccess argument carries no type.
     */
    void uploadFaceWillVideo(int timeout, String videoMd5, String videoPath, ProcessCallback callback);

    void stopWill(FragmentManager fragmentManager);

    void onQuitFaceLivePage();

    PermissionInfo getPermissionList();

    int getProtocolImgSrc();
}
