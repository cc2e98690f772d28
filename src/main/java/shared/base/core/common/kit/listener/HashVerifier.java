package shared.base.core.common.kit.listener;

/**
 * Sees the hash computed over the finished file next to the expected one, before the task
 * compares them.
 */
public interface HashVerifier {
    void verify(String actual, String expected);
}
