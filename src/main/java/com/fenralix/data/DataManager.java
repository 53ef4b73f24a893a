package com.fenralix.data;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

/**
 * Interface for data storage operations.
 * 
 * <p>
 * Provides methods for CRUD operations on player data,
 * supporting both SQLite and MySQL backends.
 * 
 */
public interface DataManager {

    /**
     * Initializes the data manager and creates necessary tables.
     */
    void initialize();

    /**
     * Closes the data manager and releases resources.
     */
    void close();

    /**
     * Checks if the data manager is connected and ready.
     * 
     * @return true if ready, false otherwise
     */
    boolean isConnected();

    // ─────────────────────────────────────────────────────────────────────
    // PLAYER DATA OPERATIONS
    // ─────────────────────────────────────────────────────────────────────

    /**
     * Loads player data from the database.
     * 
     * @param uuid The player's UUID
     * @return Optional containing PlayerData if found
     */
    Optional<PlayerData> getPlayerData(@NotNull UUID uuid);

    /**
     * Loads player data by player name.
     * 
     * @param playerName The player's name
     * @return Optional containing PlayerData if found
     */
    Optional<PlayerData> getPlayerDataByName(@NotNull String playerName);

    /**
     * Loads player data asynchronously.
     * 
     * @param uuid The player's UUID
     * @return CompletableFuture containing Optional PlayerData
     */
    CompletableFuture<Optional<PlayerData>> getPlayerDataAsync(@NotNull UUID uuid);

    /**
     * Saves player data to the database.
     * 
     * @param playerData The player data to save
     */
    void savePlayerData(@NotNull PlayerData playerData);

    /**
     * Saves player data asynchronously.
     * 
     * @param playerData The player data to save
     * @return CompletableFuture that completes when save is done
     */
    CompletableFuture<Void> savePlayerDataAsync(@NotNull PlayerData playerData);

    /**
     * Checks if a player exists in the database.
     * 
     * @param uuid The player's UUID
     * @return true if player exists
     */
    boolean hasPlayerData(@NotNull UUID uuid);

    /**
     * Deletes player data from the database.
     * 
     * @param uuid The player's UUID
     */
    void deletePlayerData(@NotNull UUID uuid);

    /**
     * Creates new player data and saves it.
     * 
     * @param uuid         The player's UUID
     * @param playerName   The player's name
     * @param startingHearts The starting heart count
     * @return The created PlayerData
     */
    PlayerData createPlayerData(@NotNull UUID uuid, @NotNull String playerName, int startingHearts);

    // ─────────────────────────────────────────────────────────────────────
    // ELIMINATION OPERATIONS
    // ─────────────────────────────────────────────────────────────────────

    /**
     * Checks if a player is eliminated.
     * 
     * @param uuid The player's UUID
     * @return true if eliminated
     */
    boolean isEliminated(@NotNull UUID uuid);

    /**
     * Sets a player's elimination status.
     * 
     * @param uuid       The player's UUID
     * @param eliminated The elimination status
     */
    void setEliminated(@NotNull UUID uuid, boolean eliminated);

    /**
     * Gets all eliminated player UUIDs.
     * 
     * @return List of eliminated player UUIDs
     */
    List<UUID> getEliminatedPlayers();

    /**
     * Gets all eliminated player names.
     * 
     * @return List of eliminated player names
     */
    List<String> getEliminatedPlayerNames();

    // ─────────────────────────────────────────────────────────────────────
    // STAT UPDATE OPERATIONS
    // ─────────────────────────────────────────────────────────────────────

    /**
     * Updates a player's kill count.
     * 
     * @param uuid  The player's UUID
     * @param kills New kill count
     */
    void updateKills(@NotNull UUID uuid, int kills);

    /**
     * Updates a player's death count.
     * 
     * @param uuid   The player's UUID
     * @param deaths New death count
     */
    void updateDeaths(@NotNull UUID uuid, int deaths);

    /**
     * Updates a player's hearts stolen count.
     * 
     * @param uuid         The player's UUID
     * @param heartsStolen New hearts stolen count
     */
    void updateHeartsStolen(@NotNull UUID uuid, int heartsStolen);

    /**
     * Updates a player's hearts lost count.
     * 
     * @param uuid       The player's UUID
     * @param heartsLost New hearts lost count
     */
    void updateHeartsLost(@NotNull UUID uuid, int heartsLost);

    /**
     * Updates a player's hearts.
     * 
     * @param uuid        The player's UUID
     * @param newAmount   New heart value
     */
    void updateHearts(@NotNull UUID uuid, int newAmount);

    /**
     * Gets a player's current heart count.
     * 
     * @param uuid The player's UUID
     * @return The heart count
     */
    int getHearts(@NotNull UUID uuid);

    // ─────────────────────────────────────────────────────────────────────
    // LEADERBOARD QUERIES
    // ─────────────────────────────────────────────────────────────────────

    /**
     * Gets the top killers.
     * 
     * @param limit Maximum number to return
     * @return List of PlayerData sorted by kills
     */
    List<PlayerData> getTopKillers(int limit);

    /**
     * Gets the top players by hearts.
     * 
     * @param limit Maximum number to return
     * @return List of PlayerData sorted by hearts
     */
    List<PlayerData> getTopHearts(int limit);

    /**
     * Gets player names matching a prefix.
     * 
     * @param prefix The prefix to match
     * @return List of matching names
     */
    List<String> getPlayerNamesByPrefix(@NotNull String prefix);

    // ─────────────────────────────────────────────────────────────────────
    // UTILITY OPERATIONS
    // ─────────────────────────────────────────────────────────────────────

    /**
     * Saves all cached player data.
     */
    void saveAll();

    /**
     * Gets the total number of players in the database.
     * 
     * @return Player count
     */
    int getPlayerCount();

    /**
     * Gets the number of eliminated players.
     * 
     * @return Eliminated count
     */
    int getEliminatedCount();
}
