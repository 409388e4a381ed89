/*
 * Stand-in for the verification server, which is not to be had here: an HTTP server on 127.0.0.1 that
 * unwraps the session key with its RSA (or SM2) private key, decrypts the AES (or SM4) body, checks the
 * request and answers with a result encrypted under the same session key. Nothing is canned.
 */
package com.tencent.cloud.huiyansdkface.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MultipartReader;
import okio.Okio;

public class WillServerStandIn {
    private static final Provider BC = new BouncyCastleProvider();
    private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final int SAMPLE_RATE = 16000;

    // Settings a test may change before a request
    public volatile boolean issueCsrfToken = true;
    public volatile String willType = "0";
    public volatile boolean withQuestionAudio = true;
    public volatile String question = "您是否已知晓并同意本次业务的全部内容？";
    public volatile String answer = "是";
    // Requests handled so far
    public final AtomicInteger requests = new AtomicInteger();

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final KeyPair rsa;
    private final KeyPair sm2;
    private final HttpServer server;
    private volatile String csrfToken;

    // A request's fields (JSON body or form fields), its file parts and its unwrapped session key
    private static class Request {
        final Map<String, String> query = new HashMap<>();
        final Map<String, String> fields = new HashMap<>();
        final Map<String, byte[]> parts = new HashMap<>();
        boolean gm;
        String key;
    }

    public WillServerStandIn() throws Exception {
        KeyPairGenerator rsaGen = KeyPairGenerator.getInstance("RSA");
        rsaGen.initialize(2048);
        rsa = rsaGen.generateKeyPair();
        KeyPairGenerator sm2Gen = KeyPairGenerator.getInstance("EC", BC);
        sm2Gen.initialize(new ECGenParameterSpec("sm2p256v1"));
        sm2 = sm2Gen.generateKeyPair();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String rsaPublicKey() {
        return Base64.getEncoder().encodeToString(rsa.getPublic().getEncoded());
    }

    public String sm2PublicKey() {
        return Base64.getEncoder().encodeToString(sm2.getPublic().getEncoded());
    }

    // A WAV file (16 kHz, mono, 16-bit PCM) holding a sine tone; amplitude 0 gives silence
    public static byte[] toneWav(double seconds, double hz, int amplitude) {
        int samples = (int) (seconds * SAMPLE_RATE);
        ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            wav.putShort((short) (amplitude * Math.sin(2 * Math.PI * hz * i / SAMPLE_RATE)));
        }
        return wav.array();
    }

    public static String md5Hex(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        String path = exchange.getRequestURI().getPath();
        JsonObject answer;
        if (!path.matches("/api(/gm)?/will/(login|resource|compare)|/api/will/video/upload")) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        try {
            Request req = read(exchange);
            if (req == null) {
                answer = result("66660001", "no session key or no body");
            } else if (path.endsWith("/login")) {
                answer = envelope(req, login(req), false);
            } else if (path.endsWith("/resource")) {
                answer = envelope(req, resource(req), false);
            } else if (path.endsWith("/compare")) {
                answer = envelope(req, compare(req), false);
            } else {
                answer = envelope(req, upload(req), true);
            }
        } catch (Exception e) {
            answer = result("66660002", "cannot read request: " + e);
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private Request read(HttpExchange exchange) throws Exception {
        Request req = new Request();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                req.query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
            try (MultipartReader reader = new MultipartReader(Okio.buffer(Okio.source(exchange.getRequestBody())), boundary)) {
                for (MultipartReader.Part part; (part = reader.nextPart()) != null; ) {
                    String disposition = part.headers().get("Content-Disposition");
                    Matcher name = NAME.matcher(disposition == null ? "" : disposition);
                    if (!name.find()) {
                        continue;
                    }
                    byte[] data = part.body().readByteArray();
                    if (disposition.contains("filename=")) {
                        req.parts.put(name.group(1), data);
                    } else {
                        req.fields.put(name.group(1), new String(data, StandardCharsets.UTF_8));
                    }
                }
            }
        } else {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject json = gson.fromJson(body, JsonObject.class);
            for (Map.Entry<String, JsonElement> field : json.entrySet()) {
                if (field.getValue().isJsonPrimitive()) {
                    req.fields.put(field.getKey(), field.getValue().getAsString());
                }
            }
        }
        // GM: the URL's version says so, or the GM field names are used
        String version = req.query.get("version");
        req.gm = (version != null && version.endsWith("-gm")) || req.fields.containsKey("encryptKey");
        String wrapped = req.fields.containsKey("encryptKey") ? req.fields.get("encryptKey") : req.fields.get("encryptedAESKey");
        if (empty(wrapped) || empty(body(req))) {
            return null;
        }
        Cipher cipher = req.gm ? Cipher.getInstance("SM2", BC) : Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, req.gm ? sm2.getPrivate() : rsa.getPrivate());
        req.key = new String(cipher.doFinal(Base64.getDecoder().decode(wrapped)), StandardCharsets.UTF_8);
        if (req.key.getBytes(StandardCharsets.UTF_8).length != 16) {
            throw new IllegalStateException("session key is not 16 bytes");
        }
        return req;
    }

    private static String body(Request req) {
        return req.fields.containsKey("encryptBody") ? req.fields.get("encryptBody") : req.fields.get("requestBody");
    }

