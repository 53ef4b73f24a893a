package com.fenralix.managers;

import com.fenralix.FenraLix;
import com.fenralix.api.events.PlayerRevivedEvent;
import com.fenralix.config.Settings;
import com.fenralix.data.DataManager;
import com.fenralix.data.PlayerData;
import com.fenralix.items.ItemManager;
import com.fenralix.utils.MessageUtils;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handles reviving eliminated players.
 *
 * <h3>Revive Methods:</h3>
 * <ul>
 *     <li>Revive Crystal - Item that revives an eliminated player</li>
 *     <li>Admin Command</li>
 * </ul>
 */
public class ReviveManager {

    private final FenraLix plugin;
    private final DataManager dataManager;
    private final EliminationManager eliminationManager;
    private final Settings settings;
    private final MessageUtils messageUtils;

    /**
     * Keyed by reviver UUID. The value is System.currentTimeMillis() at their last successful
     * crystal revive. Entries stay until cleanupCooldowns removes them.
     */
    private final Map<UUID, Long> reviveCooldowns;
    /**
     * Maps reviver UUID to target UUID. A reviver holds at most one pending target, and a new put
     * replaces the old one.
     */
    private final Map<UUID, UUID> pendingRevives;
    /**
     * Targets of crystal revives still running; added and removed on the main thread.
     */
    private final Set<UUID> revivesInProgress;

    public ReviveManager(@NotNull FenraLix plugin, @NotNull DataManager dataManager,
                         @NotNull EliminationManager eliminationManager, @NotNull Settings settings) {
        this.plugin = plugin;
        this.dataManager = dataManager;
        this.eliminationManager = eliminationManager;
        this.settings = settings;
        this.messageUtils = plugin.getMessageUtils();
        this.reviveCooldowns = new ConcurrentHashMap<>();
        this.pendingRevives = new ConcurrentHashMap<>();
        this.revivesInProgress = ConcurrentHashMap.newKeySet();
    }

    /**
     * Revives an eliminated player.
     *
     * @param targetUuid the UUID of the player to revive
     * @param reviverUuid the UUID of the reviver (can be null for admin)
     * @return CompletableFuture with success status
     */
    public CompletableFuture<Boolean> revive(@NotNull UUID targetUuid, @Nullable UUID reviverUuid) {
        // The checks and the event run on the calling thread (the main thread), so listeners have
        // run before the verdict is read; only the revive itself runs on the common fork-join pool.
        if (!eliminationManager.isEliminated(targetUuid)) {
            return CompletableFuture.completedFuture(false);
        }

        Optional<PlayerData> dataOpt = dataManager.getPlayerData(targetUuid);
        if (dataOpt.isEmpty()) {
            return CompletableFuture.completedFuture(false);
        }

        PlayerData data = dataOpt.get();

        // The method is always ADMIN_COMMAND here, even when a reviver UUID is given. An
        // offline reviver is passed as null.
        PlayerRevivedEvent event = new PlayerRevivedEvent(
                targetUuid,
                data.getPlayerName(),
                reviverUuid != null ? Bukkit.getPlayer(reviverUuid) : null,
                PlayerRevivedEvent.ReviveMethod.ADMIN_COMMAND,
                settings.getReviveHearts()
        );

        Bukkit.getPluginManager().callEvent(event);

        if (event.isCancelled()) {
            return CompletableFuture.completedFuture(false);
        }

        return CompletableFuture.supplyAsync(() -> performRevive(targetUuid, data, event.getHeartsToSet()));
    }

