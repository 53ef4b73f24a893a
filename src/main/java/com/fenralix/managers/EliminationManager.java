package com.fenralix.managers;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.fenralix.FenraLix;
import com.fenralix.config.Settings;
import com.fenralix.data.DataManager;
import com.fenralix.data.PlayerData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.OfflinePlayer;
import org.bukkit.ban.ProfileBanList;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Manages player elimination functionality.
 * 
 * <p>This manager handles eliminating players based on configuration,
 * including player bans, kicks and spectator mode. It uses an in-memory cache
 * combined with the database for efficient lookups.
 * 
 * <p>Elimination actions can be configured via {@code elimination.action}:
 * <ul>
 *   <li>{@code ban} - Ban the player (default behavior)</li>
 *   <li>{@code spectator} - Set player to spectator mode (stays on server)</li>
 *   <li>{@code kick} - Kick the player without banning</li>
 * </ul>
 */
public class EliminationManager {

    /**
     * Elimination action types that can be configured.
     */
    public enum EliminationAction {
        /** Ban the player from the server */
        BAN,
        /** Set the player to spectator mode */
        SPECTATOR,
        /** Kick the player without banning */
        KICK
    }
    
    private final FenraLix plugin;
    private final DataManager dataManager;
    private final Settings settings;
    
    /** Cache of eliminated player UUIDs for fast lookup */
    private final Set<UUID> eliminatedCache;
    
    /**
     * Creates a new EliminationManager.
     * 
     * @param plugin The plugin instance
     * @param dataManager The data manager
     * @param settings The settings instance
     */
    public EliminationManager(@NotNull FenraLix plugin,
                              @NotNull DataManager dataManager,
                              @NotNull Settings settings) {
        this.plugin = plugin;
        this.dataManager = dataManager;
        this.settings = settings;
        // A concurrent key set allows reads and writes from several threads without external
        // locking.
        this.eliminatedCache = ConcurrentHashMap.newKeySet();
        
        // Load eliminated players into cache
        loadEliminatedCache();
    }
    
    /**
     * Loads all eliminated players into the in-memory cache.
     */
    private void loadEliminatedCache() {
        // The cache is filled only here and in refreshCache; later entries come from eliminate,
        // forceBan and isEliminated.
        List<UUID> eliminated = dataManager.getEliminatedPlayers();
        eliminatedCache.addAll(eliminated);
        plugin.getLogger().info("Loaded " + eliminatedCache.size() + " eliminated players into cache");
    }
    
    /**
     * Eliminates a player based on the configured elimination action.
     * 
     * <p>The elimination action can be one of:
     * <ul>
     *   <li>{@code ban} - Ban the player from the server</li>
     *   <li>{@code spectator} - Set player to spectator mode</li>
     *   <li>{@code kick} - Kick the player</li>
     * </ul>
     * 
     * @param player The player to eliminate
     * @param reason The ban/elimination reason
     */
    public void eliminate(@NotNull Player player, @NotNull String reason) {
        UUID uuid = player.getUniqueId();
        String name = player.getName();
        
        // Add to cache
        eliminatedCache.add(uuid);
        
        // Mark in database
        dataManager.setEliminated(uuid, true);
        
        // Get elimination action
        EliminationAction action = parseAction(settings.getEliminationAction());
        
        // Parse reason
        Component reasonComponent = plugin.parse(reason);
        
        switch (action) {
            case BAN -> {
                // Ban the player using Bukkit's ban system
                executeBan(player, name, reason, reasonComponent);
            }
            case SPECTATOR -> {
                // Set to spectator mode and stay on server
                executeSpectator(player, reasonComponent);
            }
            case KICK -> {
                // Just kick without banning
                executeKick(player, reasonComponent);
            }
        }
        
        plugin.getLogger().info("Eliminated player: " + name + " (Action: " + action + ")");
    }
    
    /**
     * Executes a ban action on the player.
     * 
     * <p>This method bans the player by name and then tries a profile ban as well.
     * The plugin also tracks eliminated players in its own database.
     * 
     * @param player The player to ban
     * @param name The player's name
     * @param reason The ban reason
     * @param reasonComponent The parsed reason component
     */
    private void executeBan(@NotNull Player player, @NotNull String name, 
                            @NotNull String reason, @NotNull Component reasonComponent) {
        // Ban by name - the primary identifier
        // The plugin tracks UUIDs internally via the database
        Bukkit.getBanList(BanList.Type.NAME).addBan(name, reason, (Date) null, "FenraLix");
        
        // Try profile ban as additional measure
        try {
            // The name ban is added before this, so a failing profile ban still leaves the name
            // ban in place. A null date gives a ban with no expiry. The kick comes last, after
            // both ban entries are in place.
            ProfileBanList profileBanList = Bukkit.getBanList(BanList.Type.PROFILE);
            profileBanList.addBan(player.getPlayerProfile(), reason, (Date) null, "FenraLix");
        } catch (Exception e) {
            // Profile ban failed, but name ban should still work
            plugin.getLogger().warning("Could not ban by profile, using name ban only: " + e.getMessage());
        }
        
        // Kick the player
        player.kick(reasonComponent);
    }
    
