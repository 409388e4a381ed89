/*
 * Reacts to each stage of the question audio on the will screen. onPrepared stores the audio
 * duration, and onPlayStart uses it to pace the text timer and turns volume checking on.
 * onPlayFinish turns volume checking off and moves on by willType: "0" starts answer detection and
 * upload, "1" starts the will upload, and any other value does nothing. Prepare errors and play
 * errors go to the finish callback's onNativeException with codes 41103 and 41104.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.ui;

import android.text.method.ScrollingMovementMethod;

import com.tencent.cloud.huiyansdkface.facelight.common.KycWaSDK;
import com.tencent.cloud.huiyansdkface.facelight.common.WbTimer;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceInnerError;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.audio.AudioPlayer;

final class QuestionPlayListener implements AudioPlayer.AudioPlayerListener
{
    final FaceWillFragment fragment;

    QuestionPlayListener(final FaceWillFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public final void onPlayStart() {
        WLogger.i("FaceWillFragment", "onStartPlay");
        KycWaSDK.getInstance().trackCustomKVEvent(this.fragment.appContext, "willservice_play_enter", null, null);
        this.fragment.textView.setMovementMethod(ScrollingMovementMethod.getInstance());
        final int length = this.fragment.question.length();
        // interval per character so the text advances in step with the audio
        final long speed = this.fragment.audioDuration / length;
        // Character count times screenshotTime, cast to int; for example, 0.5 and 30 characters
        // give a screenshotStep of 15.
        this.fragment.screenshotStep = (int)(this.fragment.screenshotTime * length);
        WLogger.d("FaceWillFragment", "len=" + length + ",speed=" + speed + ",numToScrnshot=" + this.fragment.screenshotStep);
        // The timer is created only once, so a second onPlayStart keeps the first timer and its
        // period.
        if (this.fragment.textTimer == null) {
            this.fragment.textTimer = new WbTimer();
            this.fragment.textTimer.scheduleAtFixedRate(this.fragment.textTask, 0L, speed);
        }
        this.fragment.checkVolume = true;
    }
    
    @Override
    public final void onPrepared(final int audioDuration) {
        WLogger.d("FaceWillFragment", "audio prepared:" + audioDuration);
        this.fragment.audioDuration = audioDuration;
    }
    
    @Override
    public final void onPrepareError(final String type, final String msg) {
        WLogger.e("FaceWillFragment", "onPrepareError:" + type + "," + msg);
        // Without a finish callback the error is only logged.
        if (this.fragment.finishCallback != null) {
            final WbFaceInnerError wbFaceInnerError = new WbFaceInnerError();
            wbFaceInnerError.domain = "WBFaceErrorDomainNativeProcess";
            wbFaceInnerError.code = "41103";
            wbFaceInnerError.desc = "播报音频文件加载失败";
            wbFaceInnerError.reason = type + "," + msg;
            this.fragment.finishCallback.onNativeException(wbFaceInnerError);
        }
    }
    
    @Override
    public final void onPlayFinish() {
        WLogger.i("FaceWillFragment", "onPlayFinish");
        this.fragment.checkVolume = false;
        this.fragment.textView.setHorizontalScrollBarEnabled(true);
        // The literal comes first in each comparison, so a null willType matches neither branch.
        if ("0".equals(this.fragment.willType)) {
            FaceWillFragment.startDetectAnswerAndUpload(this.fragment);
        }
        else if ("1".equals(this.fragment.willType)) {
            FaceWillFragment.startWillUpload(this.fragment);
        }
    }
    
    @Override
    public final void onPlayError(final String type, final String msg) {
        WLogger.e("FaceWillFragment", "onPlayError:" + type + "," + msg);
        // Volume checking is turned off before reporting, just as onPlayFinish does.
        this.fragment.checkVolume = false;
        if (this.fragment.finishCallback != null) {
            final WbFaceInnerError wbFaceInnerError = new WbFaceInnerError();
            wbFaceInnerError.domain = "WBFaceErrorDomainNativeProcess";
            wbFaceInnerError.code = "41104";
            wbFaceInnerError.desc = "麦克风被占用，音频播报失败";
            wbFaceInnerError.reason = type + "," + msg;
            this.fragment.finishCallback.onNativeException(wbFaceInnerError);
        }
    }
}
