/*
 * Packs the real file name, process type and cpExtra into a JSON string, and parses such a string
 * back into an untyped map keyed by those same names.
 */
package app.alrenex;

import app.util3.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class CloudSaveParams {

    public static String buildFileParams(String realFileName, String cpExtra, String fileProcessType) {
        Map<String, Object> params = new HashMap<>();
        params.put("realFileName", realFileName);
        params.put("fileProcessType", fileProcessType);
        params.put("cpExtra", cpExtra);
        return JsonUtil.toJson(params);
    }

    public static Map<String, Object> parseFileParams(String fileParams) {
        return JsonUtil.fromJson(fileParams, Map.class);
    }

}