    /**
     * Executes a spectator action on the player.
     * The player stays on the server but in spectator mode.
     * 
     * @param player The player to set to spectator
     * @param reasonComponent The parsed reason component
     */
    private void executeSpectator(@NotNull Player player, @NotNull Component reasonComponent) {
        // Set to spectator mode
        player.setGameMode(GameMode.SPECTATOR);
        
        // Send elimination message
        player.sendMessage(reasonComponent);
        
        // Teleport to spawn to prevent being stuck
        if (player.getWorld().getSpawnLocation() != null) {
            // The spawn location is only used when it is non-null.
            player.teleport(player.getWorld().getSpawnLocation());
        }
    }
    
    /**
     * Executes a kick action on the player.
     * 
     * @param player The player to kick
     * @param reasonComponent The parsed reason component
     */
    private void executeKick(@NotNull Player player, @NotNull Component reasonComponent) {
        player.kick(reasonComponent);
    }
    
    /**
     * Parses the elimination action from config.
     * 
     * @param action The action string from config
     * @return The EliminationAction enum value
     */
    private EliminationAction parseAction(@NotNull String action) {
        // Matching ignores case; "spec" is an alias, and any unrecognised or empty value falls
        // back to BAN.
        return switch (action.toLowerCase()) {
            case "spectator", "spec" -> EliminationAction.SPECTATOR;
            case "kick" -> EliminationAction.KICK;
            case "ban" -> EliminationAction.BAN;
            default -> EliminationAction.BAN; // Default to ban
        };
    }
    
    /**
     * Removes a player from the eliminated list.
     * 
     * <p>This allows the player to rejoin the server.
     * If the player was banned, this will also remove their ban.
     * 
     * @param uuid The player's UUID
     */
    public void uneliminate(@NotNull UUID uuid) {
        // Remove from cache
        eliminatedCache.remove(uuid);
        
        // Update database
        dataManager.setEliminated(uuid, false);
        
        // Get player name for unban
        Optional<PlayerData> dataOpt = dataManager.getPlayerData(uuid);
        // Without stored data the name is unknown, so the name pardon is skipped and only the
        // profile pardon is tried.
        String name = dataOpt.map(PlayerData::getPlayerName).orElse(null);
        
        // Remove from Bukkit ban list by name
        if (name != null) {
            Bukkit.getBanList(BanList.Type.NAME).pardon(name);
        }
        
        // Also try profile unban
        try {
            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
            ProfileBanList profileBanList = Bukkit.getBanList(BanList.Type.PROFILE);
            PlayerProfile profile = offlinePlayer.getPlayerProfile();
            if (profile != null && profileBanList.isBanned(profile)) {
                profileBanList.pardon(profile);
            }
        } catch (Exception e) {
            // Profile unban failed
            plugin.getLogger().fine("Could not pardon by profile: " + e.getMessage());
        }
        
        // Cache and database are already cleared at this point even if both pardons failed.
        plugin.getLogger().info("Uneliminated player: " + (name != null ? name : uuid));
    }
    
    /**
     * Checks if a player is eliminated.
     * 
     * @param uuid The player's UUID
     * @return True if the player is eliminated
     */
    public boolean isEliminated(@NotNull UUID uuid) {
        // Check cache first (faster)
        if (eliminatedCache.contains(uuid)) {
            // Only positives are cached, so a player who is not eliminated costs a database query
            // on every call.
            return true;
        }
        
        // Double-check database (handles cache desync)
        boolean eliminated = dataManager.isEliminated(uuid);
        if (eliminated) {
            // Add to cache for future lookups
            eliminatedCache.add(uuid);
        }
        return eliminated;
    }
    
    /**
     * Checks if a player is eliminated.
     * 
     * @param player The player
     * @return True if the player is eliminated
     */
    public boolean isEliminated(@NotNull Player player) {
        return isEliminated(player.getUniqueId());
    }
    
    /**
     * Gets all eliminated player UUIDs.
     * 
     * @return A list of eliminated player UUIDs
     */
    @NotNull
    public List<UUID> getEliminatedPlayers() {
        // A copy: callers can modify the list without touching the cache.
        return new ArrayList<>(eliminatedCache);
    }
    
    /**
     * Gets all eliminated player names.
     * 
     * @return A list of eliminated player names
     */
    @NotNull
    public List<String> getEliminatedPlayerNames() {
        // Read from the database, so this can list players the cache does not hold, for example
        // after clearFromCache.
        return dataManager.getEliminatedPlayerNames();
    }
    
    /**
     * Gets the count of eliminated players.
     * 
     * @return The number of eliminated players
     */
    public int getEliminatedCount() {
        // Counts cache entries only; database-only eliminations appear after a lookup or refresh.
        return eliminatedCache.size();
    }
    
