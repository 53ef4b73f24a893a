// Stand-in for the Paper 1.21.1 API (org.bukkit.scheduler): tasks run by the stand-in server on its tick thread or on workers.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/** A scheduled task. */
public interface BukkitTask {
    int getTaskId();
    @NotNull Plugin getOwner();
    boolean isCancelled();
    void cancel();
}
