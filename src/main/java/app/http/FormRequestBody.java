/*
 * Form-encoded request body: getContent turns the parameter map into a key=value query string
 * through UrlUtils.
 */
package app.http;

import com.meta.android.mpg.foundation.http.third.StringRequestBody;

import java.util.Map;

public class FormRequestBody extends StringRequestBody
{
    private Map<String, Object> params;

    public FormRequestBody(Map<String, Object> params)
    {
        this.params = params;
    }

    @Override
    public String getContent()
    {
        String content;

        // A null map gives an empty body, and so does an empty map.
        if (params == null)
        {
            content = "";
        }
        else
        {
            content = UrlUtils.buildQuery(params);
        }

        return content;
    }
}
