/*
 * Gson-mapped request body whose type defaults to clickWord, carrying image, token, random and a
 * ClickWordParam under the param key.
 */
package app.model.request;

import com.google.gson.annotations.SerializedName;

public class ClickWordRequest {

    @SerializedName("type")
    public String type = "clickWord";
    @SerializedName("image")
    public String image;
    @SerializedName("token")
    public String token;
    @SerializedName("random")
    public String random;
    @SerializedName("param")
    public ClickWordParam param;
}
