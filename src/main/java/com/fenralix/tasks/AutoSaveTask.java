package com.fenralix.tasks;

import com.fenralix.FenraLix;
import com.fenralix.data.DataManager;
import com.fenralix.data.PlayerData;
import com.fenralix.managers.HeartManager;
import com.fenralix.utils.Constants;

import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.NotNull;

/**
 * Task that automatically saves player data at regular intervals.
 * Runs asynchronously to avoid blocking the main thread.
 */
public class AutoSaveTask {

    private final FenraLix plugin;
    private final DataManager dataManager;
    /**
     * Null when nothing is scheduled; cancel() resets it.
     */
    private BukkitTask task;

    /**
     * Zero means no save has finished yet; getTimeSinceLastSave relies on this.
     */
    private long lastSaveTime;
    private int lastSaveCount;
    private long lastSaveDuration;

    public AutoSaveTask(@NotNull FenraLix plugin, @NotNull DataManager dataManager) {
        this.plugin = plugin;
        this.dataManager = dataManager;
    }

    /**
     * Starts the auto-save task.
     *
     * @param intervalSeconds the interval in seconds between saves
     */
    public void start(int intervalSeconds) {
        cancel();

        // At 20 ticks per second, 300 s gives 6000 ticks. The same value is the initial delay, so
        // the first save comes one full interval after start.
        long intervalTicks = (long) intervalSeconds * Constants.TICKS_PER_SECOND;

        task = new BukkitRunnable() {
            @Override
            public void run() {
                performSave();
            }
        }.runTaskTimerAsynchronously(plugin, intervalTicks, intervalTicks);

        plugin.getLogger().info("Auto-save task started (interval: " + intervalSeconds + "s)");
    }

    /**
     * Performs the save operation for all online players.
     */
    private void performSave() {
        long startTime = System.currentTimeMillis();
        int savedCount = 0;

        HeartManager heartManager = plugin.getHeartManager();

        for (Player player : Bukkit.getOnlinePlayers()) {
            try {
                Optional<PlayerData> dataOpt = dataManager.getPlayerData(player.getUniqueId());

                if (dataOpt.isPresent()) {
                    PlayerData data = dataOpt.get();

                    // Live hearts are read and set on the main thread, and the save waits for
                    // that. A value of zero or less leaves the stored hearts unchanged.
                    Bukkit.getScheduler().callSyncMethod(plugin, () -> {
                        int currentHearts = heartManager.getHearts(player);
                        if (currentHearts > 0) {
                            data.setHearts(currentHearts);
                        }
                        return null;
                    }).get();

                    // savedCount counts players whose save call returned without throwing.
                    dataManager.savePlayerData(data);
                    savedCount++;
                }
            } catch (Exception e) {
                // A failure for one player is logged, and the loop continues with the next player.
                plugin.getLogger().warning("Failed to auto-save data for " + player.getName() + ": " + e.getMessage());
            }
        }

        long duration = System.currentTimeMillis() - startTime;
        this.lastSaveTime = System.currentTimeMillis();
        this.lastSaveCount = savedCount;
        this.lastSaveDuration = duration;

        if (savedCount > 0) {
            plugin.getLogger().info("Auto-saved " + savedCount + " player(s) in " + duration + "ms");
        }
    }

    /**
     * Forces an immediate save of all player data.
     */
    public void forceSave() {
        // Runs once on an async thread, independent of the timer, so it can overlap a scheduled
        // run.
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, this::performSave);
    }

    /**
     * Cancels the auto-save task.
     */
    public void cancel() {
        // Does nothing when no task is scheduled, so start() and restart() can call it
        // unconditionally.
        if (task != null && !task.isCancelled()) {
            task.cancel();
            task = null;

            plugin.getLogger().info("Auto-save task cancelled");
        }
    }

    /**
     * Checks if the auto-save task is running.
     *
     * @return true if running
     */
    public boolean isRunning() {
        return task != null && !task.isCancelled();
    }

    /**
     * Restarts the auto-save task with a new interval.
     *
     * @param intervalSeconds the new interval in seconds
     */
    public void restart(int intervalSeconds) {
        cancel();
        start(intervalSeconds);
    }

    /**
     * Gets the last save time.
     *
     * @return the last save timestamp in milliseconds
     */
    public long getLastSaveTime() {
        return lastSaveTime;
    }

    /**
     * Gets the number of players saved in the last operation.
     *
     * @return the player count
     */
    public int getLastSaveCount() {
        return lastSaveCount;
    }

    /**
     * Gets the duration of the last save operation.
     *
     * @return the duration in milliseconds
     */
    public long getLastSaveDuration() {
        return lastSaveDuration;
    }

    /**
     * Gets the time since the last save.
     *
     * @return milliseconds since last save, or -1 if never saved
     */
    public long getTimeSinceLastSave() {
        if (lastSaveTime == 0) {
            return -1;
        }
        return System.currentTimeMillis() - lastSaveTime;
    }

    /**
     * Gets the formatted time since the last save.
     *
     * @return formatted string
     */
    @NotNull
    public String getFormattedTimeSinceLastSave() {
        long time = getTimeSinceLastSave();
        if (time < 0) {
            return "Never";
        }

        // Each unit is truncated: 119 s shows "1 minutes ago", and 7199 s shows "1 hours ago".
        long seconds = time / 1000;
        if (seconds < 60) {
            return seconds + " seconds ago";
        }

        long minutes = seconds / 60;
        if (minutes < 60) {
            return minutes + " minutes ago";
        }

        long hours = minutes / 60;
        return hours + " hours ago";
    }
}
