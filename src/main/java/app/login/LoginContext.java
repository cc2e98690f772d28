/*
 * Mutable carrier passed down the login chain. It holds the activity, a string-keyed extras map
 * such as login_type, and a flag that is later handed to the login panel.
 */
package app.login;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class LoginContext {
    public Activity activity;
    public Map<String, Object> extras;
    public boolean flag;

    public LoginContext(Activity activity) {
        this(activity, null);
    }

    public LoginContext(Activity activity, Map<String, Object> extras) {
        this.activity = activity;
        // A null map becomes an empty one here, but the three-argument constructor keeps null;
        // putExtra and getExtra both accept that.
        this.extras = (extras == null) ? new HashMap<String, Object>() : extras;
    }

    public LoginContext(Activity activity, Map<String, Object> extras, boolean flag) {
        this.activity = activity;
        this.extras = extras;
        this.flag = flag;
    }

    public LoginContext putExtra(String key, Object object) {
        if (null == extras) {
            extras = new HashMap<String, Object>();
        }
        this.extras.put(key, object);
        return this;
    }

    public String getExtra(String key) {
        // A missing key or a null map gives an empty string; a stored value that is not a String
        // throws ClassCastException.
        return (extras != null && extras.containsKey(key))
                ? (String) extras.get(key) : "";
    }
}
