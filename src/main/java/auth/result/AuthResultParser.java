/*
 * Recognises authorization result URLs by their prefix and turns their query parameters into an
 * AuthResult.
 */
package auth.result;

import android.net.Uri;
import android.text.TextUtils;

public abstract class AuthResultParser {
    public static boolean isAuthResultUrl(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith("example://authorization/result");
    }

    public static AuthResult parseAuthResult(String url) {
        AuthResult authResult = new AuthResult();
        try {
            Uri uri = Uri.parse(url);
            authResult.errCode = Integer.parseInt(uri.getQueryParameter("errCode"));
            authResult.errMsg = uri.getQueryParameter("errMsg");
            authResult.token = uri.getQueryParameter("token");
        } catch (Exception e) {
            // A missing or non-numeric errCode lands here, giving code 10 with a fixed message and
            // a null token, so isSuccess returns false.
            authResult.errCode = 10;
            authResult.errMsg = "未知内部错误";
            e.printStackTrace();
        }
        return authResult;
    }
}
