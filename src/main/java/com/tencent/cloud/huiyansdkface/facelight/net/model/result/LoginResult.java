/*
 * Holds the login reply's code, msg, gradeCompareType, optimalGradeType and csrfToken as strings;
 * toString prints every field, the token included.
 */
package com.tencent.cloud.huiyansdkface.facelight.net.model.result;

import java.io.Serializable;

public class LoginResult implements Serializable {
    public String code;
    public String msg;
    public String gradeCompareType;
    public String optimalGradeType;
    public String csrfToken;

    @Override
    public String toString() {
        return "LoginResult{code='" + code + "', msg='" + msg + "', gradeCompareType='" + gradeCompareType
                + "', optimalGradeType='" + optimalGradeType + "', csrfToken='" + csrfToken + "'}";
    }
}
