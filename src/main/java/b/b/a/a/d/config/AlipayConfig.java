/*
 * Holds payment settings as static fields that any code may reassign: a sandbox flag, false by
 * default, and a gateway address.
 */
package b.b.a.a.d.config;

public class AlipayConfig {

    public static boolean sandbox;
    public static String GATEWAY_URL = "https://mobilegw.alipay.com/mgw.htm";

    // rsa public key
    public static String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDENksAVqDoz5SMCZq0bsZwE+I3NjrANyTTwUVSf1+ec1PfPB4tiocEpYJFCYju9MIbawR8ivECbUWjpffZq5QllJg+19CB7V5rYGcEnb/M7CS3lFF2sNcRFJUtXUUAqyR3/l7PmpxTwObZ4DLG258dhE2vFlVGXjnuLs+FI2hg4QIDAQAB";

}
