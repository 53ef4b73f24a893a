package com.fenralix.listeners;

import com.fenralix.FenraLix;
import com.fenralix.config.Settings;
import com.fenralix.data.DataManager;
import com.fenralix.managers.EliminationManager;
import com.fenralix.managers.HeartManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.jetbrains.annotations.NotNull;

/**
 * Handles player join events.
 * 
 * <p>Eliminated players get their elimination action applied again. Everyone else has their
 * stored hearts applied, or a new record with starting hearts created on their first join.
 */
public class PlayerJoinListener implements Listener {
    
    private final FenraLix plugin;
    private final DataManager dataManager;
    private final HeartManager heartManager;
    private final EliminationManager eliminationManager;
    private final Settings settings;
    
    /**
     * Creates a new PlayerJoinListener.
     * 
     * @param plugin The plugin instance
     * @param dataManager The data manager
     * @param heartManager The heart manager
     * @param eliminationManager The elimination manager
     * @param settings The settings instance
     */
    public PlayerJoinListener(@NotNull FenraLix plugin,
                              @NotNull DataManager dataManager,
                              @NotNull HeartManager heartManager,
                              @NotNull EliminationManager eliminationManager,
                              @NotNull Settings settings) {
        this.plugin = plugin;
        this.dataManager = dataManager;
        this.heartManager = heartManager;
        this.eliminationManager = eliminationManager;
        this.settings = settings;
    }
    
    /**
     * Handles player join events.
     * 
     * <p>An eliminated player is handed to the elimination manager and gets no join message.
     * Other players have their hearts synced with the database and receive a welcome message on
     * their first join, or a welcome-back message otherwise.
     * 
     * @param event The player join event
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        
        // Eliminated players: spectator or kick again, depending on the elimination action
        if (eliminationManager.isEliminated(player)) {
            eliminationManager.handleEliminatedJoin(player);
            return;
        }
        
        // Checked before the sync, because syncWithDatabase creates the record for a new player
        boolean firstJoin = !dataManager.hasPlayerData(player.getUniqueId());
        
        // Apply stored hearts, or create the record with starting hearts
        heartManager.syncWithDatabase(player);
        
        int hearts = heartManager.getHearts(player);
        
        // Send join message
        plugin.getMessageUtils().send(player, firstJoin ? "join.welcome" : "join.returning",
            "hearts", String.valueOf(hearts));
    }
}
