package com.fenralix.tasks;

import com.fenralix.FenraLix;
import com.fenralix.api.events.HeartLoseEvent;
import com.fenralix.config.Settings;
import com.fenralix.managers.HeartManager;
import com.fenralix.utils.Constants;
import com.fenralix.utils.MessageUtils;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.NotNull;

/**
 * Task that removes hearts from players at regular intervals.
 *
 * <h3>Heart Decay System:</h3>
 * <ul>
 *     <li>Hearts are removed at a configured interval</li>
 *     <li>Decay stops once minimum hearts is reached</li>
 *     <li>Can be disabled by configuration</li>
 *     <li>Bypass permission exists</li>
 * </ul>
 */
public class HeartDecayTask {

    private final FenraLix plugin;
    private final HeartManager heartManager;
    private final Settings settings;
    private final MessageUtils messageUtils;

    private BukkitTask task;
    private long lastDecayTime;
    private int lastDecayCount;

    public HeartDecayTask(@NotNull FenraLix plugin, @NotNull HeartManager heartManager,
                          @NotNull Settings settings) {
        this.plugin = plugin;
        this.heartManager = heartManager;
        this.settings = settings;
        this.messageUtils = plugin.getMessageUtils();
    }

    /**
     * Starts the heart decay task.
     */
    public void start() {
        cancel();

        int intervalSeconds = settings.getHeartDecayInterval();
        // At 20 ticks per second, this is also the initial delay, so the first decay comes one
        // full interval after start. The timer runs on the main thread, where the event and player
        // calls below belong.
        long intervalTicks = (long) intervalSeconds * Constants.TICKS_PER_SECOND;

        task = new BukkitRunnable() {
            @Override
            public void run() {
                performDecay();
            }
        }.runTaskTimer(plugin, intervalTicks, intervalTicks);

        plugin.getLogger().info("Heart decay task started (interval: " + intervalSeconds + "s)");
    }

    /**
     * Performs the heart decay operation for all online players.
     */
    private void performDecay() {
        int decayAmount = settings.getHeartDecayAmount();
        int minimumHearts = settings.getHeartDecayMinimum();
        int decayCount = 0;

        for (Player player : Bukkit.getOnlinePlayers()) {
            try {
                if (player.hasPermission("fenralix.bypass.heartloss") ||
                        settings.isWorldDisabled(player.getWorld().getName())) {
                    continue;
                }

                int currentHearts = heartManager.getHearts(player);
                // Players at or below the minimum are skipped, so decay never takes anyone under
                // it.
                if (currentHearts <= minimumHearts) {
                    continue;
                }

                // Removal is capped at the distance to the minimum. For example, 10 hearts with
                // minimum 8 and amount 3 removes 2.
                int heartsToRemove = Math.min(decayAmount, currentHearts - minimumHearts);
                if (heartsToRemove <= 0) {
                    // Also covers a configured amount of zero or less.
                    continue;
                }

                HeartLoseEvent event = new HeartLoseEvent(
                        player,
                        null,
                        HeartLoseEvent.LoseReason.DECAY,
                        currentHearts,
                        heartsToRemove
                );

                Bukkit.getPluginManager().callEvent(event);

                if (event.isCancelled()) {
                    continue;
                }

                // Listeners may change the amount. The result is clamped again, so a larger value
                // cannot go below the minimum.
                int actualDecay = event.getHeartsLost();
                int newHearts = currentHearts - actualDecay;
                newHearts = Math.max(newHearts, minimumHearts);

                // A zero or negative amount from a listener fails this check, so nothing is set,
                // counted or announced.
                if (newHearts < currentHearts) {
                    heartManager.setHearts(player, newHearts);

                    decayCount++;
                    messageUtils.send(player, "hearts.decay",
                            "amount", String.valueOf(currentHearts - newHearts),
                            "total", String.valueOf(newHearts));

                    if (settings.isHeartLoseSoundEnabled()) {
                        player.playSound(player.getLocation(), settings.getHeartLoseSound(), 0.5f, 0.8f);
                    }
                }

            } catch (Exception e) {
                // An error for one player is logged and does not stop the loop.
                plugin.getLogger().warning("Error during heart decay for " + player.getName() + ": " + e.getMessage());
            }
        }

        // Updated on every run, even when nobody lost hearts.
        this.lastDecayTime = System.currentTimeMillis();
        this.lastDecayCount = decayCount;

        if (decayCount > 0) {
            plugin.getLogger().info("Heart decay: Removed hearts from " + decayCount + " player(s)");
        }
    }

    /**
     * Forces an immediate decay for all players.
     */
    public void forceDecay() {
        // Runs on the caller's thread and fires events and changes player state, so it is meant to
        // be called from the main thread. A running timer starts over, so the next decay is one
        // full interval after this one, as getTimeUntilNextDecay reports.
        performDecay();
        if (isRunning()) {
            start();
        }
    }

    /**
     * Cancels the heart decay task.
     */
    public void cancel() {
        if (task != null && !task.isCancelled()) {
            task.cancel();
            task = null;

            plugin.getLogger().info("Heart decay task cancelled");
        }
    }

    /**
     * Checks if the task is running.
     *
     * @return true if running
     */
    public boolean isRunning() {
        return task != null && !task.isCancelled();
    }

    /**
     * Restarts the task.
     */
    public void restart() {
        cancel();
        // Starts again only when decay is enabled; otherwise it stays cancelled.
        if (settings.isHeartDecayEnabled()) {
            start();
        }
    }

    /**
     * Gets the last decay time.
     *
     * @return the last decay timestamp
     */
    public long getLastDecayTime() {
        return lastDecayTime;
    }

    /**
     * Gets the count from the last decay operation.
     *
     * @return the player count
     */
    public int getLastDecayCount() {
        return lastDecayCount;
    }

    /**
     * Gets the time until the next decay.
     *
     * @return seconds until next decay, or -1 if not running or no decay has run yet
     */
    public long getTimeUntilNextDecay() {
        // Returns -1 before the first run, even while the task is scheduled.
        if (!isRunning() || lastDecayTime == 0) {
            return -1;
        }

        long intervalMs = settings.getHeartDecayInterval() * 1000L;
        long elapsed = System.currentTimeMillis() - lastDecayTime;
        long remaining = intervalMs - elapsed;

        // Truncated to whole seconds, and 0 when the next run is overdue.
        return Math.max(0, remaining / 1000);
    }
}
