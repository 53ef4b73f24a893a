// Stand-in for the Paper 1.21.1 API (org.bukkit.scheduler): tasks run by the stand-in server on its tick thread or on workers.
package org.bukkit.scheduler;

/** A scheduled task. */
public interface BukkitTask {
    int getTaskId();
    boolean isCancelled();
    void cancel();
}
