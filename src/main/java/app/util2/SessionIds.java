/*
 * Keeps one process-wide session id, created on first use from the current time in milliseconds
 * and kept until reset clears it.
 */
package app.util2;

public abstract class SessionIds {
    
    public static String sessionId;

    public static void reset() {
        sessionId = null;
    }

    public static String getSessionId() {
        if (sessionId == null) {
            sessionId = String.valueOf(System.currentTimeMillis());
        }
        return sessionId;
    }
}
