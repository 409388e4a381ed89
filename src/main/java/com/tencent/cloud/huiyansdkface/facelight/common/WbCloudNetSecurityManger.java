/*
 * setServerPublicKeys must run first, because it stores the parsed keys in the static fields that
 * encryptAESKey reads. A request takes a key string from generateAESKey, sends it wrapped by
 * encryptAESKey, and encrypts its body with base64Encry under that same string. The reply is
 * opened with decry or decryAsyn using that key. In every method that takes useGM, it picks SM2
 * and SM4 from the Bouncy Castle provider, or the platform's RSA and AES.
 */
package com.tencent.cloud.huiyansdkface.facelight.common;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wejson.WeJson;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request and response crypto: a random session key wrapped with the server's RSA (or SM2) public key,
 * bodies encrypted with AES (or SM4) in CBC mode as Base64 of IV followed by cipher text.
 */
public class WbCloudNetSecurityManger {
    private static final String TAG = "WbCloudNetSecurityManger";
    private static final String KEY_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    /**
     * A single provider instance is passed as an object to each getInstance call for SM2, SM4 and
     * the EC key factory, so it never has to be registered with Security.
     */
    private static final Provider BC = new BouncyCastleProvider();
    private static final SecureRandom random = new SecureRandom();

    private static PublicKey rsaPublicKey;
    private static PublicKey sm2PublicKey;

    public interface ResultCallback {
        void callback(Object obj);
    }

    // The server's public keys, X.509 encoded in Base64
    public static void setServerPublicKeys(String rsaKey, String sm2Key) throws Exception {
        rsaPublicKey = KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.decode(rsaKey, Base64.NO_WRAP)));
        // SM2 keys are elliptic-curve keys, so the EC factory of the same provider parses them.
        sm2PublicKey = KeyFactory.getInstance("EC", BC).generatePublic(
                new X509EncodedKeySpec(Base64.decode(sm2Key, Base64.NO_WRAP)));
    }

    /**
     * Each of the 16 characters is drawn with SecureRandom from the 62 ASCII ones in KEY_CHARS.
     * Its UTF-8 form in bodyCipher is therefore exactly 16 bytes, the 128-bit key size that AES
     * and SM4 both accept.
     */
    public static String generateAESKey() {
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            key.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
        }
        return key.toString();
    }

    // The session key wrapped for the server; null when it can't be wrapped
    public static String encryptAESKey(boolean useGM, String key, String tag) {
        try {
            Cipher cipher = useGM ? Cipher.getInstance("SM2", BC) : Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, useGM ? sm2PublicKey : rsaPublicKey);
            // The key string's UTF-8 bytes are what gets wrapped, so the server recovers the 16
            // characters themselves.
            return Base64.encodeToString(cipher.doFinal(key.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            // Every exception is logged with tag as a prefix and turned into null, which callers
            // must check.
            WLogger.e(TAG, tag + "encrypt key failed:" + e);
            return null;
        }
    }

    public static String base64Encry(boolean useGM, String body, String key) throws Exception {
        // A fresh random 16-byte IV is made for each message, matching the 16-byte block of both
        // AES and SM4.
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        byte[] data = bodyCipher(useGM, Cipher.ENCRYPT_MODE, key, iv).doFinal(body.getBytes(StandardCharsets.UTF_8));
        // The layout is the IV followed by the cipher text. For example, a 20-byte body pads to 32
        // bytes, so 48 bytes go into Base64, giving 64 characters.
        byte[] out = new byte[iv.length + data.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(data, 0, out, iv.length, data.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static <T> T decry(boolean useGM, String enMsg, Class<T> clazz, String key) throws Exception {
        byte[] in = Base64.decode(enMsg, Base64.NO_WRAP);
        // The first 16 decoded bytes are taken as the IV, the layout base64Encry writes, and only
        // the rest is decrypted, so a message must hold at least 16 bytes.
        Cipher cipher = bodyCipher(useGM, Cipher.DECRYPT_MODE, key, Arrays.copyOf(in, 16));
        // A wrong key or damaged text makes doFinal throw; otherwise the plain text is parsed as
        // JSON into clazz.
        String json = new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        return new WeJson().fromJson(json, clazz);
    }

    // Decrypts now, so a bad message throws here, and hands the result on from the main thread's queue
    public static <T> void decryAsyn(boolean useGM, String enMsg, Class<T> clazz, String key,
                                     final ResultCallback callback) throws Exception {
        final T result = decry(useGM, enMsg, clazz, key);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // callback must be non-null. It runs from the main looper's queue, so it runs
                // after decryAsyn has returned, even when decryAsyn is called on the main thread.
                callback.callback(result);
            }
        });
    }

    private static Cipher bodyCipher(boolean useGM, int mode, String key, byte[] iv) throws Exception {
        String algorithm = useGM ? "SM4" : "AES";
        Cipher cipher = useGM ? Cipher.getInstance("SM4/CBC/PKCS5Padding", BC) : Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key string's UTF-8 bytes become the key, so the string must encode to a length the
        // algorithm accepts, 16 bytes for SM4; otherwise init throws.
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm), new IvParameterSpec(iv));
        return cipher;
    }
}
