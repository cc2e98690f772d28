/*
 * Two static flags, both false until something assigns them.
 */
package openid;

public class OpenIdFlags {
    public static boolean enabled;
    public static boolean verbose = false;
}
