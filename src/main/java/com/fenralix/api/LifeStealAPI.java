package com.fenralix.api;

import com.fenralix.FenraLix;
import com.fenralix.data.DataManager;
import com.fenralix.data.PlayerData;
import com.fenralix.managers.EliminationManager;
import com.fenralix.managers.HeartManager;
import com.fenralix.managers.ReviveManager;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Public API for interacting with FenraLix.
 * <p>
 * This class provides a clean interface for other plugins to interact with
 * the life steal system. Access via {@link FenraLix#getAPI()}
 * </p>
 */
public class LifeStealAPI {

    private final FenraLix plugin;
    private final HeartManager heartManager;
    private final ReviveManager reviveManager;
    private final EliminationManager eliminationManager;
    private final DataManager dataManager;

    /**
     * Internal constructor - use {@link FenraLix#getAPI()} instead.
     */
    public LifeStealAPI(@NotNull FenraLix plugin,
                        @NotNull HeartManager heartManager,
                        @NotNull ReviveManager reviveManager,
                        @NotNull EliminationManager eliminationManager,
                        @NotNull DataManager dataManager) {
        // References are fixed here. Managers replaced later on the plugin are not seen through
        // this object.
        this.plugin = plugin;
        this.heartManager = heartManager;
        this.reviveManager = reviveManager;
        this.eliminationManager = eliminationManager;
        this.dataManager = dataManager;
    }

    // ==================== Heart Management ====================

    /**
     * Get a player's current heart count.
     *
     * @param player The player
     * @return Current heart count
     */
    public int getHearts(@NotNull Player player) {
        // Goes through HeartManager for an online player. The UUID overload reads stored data
        // instead.
        return heartManager.getHearts(player);
    }

    /**
     * Get a player's current heart count by UUID.
     *
     * @param uuid The player's UUID
     * @return The heart count, or -1 if player data not found
     */
    public int getHearts(@NotNull UUID uuid) {
        // -1 marks missing data, so it is never confused with a real count of 0 hearts.
        return dataManager.getPlayerData(uuid)
                .map(PlayerData::getHearts)
                .orElse(-1);
    }

    /**
     * Set a player's heart count.
     *
     * @param player The player
     * @param amount The new heart count
     * @return true if successful
     */
    public boolean setHearts(@NotNull Player player, int amount) {
        // The success result comes straight from HeartManager. This class applies no limits of its
        // own.
        return heartManager.setHearts(player, amount);
    }

    /**
     * Add hearts to a player.
     *
     * @param player The player
     * @param amount Amount to add
     * @return The new heart count
     */
    public int addHearts(@NotNull Player player, int amount) {
        return heartManager.addHearts(player, amount);
    }

    /**
     * Remove hearts from a player.
     *
     * @param player The player
     * @param amount Amount to remove
     * @return The new heart count
     */
    public int removeHearts(@NotNull Player player, int amount) {
        return heartManager.removeHearts(player, amount);
    }

    /**
     * Get the maximum hearts allowed.
     *
     * @return Max hearts
     */
    public int getMaxHearts() {
        // Read through the plugin on every call, so the value follows a config reload.
        return plugin.getSettings().getMaxHearts();
    }

    /**
     * Get the minimum hearts setting.
     *
     * @return Min hearts
     */
    public int getMinHearts() {
        return plugin.getSettings().getMinHearts();
    }

    /**
     * Get the starting heart count for new players.
     *
     * @return Starting hearts
     */
    public int getStartingHearts() {
        return plugin.getSettings().getStartingHearts();
    }

    // ==================== Elimination System ====================

    /**
     * Check if a player is eliminated.
     *
     * @param uuid The player's UUID
     * @return true if eliminated
     */
    public boolean isEliminated(@NotNull UUID uuid) {
        return eliminationManager.isEliminated(uuid);
    }

    /**
     * Check if a player is eliminated.
     *
     * @param player The offline player
     * @return true if eliminated
     */
    public boolean isEliminated(@NotNull OfflinePlayer player) {
        // Goes by UUID, so it also works for players who are not online.
        return isEliminated(player.getUniqueId());
    }

    /**
     * Eliminate a player.
     *
     * @param player The player to eliminate
     * @param reason The elimination reason
     */
    public void eliminatePlayer(@NotNull Player player, @NotNull String reason) {
        eliminationManager.eliminate(player, reason);
    }

    // ==================== Revive System ====================

    /**
     * Revive an eliminated player.
     *
     * @param uuid The player to revive
     * @param reviverUuid The reviver's UUID (may be null)
     * @return CompletableFuture that completes with true if successful
     */
    public CompletableFuture<Boolean> revivePlayer(@NotNull UUID uuid, @Nullable UUID reviverUuid) {
        // Any result or failure comes from ReviveManager's future, unchanged.
        return reviveManager.revive(uuid, reviverUuid);
    }

    /**
     * Revive an eliminated player without a reviver.
     *
     * @param player The player to revive
     * @return CompletableFuture that completes with true if successful
     */
    public CompletableFuture<Boolean> revivePlayer(@NotNull OfflinePlayer player) {
        // A null reviver means no player is credited with the revive.
        return revivePlayer(player.getUniqueId(), null);
    }

    // ==================== Data Access ====================

    /**
     * Get player data asynchronously.
     *
     * @param uuid The player's UUID
     * @return CompletableFuture with optional player data
     */
    public CompletableFuture<Optional<PlayerData>> getPlayerDataAsync(@NotNull UUID uuid) {
        // supplyAsync without an executor runs on ForkJoinPool.commonPool, not the server thread.
        // Callbacks chained on it run off the main thread too, so Bukkit calls made from them must
        // be scheduled back.
        return CompletableFuture.supplyAsync(() -> dataManager.getPlayerData(uuid));
    }

    /**
     * Get player data synchronously.
     *
     * @param uuid The player's UUID
     * @return Optional with player data if found
     */
    public Optional<PlayerData> getPlayerData(@NotNull UUID uuid) {
        return dataManager.getPlayerData(uuid);
    }

    /**
     * Check if player data exists.
     *
     * @param uuid The player's UUID
     * @return true if data exists
     */
    public boolean hasPlayerData(@NotNull UUID uuid) {
        return dataManager.hasPlayerData(uuid);
    }

    // ==================== Statistics ====================

    /**
     * Get a player's total kills.
     *
     * @param uuid The player's UUID
     * @return Kill count
     */
    public int getKills(@NotNull UUID uuid) {
        // Missing data yields 0, unlike getHearts. Use hasPlayerData to tell "no data" apart from
        // "no kills".
        return dataManager.getPlayerData(uuid)
                .map(PlayerData::getKills)
                .orElse(0);
    }

    /**
     * Get a player's total deaths.
     *
     * @param uuid The player's UUID
     * @return Death count
     */
    public int getDeaths(@NotNull UUID uuid) {
        return dataManager.getPlayerData(uuid)
                .map(PlayerData::getDeaths)
                .orElse(0);
    }

    /**
     * Get a player's K/D ratio.
     *
     * @param uuid The player's UUID
     * @return K/D ratio (or kills if deaths = 0)
     */
    public double getKDR(@NotNull UUID uuid) {
        // With 0 deaths the result is the kill count: 5 kills gives 5.0. Casting before dividing
        // keeps fractions: 6 kills and 4 deaths gives 1.5, not 1.
        return dataManager.getPlayerData(uuid)
                .map(data -> data.getDeaths() == 0 ? data.getKills() : (double) data.getKills() / data.getDeaths())
                .orElse(0.0);
    }

    /**
     * Get a player's total hearts stolen.
     *
     * @param uuid The player's UUID
     * @return Hearts stolen count
     */
    public int getHeartsStolen(@NotNull UUID uuid) {
        return dataManager.getPlayerData(uuid)
                .map(PlayerData::getHeartsStolen)
                .orElse(0);
    }

    /**
     * Get a player's total hearts lost.
     *
     * @param uuid The player's UUID
     * @return Hearts lost count
     */
    public int getHeartsLost(@NotNull UUID uuid) {
        return dataManager.getPlayerData(uuid)
                .map(PlayerData::getHeartsLost)
                .orElse(0);
    }

    // ==================== Plugin Info ====================

    /**
     * Get the plugin instance.
     *
     * @return Plugin instance
     */
    @NotNull
    public FenraLix getPlugin() {
        return plugin;
    }

    /**
     * Check if the plugin is enabled.
     *
     * @return true if enabled
     */
    public boolean isEnabled() {
        // Reports Bukkit's enabled state, which can be false when startup failed and the plugin
        // disabled itself.
        return plugin.isEnabled();
    }

    /**
     * Get the plugin version.
     *
     * @return Version string
     */
    @NotNull
    public String getVersion() {
        // Read from the plugin metadata on each call.
        return plugin.getPluginMeta().getVersion();
    }
}
