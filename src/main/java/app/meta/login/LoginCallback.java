/*
 * Callback that login panels invoke, handing back a source string.
 */
package app.meta.login;

public interface LoginCallback {
    void notify(String source);
}
