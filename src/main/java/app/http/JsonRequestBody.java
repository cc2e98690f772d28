/*
 * JSON request body: getContent serializes the whole map as one JSON object through org.json.
 */
package app.http;

import com.meta.android.mpg.foundation.http.third.StringRequestBody;

import java.util.Map;

import org.json.JSONObject;

public class JsonRequestBody extends StringRequestBody
{
    private Map<String, Object> data;

    public JsonRequestBody(Map<String, Object> data)
    {
        this.data = data;
    }

    @Override
    public String getContent()
    {
        String content;

        if (data == null)
        {
            content = "";
        }
        else
        {
            // JSONObject is built from the map's entries, so the order of keys in the output is
            // not the caller's order.
            JSONObject json = new JSONObject(this.data);
            content = json.toString();
        }

        return content;
    }
}
