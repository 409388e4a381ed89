/*
 * Runs the will SDK's network jobs (login, will resource, compare and video upload) against a
 * local server started before each test. setUp points WeOkHttpProvider at that server, installs
 * its RSA and SM2 public keys, fills Param with fixed ids and a fresh order number, and enters the
 * face page on a WbFaceWillImpl. Each helper passes a WillDevice.Outcome as the callback and
 * blocks in await, so tests read success or failure values in order. Every test except the network
 * failure one logs in first.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.tencent.cloud.huiyansdkface.facelight.common.WbCloudNetSecurityManger;
import com.tencent.cloud.huiyansdkface.facelight.common.WbSecureProviders;
import com.tencent.cloud.huiyansdkface.facelight.common.WeOkHttpProvider;
import com.tencent.cloud.huiyansdkface.facelight.net.model.FaceWillResult;
import com.tencent.cloud.huiyansdkface.facelight.net.model.Param;
import com.tencent.cloud.huiyansdkface.facelight.net.model.WbFaceWillRes;
import com.tencent.cloud.huiyansdkface.facelight.net.model.request.actlight.FlashReq;
import com.tencent.cloud.huiyansdkface.facelight.net.model.result.LoginResult;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceInnerError;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbUiTips;
import com.tencent.cloud.huiyansdkface.server.WillServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private WillServerStandIn server;
    private WbFaceWillImpl will;
    private final byte[] video = new byte[8192];
    /**
     * A tone WAV, Base64 encoded, serves as the voiced answer wherever one is needed.
     */
    private final String wavAnswer = Base64.getEncoder().encodeToString(WillServerStandIn.toneWav(1.0, 300, 6000));

    @Before
    public void setUp() throws Exception {
        server = new WillServerStandIn();
        server.start();
        // All jobs go to the local server's base URL; the network failure test later redirects
        // them to its own socket.
        WeOkHttpProvider.setPathEnv(server.baseUrl());
        WbCloudNetSecurityManger.setServerPublicKeys(server.rsaPublicKey(), server.sm2PublicKey());
        WbSecureProviders.setUseGm(false);
        Param.setAppId("IDA0001");
        Param.setUserId("user-1");
        // nanoTime keeps each test's order number distinct.
        Param.setOrderNo("order-" + System.nanoTime());
        Param.setFaceId("face-1");
        Param.setRolateInfo("90");
        // The token is cleared here and in tearDown, so a test only has one after its own login
        // sets it.
        Param.setCsrfToken(null);
        // The seed is fixed, so the video bytes and their MD5 are the same on every run.
        new Random(7).nextBytes(video);
        will = new WbFaceWillImpl(WillDevice.plainDelegate());
        will.onStartFaceVerify(RuntimeEnvironment.getApplication());
        will.onEnterFaceLivePage(new WbUiTips());
    }

    @After
    public void tearDown() {
        // Resets the GM switch that gmRoundTrip turns on.
        WbSecureProviders.setUseGm(false);
        Param.setCsrfToken(null);
        server.stop();
    }

    @Test
    public void loginKeepsCsrfTokenAndFailsWithoutOne() throws Exception {
        LoginResult result = login().success();
        assertEquals("0", result.code);
        assertNotNull(result.csrfToken);
        assertEquals(result.csrfToken, Param.getCsrfToken());
        assertEquals("willExpression", Param.getGradeCompareType());

        // Once the server stops issuing a token, login is reported as failure 21200.
        server.issueCsrfToken = false;
        assertEquals("21200", login().failure().code);
    }

    @Test
    public void willResourceIsCheckedBeforeItIsHandedOn() throws Exception {
        login().success();
        WbFaceWillRes res = resource().success();
        assertEquals("0", res.willType);
        assertEquals(server.question, res.content.question);
        assertEquals(server.answer, res.content.answer);
        byte[] audio = Base64.getDecoder().decode(res.content.questionAudio);
        assertEquals("RIFF", new String(audio, 0, 4, "US-ASCII"));

        // willType "2", and willType "1" without question audio, each fail the resource job with
        // 31200.
        server.willType = "2";
        assertEquals("31200", resource().failure().code);

        server.willType = "1";
        server.withQuestionAudio = false;
        assertEquals("31200", resource().failure().code);
    }

    @Test
    public void compareAcceptsMatchingVideoAndVoicedAnswer() throws Exception {
        login().success();
        FaceWillResult result = compare(md5(video), "0", wavAnswer).success();
        assertEquals("0", result.code);
        assertEquals("1", result.isRecorded);

        // A null answer audio gets compare error 66660011 in the compare-server domain, while a
        // wrong video MD5 gets 66660010 in the server-failed domain.
        WbFaceInnerError silent = compare(md5(video), "0", null).failure();
        assertEquals("66660011", silent.code);
        assertEquals("WBFaceErrorDomainCompareServer", silent.domain);

        WbFaceInnerError mismatch = compare(md5(new byte[16]), "0", wavAnswer).failure();
        assertEquals("66660010", mismatch.code);
        assertEquals("WBFaceErrorDomainSeverFailed", mismatch.domain);
    }

    @Test
    public void uploadChecksTheFileMd5() throws Exception {
        login().success();
        File file = videoFile();
        // A matching MD5 succeeds with a null result, and a different MD5 fails with 66660020.
        assertNull(upload(md5(video), file).success());
        assertEquals("66660020", upload(md5(new byte[1]), file).failure().code);
    }

    @Test
    public void networkFailureIsRetriedOnceThenReported() throws Exception {
        // Counts connections to a loopback socket on a free port that closes each one right after
        // accepting it, so every request fails at the network level.
        final AtomicInteger accepts = new AtomicInteger();
        try (final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                while (!socket.isClosed()) {
                    try (Socket s = socket.accept()) {
                        accepts.incrementAndGet();
                    } catch (Exception e) {
                        return;
                    }
                }
            }).start();
            WeOkHttpProvider.setPathEnv("http://127.0.0.1:" + socket.getLocalPort());

            // Two accepts for one compare, meaning the first try plus one retry, and then error
            // 51100 in the compare-network domain.
            WbFaceInnerError error = compare(md5(video), "0", wavAnswer).failure();
            assertEquals("51100", error.code);
            assertEquals("WBFaceErrorDomainCompareNetwork", error.domain);
            assertEquals(2, accepts.get());

            assertEquals("51100", upload(md5(video), videoFile()).failure().code);
            // The upload also retries once, bringing the total to four, and fails with the same
            // code.
            assertEquals(4, accepts.get());
        }
    }

    @Test
    public void gmRoundTrip() throws Exception {
        // With GM on, all four jobs still succeed and the server counts exactly four more
        // requests, one per job.
        WbSecureProviders.setUseGm(true);
        int before = server.requests.get();
        assertNotNull(login().success().csrfToken);
        assertEquals("0", resource().success().willType);
        assertEquals("0", compare(md5(video), "0", wavAnswer).success().code);
        upload(md5(video), videoFile()).success();
        assertEquals(before + 4, server.requests.get());
    }

    private WillDevice.Outcome<LoginResult> login() {
        WillDevice.Outcome<LoginResult> outcome = new WillDevice.Outcome<>();
        will.login(Param.getFaceId(), "sign-1", System.currentTimeMillis() + 60000, outcome);
        return outcome.await();
    }

    private WillDevice.Outcome<WbFaceWillRes> resource() {
        WillDevice.Outcome<WbFaceWillRes> outcome = new WillDevice.Outcome<>();
        will.getFaceResource(true, Param.getOrderNo(), outcome);
        return outcome.await();
    }

    // The int is the call timeout; then ytVideo, wbVideo, videoMd5, activeType, luxJudge, flashReq,
    // willType, answer audio and screenshot, as GetWillFaceCompareResult.requestExec takes them
    private WillDevice.Outcome<FaceWillResult> compare(String videoMd5, String willType, String answerAudio) {
        WillDevice.Outcome<FaceWillResult> outcome = new WillDevice.Outcome<>();
        will.getFaceResult(20000, null, video, videoMd5, "0", "1", new FlashReq(), willType, answerAudio,
                Base64.getEncoder().encodeToString(new byte[64]), outcome);
        return outcome.await();
    }

    private WillDevice.Outcome<Object> upload(String videoMd5, File file) {
        WillDevice.Outcome<Object> outcome = new WillDevice.Outcome<>();
        will.uploadFaceWillVideo(20000, videoMd5, file.getPath(), outcome);
        return outcome.await();
    }

    /**
     * Writes the seeded video bytes to a fresh temporary file, so md5(video) matches its contents.
     */
    private File videoFile() throws IOException {
        File file = tmp.newFile();
        Files.write(file.toPath(), video);
        return file;
    }

    private static String md5(byte[] data) {
        return WillServerStandIn.md5Hex(data);
    }
}
