/*
 * Holds one event's fields and formats them as a comma-separated line. The line starts with the
 * current time as yyyyMMddHHmmssSSS, and each of the three params is cut to at most 20 characters.
 */
package app.logging;

import app.util3.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class LogRecord {
    public String event;
    public String source;
    public String device;
    public String userId;
    public String param1;
    public String param2;
    public String param3;

    public LogRecord(String event, String source, String device, String user, String param1, String param2, String param3) {
        this.event = event;
        this.source = source;
        this.device = device;
        userId = user;
        this.param1 = param1;
        this.param2 = param2;
        this.param3 = param3;
    }

    @Override
    public final String toString() {
        // The timestamp comes from the moment toString is called, not from when the record was
        // built.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        StringBuffer result = new StringBuffer (sdf.format (Calendar.getInstance ().getTime ()));

        result.append ("," + event);
        result.append ("," + source);
        result.append ("," + device);
        result.append ("," + userId);

        // A value of 20 or more characters keeps only its first 20, so a 25-character param loses
        // its last 5. Shorter, empty or null values are appended as they are, and a null appears
        // as "null".
        if (!StringUtil.isEmpty (param1) && (param1.length () >= 20)) {
            result.append ("," + param1.substring (0, 20));
        }
        else {
            result.append ("," + param1);
        }

        if (!StringUtil.isEmpty (param2) && (param2.length () >= 20)) {
            result.append ("," + param2.substring (0, 20));
        }
        else {
            result.append ("," + param2);
        }

        if (!StringUtil.isEmpty (param3) && (param3.length () >= 20)) {
            result.append ("," + param3.substring (0, 20));
        }
        else {
            result.append ("," + param3);
        }

        return result.toString();
    }
}
