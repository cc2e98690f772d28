package sdk.report;

import app.http.CommonHeaders;

import java.util.Map;

/**
 * Headers of the analytics push requests: the SDK's common headers, and a JSON body.
 */
public class ReportHeaders {

    public static Map<String, String> get() {
        Map<String, String> headers = CommonHeaders.getInstance().getHeaders();
        headers.put("Content-Type", "application/json; charset=utf-8");
        return headers;
    }
}
