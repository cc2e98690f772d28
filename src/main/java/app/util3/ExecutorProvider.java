package app.util3;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Executors of the SDK: one shared pool of background threads for work and I/O, and the main
 * thread for callbacks. Every instance hands out the same executors.
 */
public class ExecutorProvider {

    private static final ExecutorService WORKER = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "sdk-worker");
            // Daemon threads do not keep the process alive once the app is done.
            thread.setDaemon(true);
            return thread;
        }
    });
    private static final Executor MAIN = new Executor() {
        @Override
        public void execute(Runnable command) {
            MainThreadHandler.post(command);
        }
    };
    private static final ExecutorProvider INSTANCE = new ExecutorProvider();

    public static ExecutorProvider getInstance() {
        return INSTANCE;
    }

    public static ExecutorProvider get() {
        return INSTANCE;
    }

    public Executor getExecutor() {
        return WORKER;
    }

    public Executor workerExecutor() {
        return WORKER;
    }

    public Executor callbackExecutor() {
        return MAIN;
    }

    public Executor getIoExecutor() {
        return WORKER;
    }

    public Executor getMainExecutor() {
        return MAIN;
    }
}