    /**
     * Clears a player from the elimination cache.
     * 
     * @param uuid The player's UUID
     */
    public void clearFromCache(@NotNull UUID uuid) {
        // Only the cache entry is dropped; the database flag stays, so the next isEliminated()
        // call adds the player back.
        eliminatedCache.remove(uuid);
    }
    
    /**
     * Refreshes the elimination cache from the database.
     */
    public void refreshCache() {
        eliminatedCache.clear();
        // Between the clear and the reload, isEliminated() still answers from the database.
        loadEliminatedCache();
    }
    
    /**
     * Handles an eliminated player joining.
     * Based on the configured elimination action, this will either
     * set them to spectator or kick them.
     * 
     * @param player The player who joined
     */
    public void handleEliminatedJoin(@NotNull Player player) {
        // Check if eliminated
        if (!isEliminated(player.getUniqueId())) {
            return;
        }
        
        // The action is read at join time, so changing the setting also changes how earlier
        // eliminations are treated. The BAN action does nothing here.
        EliminationAction action = parseAction(settings.getEliminationAction());
        
        if (action == EliminationAction.SPECTATOR) {
            // Set to spectator mode
            player.setGameMode(GameMode.SPECTATOR);
            
            // Send message
            Component message = plugin.parse(settings.getEliminationMessage());
            player.sendMessage(message);
        } else if (action == EliminationAction.KICK) {
            // Kick with elimination message
            Component message = plugin.parse(settings.getEliminationMessage());
            player.kick(message);
        }
        // BAN action: nothing to do here, the ban list handles it
    }
    
    /**
     * Uneliminates all eliminated players.
     * 
     * <p>This removes elimination status and bans for all eliminated players.
     * 
     * @return The number of players uneliminated
     */
    public int uneliminateAll() {
        // Iterates a copy because uneliminate() removes entries from the cache; only cached
        // players are covered.
        List<UUID> toUneliminate = new ArrayList<>(eliminatedCache);
        
        for (UUID uuid : toUneliminate) {
            uneliminate(uuid);
        }
        
        return toUneliminate.size();
    }
    
    /**
     * Eliminates a player without needing a custom reason.
     * Uses the default elimination message from config.
     * 
     * @param player The player to eliminate
     */
    public void eliminate(@NotNull Player player) {
        eliminate(player, settings.getEliminationMessage());
    }
    
    /**
     * Checks if a player is in the Bukkit ban list, by name or by profile.
     * This can detect bans applied before the plugin tracked them.
     * 
     * @param uuid The player's UUID
     * @return True if the player is banned in Bukkit's ban list
     */
    public boolean isBanned(@NotNull UUID uuid) {
        // Any exception during the check is swallowed and reported as not banned.
        try {
            // Use OfflinePlayer to get the player's name
            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
            
            // Check by name in ban list
            if (offlinePlayer.getName() != null && 
                Bukkit.getBanList(BanList.Type.NAME).isBanned(offlinePlayer.getName())) {
                return true;
            }
            
            // Check by profile
            ProfileBanList profileBanList = Bukkit.getBanList(BanList.Type.PROFILE);
            PlayerProfile profile = offlinePlayer.getPlayerProfile();
            if (profile != null && profileBanList.isBanned(profile)) {
                return true;
            }
        } catch (Exception e) {
            // Ban check failed
        }
        return false;
    }
    
    /**
     * Forces a ban on a player and marks them as eliminated.
     * This is useful if the player was somehow not banned but is marked as eliminated.
     * 
     * @param uuid The player's UUID
     * @param reason The ban reason
     * @return True if the ban was successful
     */
    public boolean forceBan(@NotNull UUID uuid, @NotNull String reason) {
        try {
            // Get offline player to get their name
            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
            String name = offlinePlayer.getName();
            
            // Ensure they're in the cache and DB as eliminated
            eliminatedCache.add(uuid);
            // The player is marked eliminated even when no name is known and no ban entry can be
            // added.
            dataManager.setEliminated(uuid, true);
            
            // Ban by name
            if (name != null) {
                Bukkit.getBanList(BanList.Type.NAME).addBan(name, reason, (Date) null, "FenraLix");
            }
            
            // Try profile ban as additional measure
            try {
                ProfileBanList profileBanList = Bukkit.getBanList(BanList.Type.PROFILE);
                PlayerProfile profile = offlinePlayer.getPlayerProfile();
                if (profile != null) {
                    profileBanList.addBan(profile, reason, (Date) null, "FenraLix");
                }
            } catch (Exception profileException) {
                // Profile ban failed, but name ban should still work
            }
            
            // Kick if online
            Player onlinePlayer = Bukkit.getPlayer(uuid);
            if (onlinePlayer != null) {
                onlinePlayer.kick(plugin.parse(reason));
            }
            
            // True means no exception escaped; a failing profile ban is ignored and does not
            // change the result.
            return true;
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to force ban player: " + e.getMessage());
            return false;
        }
    }
}
