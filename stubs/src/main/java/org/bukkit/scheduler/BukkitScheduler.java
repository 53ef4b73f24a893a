// Stand-in for the Paper 1.21.1 API (org.bukkit.scheduler): tasks run by the stand-in server on its tick thread or on workers.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/**
 * Runs tasks by server tick, 20 a second: sync tasks on the thread that calls tick(), async ones on
 * worker threads. Delays and periods are in ticks.
 */
public class BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "Server worker");
        thread.setDaemon(true);
        return thread;
    });
    private final AtomicInteger running = new AtomicInteger();
    private final AtomicInteger ids = new AtomicInteger();
    private long currentTick;

    private final class Task implements BukkitTask {
        final int id = ids.incrementAndGet();
        final Plugin owner;
        final Runnable body;
        final boolean sync;
        final long period;
        long nextTick;
        volatile boolean cancelled;

        Task(Plugin owner, Runnable body, boolean sync, long delay, long period) {
            this.owner = owner;
            this.body = body;
            this.sync = sync;
            this.period = period;
            synchronized (BukkitScheduler.this) {
                this.nextTick = currentTick + Math.max(1, delay);
                tasks.add(this);
            }
        }

        void run() {
            try {
                body.run();
            } catch (Throwable t) {
                owner.getLogger().log(Level.WARNING, "Task #" + id + " for " + owner.getName() + " generated an exception", t);
            }
        }

        @Override public int getTaskId() { return id; }
        @Override public boolean isCancelled() { return cancelled; }
        @Override public void cancel() {
            cancelled = true;
            if (body instanceof Future<?> future) future.cancel(false);
            synchronized (BukkitScheduler.this) {
                tasks.remove(this);
            }
        }
    }

    /** Advances one tick: runs the sync tasks now due here and hands due async ones to workers. */
    public void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            for (Task task : new ArrayList<>(tasks)) {
                if (task.nextTick > currentTick) continue;
                due.add(task);
                if (task.period > 0) {
                    task.nextTick = currentTick + task.period;
                } else {
                    tasks.remove(task);
                }
            }
        }
        for (Task task : due) {
            if (task.cancelled) continue;
            if (task.sync) {
                task.run();
            } else {
                running.incrementAndGet();
                workers.execute(() -> {
                    try {
                        task.run();
                    } finally {
                        running.decrementAndGet();
                    }
                });
            }
        }
    }

    /** True while async work is running, or a one-off task is due by the next tick. */
    public synchronized boolean hasImmediateWork() {
        if (running.get() > 0) return true;
        return tasks.stream().anyMatch(t -> t.period <= 0 && t.nextTick <= currentTick + 1);
    }

    /** Cancels every task of the plugin. */
    public synchronized void cancelTasks(@NotNull Plugin plugin) {
        for (Task task : new ArrayList<>(tasks)) {
            if (task.owner == plugin) task.cancel();
        }
    }

    public @NotNull BukkitTask runTask(@NotNull Plugin plugin, @NotNull Runnable task) { return new Task(plugin, task, true, 0, 0); }
    public @NotNull BukkitTask runTaskLater(@NotNull Plugin plugin, @NotNull Runnable task, long delay) { return new Task(plugin, task, true, delay, 0); }
    public @NotNull BukkitTask runTaskTimer(@NotNull Plugin plugin, @NotNull Runnable task, long delay, long period) {
        return new Task(plugin, task, true, delay, Math.max(1, period));
    }
    /** Runs the call on the next tick; the future gives its value, and is cancelled with the task. */
    public <T> @NotNull Future<T> callSyncMethod(@NotNull Plugin plugin, @NotNull Callable<T> task) {
        FutureTask<T> future = new FutureTask<>(task);
        runTask(plugin, future);
        return future;
    }
    public @NotNull BukkitTask runTaskAsynchronously(@NotNull Plugin plugin, @NotNull Runnable task) { return new Task(plugin, task, false, 0, 0); }
    public @NotNull BukkitTask runTaskTimerAsynchronously(@NotNull Plugin plugin, @NotNull Runnable task, long delay, long period) {
        return new Task(plugin, task, false, delay, Math.max(1, period));
    }
}
