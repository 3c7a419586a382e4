/*
 * Runs submitted tasks one at a time, in submission order, on a wrapped executor. execute queues
 * each command wrapped in a TaskRunner and hands a task to the wrapped executor only when none is
 * active. When a wrapped task finishes, its TaskRunner calls runNext. runNext polls the next
 * queued task under the same lock, so the queue drains one task after another.
 */
package app.menu;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

import kotlin.jvm.internal.Intrinsics;

/**
 * Runs submitted tasks one after another on the wrapped executor.
 */
public final class SerialExecutor implements Executor {
    /**
     * Selects the branch in execute and runNext; the only constructor shown sets it to 0.
     */
    public final int kind;

    public final Object lock;

    public final Executor owner;

    public final ArrayDeque<Runnable> tasks;

    /**
     * The task last handed to the wrapped executor, or null once the queue has drained; execute
     * starts dispatching only when it is null.
     */
    public Runnable active;

    public final void runNext() {
        switch (this.kind) {
            default:
                synchronized (this.lock) {
                    Runnable runnable = this.tasks.poll();
                    this.active = runnable;
                    if (runnable != null) {
                        this.owner.execute(this.active);
                        break;
                    } 
                } 
                break;
            case 0:
                synchronized (this.lock) {
                    // poll returns null on an empty queue, so active is reset to null and the next
                    // execute call restarts the chain.
                    Runnable runnable = this.tasks.poll();
                    this.active = runnable;
                    if (runnable != null) {
                        // Called while holding the lock; if the wrapped executor runs tasks
                        // inline, the nested runNext re-enters the same monitor, which Java
                        // allows.
                        this.owner.execute(this.active);
                        break;
                    } 
                } 
                break;
        } 
    }

    @Override
    public final void execute(Runnable command) {
        switch (this.kind) {
            default:
                Intrinsics.checkNotNullParameter(command, "command");
                synchronized (this.lock) {
                    TaskRunner task = new TaskRunner(this, command);
                    this.tasks.offer(task);
                    if (this.active == null) {
                        this.runNext();
                    }
                }
                break;
            case 0:
                synchronized (this.lock) {
                    // Kind 0 runs the command and then calls runNext in a finally block, so a task
                    // that throws still lets the next queued task start.
                    TaskRunner task = new TaskRunner(0, this, command);
                    this.tasks.add(task);
                    // While a task is active, the new one waits; the running task's runNext will
                    // pick it up.
                    if (this.active == null)
                        runNext();
                }
                break;
        } 
    }

    public SerialExecutor(Executor executor) {
        this.kind = 0;
        this.lock = new Object();
        this.tasks = new ArrayDeque<>();
        this.owner = executor;
    }
}
