/*
 * Runs tasks on one static fixed pool of two threads. submitTask drops the returned Future, so an
 * exception thrown by the task stays inside that Future.
 */
package jaldalix.optional.screenrecord;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundExecutor {
    private static ExecutorService threadPool = Executors.newFixedThreadPool(2);

    public static void execute(Runnable task) {
        threadPool.execute(task);
    }

    public static void submitTask(Runnable task) {
        threadPool.submit(task);
    }

}