    private JsonObject decryptBody(Request req) throws Exception {
        byte[] in = Base64.getDecoder().decode(body(req));
        Cipher cipher = bodyCipher(req, Cipher.DECRYPT_MODE, Arrays.copyOf(in, 16));
        return gson.fromJson(new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8), JsonObject.class);
    }

    private String encrypt(Request req, String json) throws Exception {
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        byte[] data = bodyCipher(req, Cipher.ENCRYPT_MODE, iv).doFinal(json.getBytes(StandardCharsets.UTF_8));
        byte[] out = Arrays.copyOf(iv, 16 + data.length);
        System.arraycopy(data, 0, out, 16, data.length);
        return Base64.getEncoder().encodeToString(out);
    }

    private Cipher bodyCipher(Request req, int mode, byte[] iv) throws Exception {
        Cipher cipher = req.gm ? Cipher.getInstance("SM4/CBC/PKCS5Padding", BC) : Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(req.key.getBytes(StandardCharsets.UTF_8), req.gm ? "SM4" : "AES"),
                new IvParameterSpec(iv));
        return cipher;
    }

    // The answer: the result encrypted as encryptBody in GM mode, otherwise (and always for upload) as enMsg
    private JsonObject envelope(Request req, JsonObject result, boolean alwaysEnMsg) throws Exception {
        JsonObject answer = result("0", "success");
        answer.addProperty(req.gm && !alwaysEnMsg ? "encryptBody" : "enMsg", encrypt(req, result.toString()));
        return answer;
    }

    private static JsonObject result(String code, String msg) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("msg", msg);
        return result;
    }

    private JsonObject login(Request req) throws Exception {
        decryptBody(req);
        if (empty(req.query.get("sign")) || empty(req.query.get("app_id"))) {
            return result("66660003", "no sign or app_id");
        }
        csrfToken = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        JsonObject result = result("0", "success");
        if (issueCsrfToken) {
            result.addProperty("csrfToken", csrfToken);
        }
        result.addProperty("gradeCompareType", "willExpression");
        result.addProperty("optimalGradeType", "1");
        return result;
    }

    private JsonObject resource(Request req) throws Exception {
        if (!csrfTokenMatches(string(decryptBody(req), "csrfToken"))) {
            return result("66660012", "bad csrfToken");
        }
        JsonObject content = new JsonObject();
        content.addProperty("question", question);
        content.addProperty("answer", answer);
        if (withQuestionAudio) {
            content.addProperty("questionAudio", Base64.getEncoder().encodeToString(toneWav(1.0, 440, 8000)));
        }
        JsonArray list = new JsonArray();
        list.add(content);
        JsonObject result = result("0", "success");
        result.addProperty("bizSeqNo", bizSeqNo());
        result.addProperty("orderNo", req.query.get("order_no"));
        result.addProperty("willType", willType);
        result.add("willContentList", list);
        return result;
    }

    private JsonObject compare(Request req) throws Exception {
        JsonObject param = decryptBody(req);
        byte[] video = req.parts.get("wbVideo");
        JsonObject result;
        boolean compared = false;
        if (!csrfTokenMatches(req.fields.get("csrfToken"))) {
            result = result("66660012", "bad csrfToken");
        } else if (video == null || !md5Hex(video).equals(string(param, "videoMd5"))) {
            result = result("66660010", "video md5 mismatch");
        } else {
            compared = true;
            result = "0".equals(string(param, "willType")) && !voiced(string(param, "answerAudio"))
                    ? result("66660011", "silent answer") : result("0", "success");
        }
        result.addProperty("bizSeqNo", bizSeqNo());
        result.addProperty("isRecorded", compared ? "1" : "0");
        return result;
    }

    private JsonObject upload(Request req) throws Exception {
        JsonObject param = decryptBody(req);
        byte[] file = req.parts.get("videoFile");
        JsonObject result = !csrfTokenMatches(req.fields.get("csrfToken")) ? result("66660012", "bad csrfToken")
                : file != null && md5Hex(file).equals(string(param, "videoMd5")) ? result("0", "success")
                : result("66660020", "video file md5 mismatch");
        result.addProperty("bizSeqNo", bizSeqNo());
        return result;
    }

    // Whether a Base64 WAV (or raw 16-bit PCM) has a mean absolute sample above the silence level
    private static boolean voiced(String audioBase64) {
        if (empty(audioBase64)) {
            return false;
        }
        byte[] audio = Base64.getMimeDecoder().decode(audioBase64);
        int start = audio.length >= 44 && new String(audio, 0, 4, StandardCharsets.US_ASCII).equals("RIFF") ? 44 : 0;
        ByteBuffer pcm = ByteBuffer.wrap(audio, start, audio.length - start).order(ByteOrder.LITTLE_ENDIAN);
        long sum = 0;
        int count = pcm.remaining() / 2;
        while (pcm.remaining() >= 2) {
            sum += Math.abs(pcm.getShort());
        }
        return count > 0 && sum / count > 300;
    }

    private boolean csrfTokenMatches(String token) {
        return csrfToken != null && csrfToken.equals(token);
    }

    private String bizSeqNo() {
        return System.currentTimeMillis() + "-" + requests.get();
    }

    private static String string(JsonObject json, String name) {
        JsonElement value = json == null ? null : json.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty() || "null".equals(s);
    }
}
