/*
 * Carries a failure as four strings: domain, code, desc and reason. create fills all four at once,
 * and toString prints them for logs.
 */
package com.tencent.cloud.huiyansdkface.facelight.provider;

import com.tencent.cloud.huiyansdkface.facelight.net.model.FaceWillResult;

public class WbFaceInnerError {
    public String domain;
    public String code;
    public String desc;
    public String reason;

    public static WbFaceInnerError create(String domain, String code, String desc, String reason) {
        WbFaceInnerError error = new WbFaceInnerError();
        error.domain = domain;
        error.code = code;
        error.desc = desc;
        error.reason = reason;
        return error;
    }

    // The server's code and message of a failed compare; the caller sets the domain
    public static WbFaceInnerError parseFromFinalResult(FaceWillResult result) {
        // reason joins code and msg with a comma. For example, code "1" and msg "fail" give
        // "1,fail", and a null field prints as "null"; result itself must be non-null.
        return create(null, result.code, result.msg, result.code + "," + result.msg);
    }

    @Override
    public String toString() {
        return "WbFaceInnerError{domain='" + domain + "', code='" + code + "', desc='" + desc + "', reason='" + reason + "'}";
    }
}
