package cloud.telvonor.api;

/**
 * A built download; start queues it and returns at once.
 */
public interface SaveCompletionCallback {
    void start();
}