    /**
     * Revives a player using a Revive Crystal item.
     *
     * @param reviver the player using the crystal
     * @param targetUuid the UUID of the player to revive
     * @param targetName the name of the player to revive
     */
    public void reviveWithCrystal(@NotNull Player reviver, @NotNull UUID targetUuid, @NotNull String targetName) {
        // Cooldown is checked first, so a player on cooldown gets the message before any crystal
        // lookup.
        if (isOnCooldown(reviver)) {
            long remaining = getRemainingCooldown(reviver);
            messageUtils.send(reviver, "revive.cooldown", "time", formatCooldown(remaining));
            return;
        }

        ItemStack crystalStack = reviver.getInventory().getItemInMainHand();
        ItemManager itemManager = plugin.getItemManager();

        // A crystal in the main hand is preferred. Otherwise the first crystal by slot index is
        // used, and crystalStack then refers to that stack.
        if (!itemManager.isReviveCrystal(crystalStack)) {
            boolean hasCrystal = false;
            int crystalSlot = -1;

            for (int i = 0; i < reviver.getInventory().getSize(); i++) {
                ItemStack item = reviver.getInventory().getItem(i);
                if (itemManager.isReviveCrystal(item)) {
                    hasCrystal = true;
                    crystalSlot = i;
                    break;
                }
            }

            if (!hasCrystal) {
                messageUtils.send(reviver, "revive.no-crystal");
                return;
            }

            crystalStack = reviver.getInventory().getItem(crystalSlot);
        }

        // Target checks come after the crystal check. A player without a crystal is told so before
        // learning anything about the target. A target whose crystal revive is still running
        // counts as revived already.
        if (!eliminationManager.isEliminated(targetUuid) || revivesInProgress.contains(targetUuid)) {
            messageUtils.send(reviver, "revive.not-eliminated", "player", targetName);
            return;
        }

        Optional<PlayerData> dataOpt = dataManager.getPlayerData(targetUuid);
        if (dataOpt.isEmpty()) {
            messageUtils.send(reviver, "revive.player-not-found", "player", targetName);
            return;
        }

        PlayerData data = dataOpt.get();

        PlayerRevivedEvent event = new PlayerRevivedEvent(
                targetUuid,
                data.getPlayerName(),
                reviver,
                PlayerRevivedEvent.ReviveMethod.REVIVE_CRYSTAL,
                settings.getReviveHearts()
        );

        // This call is synchronous, so listeners have run and may have changed the hearts before
        // the crystal is consumed. A cancelled event leaves the crystal untouched.
        Bukkit.getPluginManager().callEvent(event);

        if (event.isCancelled()) {
            messageUtils.send(reviver, "revive.cancelled");
            return;
        }

        // The crystal is spent only after the event passes. A failed consume aborts with no
        // revive.
        if (!itemManager.consumeOne(crystalStack)) {
            messageUtils.send(reviver, "revive.failed", "player", targetName);
            return;
        }

        // When the stack reaches zero it is cleared. The main hand is cleared if it still holds a
        // crystal; otherwise the first slot holding a zero-amount item is cleared.
        if (crystalStack.getAmount() <= 0) {
            if (!itemManager.isReviveCrystal(reviver.getInventory().getItemInMainHand())) {
                for (int i = 0; i < reviver.getInventory().getSize(); i++) {
                    ItemStack item = reviver.getInventory().getItem(i);
                    if (item != null && item.getAmount() <= 0) {
                        reviver.getInventory().setItem(i, null);
                        break;
                    }
                }
            } else {
                reviver.getInventory().setItemInMainHand(null);
            }
        }

        // Read on the calling thread so the async task uses the value the listeners settled on.
        int heartsToSet = event.getHeartsToSet();
        revivesInProgress.add(targetUuid);

        // The revive runs off the main thread. Messages, cooldown and sound are scheduled back
        // onto the main thread because they touch the player. The crystal is already spent if
        // performRevive fails.
        CompletableFuture.runAsync(() -> {
            boolean success = performRevive(targetUuid, data, heartsToSet);

            Bukkit.getScheduler().runTask(plugin, () -> {
                revivesInProgress.remove(targetUuid);
                if (success) {
                    // The cooldown starts only after a successful revive, so a failed attempt does
                    // not block the next one.
                    setCooldown(reviver);
                    messageUtils.send(reviver, "revive.success", "player", targetName);

                    if (settings.isBroadcastRevive()) {
                        messageUtils.broadcast("revive.broadcast",
                                "player", targetName,
                                "reviver", reviver.getName());
                    }

                    reviver.playSound(reviver.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.0f);

                    plugin.getLogger().info(reviver.getName() + " revived " + targetName);
                } else {
                    messageUtils.send(reviver, "revive.failed", "player", targetName);
                }
            });
        });
    }

