/*
 * Gson-mapped parameter block holding revolveImage and the list of words, nested inside
 * ClickWordRequest.
 */
package app.model.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ClickWordParam {

    @SerializedName("revolveImage")
    public String revolveImage;
    @SerializedName("words")
    public List<String> words;
}
