// Stand-in for the Paper 1.21.1 API (org.bukkit.scheduler): tasks run by the stand-in server on its tick thread or on workers.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/** A task that can schedule and cancel itself. */
public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    private synchronized BukkitTask schedule(BukkitTask scheduled) {
        if (task != null) throw new IllegalStateException("Already scheduled as " + task.getTaskId());
        task = scheduled;
        return scheduled;
    }

    public @NotNull BukkitTask runTaskTimer(@NotNull Plugin plugin, long delay, long period) {
        return schedule(Bukkit.getScheduler().runTaskTimer(plugin, this, delay, period));
    }
    public @NotNull BukkitTask runTaskTimerAsynchronously(@NotNull Plugin plugin, long delay, long period) {
        return schedule(Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, this, delay, period));
    }
}