    /**
     * Performs the actual revive operation.
     *
     * @param targetUuid the UUID of the player to revive
     * @param data the PlayerData of the player
     * @param hearts the number of hearts to restore
     * @return true if successful
     */
    private boolean performRevive(@NotNull UUID targetUuid, @NotNull PlayerData data, int hearts) {
        // Clears elimination, stores the hearts and saves. An online target gets the live heart
        // value applied, and leaves spectator mode, on the main thread. Any exception is logged and
        // returned as false, and steps done before it are not rolled back.
        try {
            eliminationManager.uneliminate(targetUuid);

            data.setHearts(hearts);
            data.setEliminated(false);
            dataManager.savePlayerData(data);

            Player onlinePlayer = Bukkit.getPlayer(targetUuid);
            if (onlinePlayer != null) {
                Bukkit.getScheduler().runTask(plugin, () -> {
                    HeartManager heartManager = plugin.getHeartManager();
                    heartManager.setHearts(onlinePlayer, hearts);
                    // A player eliminated into spectator mode plays on in survival
                    if (onlinePlayer.getGameMode() == GameMode.SPECTATOR) {
                        onlinePlayer.setGameMode(GameMode.SURVIVAL);
                    }
                });
            }

            return true;
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to revive player: " + e.getMessage());
            return false;
        }
    }

    /**
     * Checks if a player is on revive cooldown.
     *
     * @param player the player to check
     * @return true if on cooldown
     */
    public boolean isOnCooldown(@NotNull Player player) {
        // The bypass permission skips the time check entirely.
        if (player.hasPermission("fenralix.bypass.cooldown")) {
            return false;
        }

        Long lastRevive = reviveCooldowns.get(player.getUniqueId());
        if (lastRevive == null) {
            return false;
        }

        // The setting is in seconds. For example, 300 becomes 300000 ms, so a revive 120000 ms ago
        // is still on cooldown.
        long cooldownMs = settings.getReviveCooldown() * 1000L;
        return (System.currentTimeMillis() - lastRevive) < cooldownMs;
    }

    /**
     * Gets the remaining cooldown in seconds.
     *
     * @param player the player
     * @return remaining seconds, or 0 if not on cooldown
     */
    public long getRemainingCooldown(@NotNull Player player) {
        Long lastRevive = reviveCooldowns.get(player.getUniqueId());
        if (lastRevive == null) {
            return 0L;
        }

        long cooldownMs = settings.getReviveCooldown() * 1000L;
        long elapsed = System.currentTimeMillis() - lastRevive;
        long remaining = cooldownMs - elapsed;

        // Integer division rounds down: 1999 ms left shows as 1, and under 1000 ms shows 0. This
        // does not check the bypass permission.
        return Math.max(0L, remaining / 1000L);
    }

    /**
     * Sets the revive cooldown for a player.
     *
     * @param player the player
     */
    private void setCooldown(@NotNull Player player) {
        reviveCooldowns.put(player.getUniqueId(), System.currentTimeMillis());
    }

    /**
     * Formats a cooldown time into a string.
     *
     * @param seconds the cooldown in seconds
     * @return formatted string
     */
    private String formatCooldown(long seconds) {
        // For example, 59 gives "59s" and 125 gives "2m 5s".
        if (seconds < 60) {
            return seconds + "s";
        }

        long minutes = seconds / 60;
        long remainingSeconds = seconds % 60;
        return minutes + "m " + remainingSeconds + "s";
    }

    /**
     * Cleans up expired cooldowns.
     */
    public void cleanupCooldowns() {
        long cooldownMs = settings.getReviveCooldown() * 1000L;
        long now = System.currentTimeMillis();

        // Drops entries older than the currently configured cooldown, so changing the setting
        // changes which entries are removed.
        reviveCooldowns.entrySet().removeIf(entry -> (now - entry.getValue()) > cooldownMs);
    }

    /**
     * Sets a pending revive for a player.
     *
     * @param reviverUuid the reviver's UUID
     * @param targetUuid the target's UUID
     */
    public void setPendingRevive(@NotNull UUID reviverUuid, @NotNull UUID targetUuid) {
        pendingRevives.put(reviverUuid, targetUuid);
    }

    @Nullable
    public UUID getPendingRevive(@NotNull UUID reviverUuid) {
        return pendingRevives.get(reviverUuid);
    }

    public void clearPendingRevive(@NotNull UUID reviverUuid) {
        pendingRevives.remove(reviverUuid);
    }
}
