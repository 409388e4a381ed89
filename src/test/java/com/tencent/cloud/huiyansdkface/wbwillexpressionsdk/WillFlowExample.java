/*
 * Runs the whole will sequence end to end against a local WillServerStandIn. It points the network
 * layer and the public keys at the server, fills the Param session fields, installs the device
 * with 2 s media and opens the host page. It then drives WbFaceWillImpl in order: login, resource,
 * startWill with the server's question, frames until finish and video, compare and upload. The run
 * ends with stopWill and onQuitFaceLivePage. Each Outcome is awaited before the next call. The
 * order matters because the server issues its csrfToken at login and rejects later requests whose
 * token does not match.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk;

import com.tencent.cloud.huiyansdkface.facelight.common.WbCloudNetSecurityManger;
import com.tencent.cloud.huiyansdkface.facelight.common.WeOkHttpProvider;
import com.tencent.cloud.huiyansdkface.facelight.net.model.FaceWillResult;
import com.tencent.cloud.huiyansdkface.facelight.net.model.Param;
import com.tencent.cloud.huiyansdkface.facelight.net.model.WbFaceWillRes;
import com.tencent.cloud.huiyansdkface.facelight.net.model.request.actlight.FlashReq;
import com.tencent.cloud.huiyansdkface.facelight.net.model.result.LoginResult;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceInnerError;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbUiTips;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbWillFinishCallback;
import com.tencent.cloud.huiyansdkface.facelight.provider.WillParam;
import com.tencent.cloud.huiyansdkface.server.WillServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/**
 * The whole will step as the face-verification flow runs it, against the server stand-in on this
 * machine; the will type comes from -Dwill.type (0 or 1). It prints each result and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class WillFlowExample {
    /**
     * The WbWillFinishCallback and the video lambda write these fields, and the pump condition on
     * the test thread reads them, so they are volatile.
     */
    private volatile String answerAudio;
    private volatile String screenshot;
    private volatile boolean finished;
    private volatile File video;

    private static void print(String line) {
        System.out.println("[example] " + line);
    }

    @Test
    public void run() throws Exception {
        String willType = System.getProperty("will.type", "0");
        // The server's willType is echoed in the resource answer, and that answer chooses the
        // WillParam below.
        WillServerStandIn server = new WillServerStandIn();
        server.willType = willType;
        server.start();
        // The base URL is the server's loopback address with the port it was given.
        WeOkHttpProvider.setPathEnv(server.baseUrl());
        // These are the public halves of the key pairs the server generated, so it can unwrap the
        // session key with either RSA or SM2.
        WbCloudNetSecurityManger.setServerPublicKeys(server.rsaPublicKey(), server.sm2PublicKey());
        Param.setAppId("IDA0001");
        Param.setUserId("user-1");
        // The timestamp makes the order number unique for each run.
        Param.setOrderNo("order-" + System.currentTimeMillis());
        Param.setFaceId("face-1");
        Param.setRolateInfo("90");
        // The question audio lasts 2 s under the shadow media player.
        WillDevice.install(2000);
        WillDevice.speechMillis = 1500;
        WillDevice.HostFragment host = WillDevice.open();

        // With plainDelegate, the delegate's own calls do nothing.
        WbFaceWillImpl will = new WbFaceWillImpl(WillDevice.plainDelegate());
        will.onStartFaceVerify(host.getActivity());
        print("permissions: " + will.getPermissionList());
        print("protocol image resource: 0x" + Integer.toHexString(will.getProtocolImgSrc()));

        WillDevice.Outcome<LoginResult> login = new WillDevice.Outcome<>();
        // The sign expires 10 minutes (600000 ms) from now.
        will.login(Param.getFaceId(), "sign-1", System.currentTimeMillis() + 600000, login);
        print("login: " + login.await().result + (login.error == null ? "" : " " + login.error));
        will.onEnterFaceLivePage(new WbUiTips());

        WillDevice.Outcome<WbFaceWillRes> resource = new WillDevice.Outcome<>();
        will.getFaceResource(false, Param.getOrderNo(), resource);
        WbFaceWillRes res = resource.await().result;
        print("will resource: " + res + (resource.error == null ? "" : " " + resource.error));

        // This reuses the thresholds from WillScreenTest, then replaces the question, answer and
        // audio with what the server sent. The server's audio is a Base64 WAV holding a 1 s tone.
        WillParam param = WillScreenTest.param(res.willType);
        param.setQuestion(res.content.question);
        param.setAnswer(res.content.answer);
        param.setAudio(res.content.questionAudio);
        // With video recording on, the lambda receives the video file.
        param.setRecordWillVideo(true);
        will.startWill(host.getChildFragmentManager(), WillDevice.CONTAINER_ID, param, file -> video = file,
                new WbWillFinishCallback() {
                    public void onFinish(String audio, String image) {
                        answerAudio = audio;
                        screenshot = image;
                        finished = true;
                    }

                    public void onNativeException(WbFaceInnerError error) {
                        print("native exception: " + error);
                    }

                    public void onRestart(WbFaceInnerError error) {
                        print("restart: " + error);
                    }
                });
        // One 640x480 grey frame matches the camWidth and camHeight in the param, and it is reused
        // for every step.
        byte[] frame = WillDevice.frame(640, 480, 100);
        // One frame is fed per pump step, about every 20 ms. The loop stops once both onFinish and
        // the video have arrived, or after 30 s.
        WillDevice.pump(30000, () -> {
            will.onPreviewFrame(frame);
            return finished && video != null;
        });
        print("onFinish: answer audio " + (answerAudio == null ? "null" : answerAudio.length() + " Base64 chars")
                + ", image " + (screenshot == null ? "null" : screenshot.length() + " Base64 chars"));
        // With no video, an empty array is used so the later requests still run and print their
        // answers.
        byte[] mp4 = video == null ? new byte[0] : Files.readAllBytes(video.toPath());
        print("onEncodingComplete: " + video + ", " + mp4.length + " bytes");
        // The server compares the MD5 of the wbVideo part with this value.
        String videoMd5 = WillServerStandIn.md5Hex(mp4);

        // The int is the call timeout; then ytVideo, wbVideo, its MD5, activeType, luxJudge, flashReq,
        // willType, answer audio and screenshot, as the request takes them
        WillDevice.Outcome<FaceWillResult> compare = new WillDevice.Outcome<>();
        will.getFaceResult(20000, null, mp4, videoMd5, "0", "1", new FlashReq(), res.willType, answerAudio,
                screenshot, compare);
        // The server answers with a silent-answer code when willType is "0" and the answer audio's
        // mean level is too low.
        print("compare: " + compare.await().result + (compare.error == null ? "" : " " + compare.error));

        WillDevice.Outcome<Object> upload = new WillDevice.Outcome<>();
        // An empty path is passed when there is no video.
        will.uploadFaceWillVideo(20000, videoMd5, video == null ? "" : video.getPath(), upload);
        upload.await();
        print("upload: " + (upload.error == null ? "code 0" : upload.error.toString()));

        // The will fragment is removed before the live page is left. After that, the server is
        // stopped.
        will.stopWill(host.getChildFragmentManager());
        will.onQuitFaceLivePage();
        server.stop();
    }
}
