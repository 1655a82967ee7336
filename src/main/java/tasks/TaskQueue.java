package tasks;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks one at a time, in the order they were enqueued. enqueue appends a task and starts it
 * if nothing is running, and each finished task triggers the next. pending and current are used
 * without locking, so enqueue and onTaskFinished are expected on one thread.
 */
public class TaskQueue implements BaseTask.Listener {
    private final ArrayDeque<BaseTask> pending;
    /**
     * Non-null while a task runs; null means the queue is idle.
     */
    private BaseTask current;
    private final BlockingQueue<Runnable> workQueue;
    private final ThreadPoolExecutor executor;

    public TaskQueue() {
        this.pending = new ArrayDeque<>();
        this.current = null;
        this.workQueue = new LinkedBlockingQueue<>();
        this.executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS,
                this.workQueue);
    }

    private void runNext() {
        // poll returns null when pending is empty, which leaves the queue idle until the next
        // enqueue.
        this.current = this.pending.poll();
        if (this.current != null) {
            this.current.execute(this.executor);
        }
    }

    @Override
    public void onTaskFinished(BaseTask task) {
        this.current = null;
        runNext();
    }

    public void enqueue(BaseTask task) {
        // The listener is set before queuing so the task's completion comes back here and starts
        // the next one.
        task.setListener(this);
        this.pending.add(task);
        if (this.current == null) {
            runNext();
        }
    }
}
