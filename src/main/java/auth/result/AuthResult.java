/*
 * Authorization outcome; success needs errCode 0 and a non-empty token.
 */
package auth.result;

import android.text.TextUtils;

public class AuthResult {
    public int errCode;
    public String errMsg;
    public String token;

    public boolean isSuccess() {
        return errCode == 0 && !TextUtils.isEmpty(token);
    }
}
