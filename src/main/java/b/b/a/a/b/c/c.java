package b.b.a.a.b.c;

/**
 * Result of the facade's init: exactly one of the two is called.
 */
public interface c {

    void onInitSuccess();

    void onInitFailed(int code, String msg);
}
