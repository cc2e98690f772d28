/*
 * Immutable holder for two strings, read back through getFirst and getSecond.
 */
package app.analytics;

public class StringPair {

    private final String first;
    private final String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }
}
