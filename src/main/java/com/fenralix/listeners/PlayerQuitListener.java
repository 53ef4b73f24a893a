package com.fenralix.listeners;

import com.fenralix.FenraLix;
import com.fenralix.data.DataManager;
import com.fenralix.data.PlayerData;

import java.util.Optional;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.jetbrains.annotations.NotNull;

/**
 * Handles player disconnection events.
 * 
 * <p>This listener saves player data when they disconnect to ensure
 * no data is lost. It also cleans up any open GUIs.
 */
public class PlayerQuitListener implements Listener {
    
    private final FenraLix plugin;
    private final DataManager dataManager;
    
    /**
     * Creates a new PlayerQuitListener.
     * 
     * @param plugin The plugin instance
     * @param dataManager The data manager
     */
    public PlayerQuitListener(@NotNull FenraLix plugin,
                              @NotNull DataManager dataManager) {
        this.plugin = plugin;
        this.dataManager = dataManager;
    }
    
    /**
     * Handles player quit events.
     * 
     * <p>Saves player data when they leave the server to prevent data loss.
     * 
     * @param event The player quit event
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerQuit(PlayerQuitEvent event) {
        // GUI cleanup runs on the event thread before the save is scheduled.
        Player player = event.getPlayer();
        
        // Clean up any open GUIs
        plugin.getGuiManager().handlePlayerQuit(player);
        
        // The live hearts are read here, on the main thread, while the player is still whole
        int currentHearts = plugin.getHeartManager().getHeartsFromAttribute(player);
        
        // Save player data asynchronously to avoid blocking quit
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            // The task runs after this handler returns; of the Player it reads only the UUID and
            // name.
            savePlayerData(player, currentHearts);
        });
    }
    
    /**
     * Saves player data to the database.
     * 
     * @param player The player whose data to save
     * @param currentHearts The player's hearts read from the attribute at quit
     */
    private void savePlayerData(@NotNull Player player, int currentHearts) {
        // Players with no loaded data are neither saved nor logged.
        Optional<PlayerData> dataOpt = dataManager.getPlayerData(player.getUniqueId());
        
        if (dataOpt.isPresent()) {
            PlayerData data = dataOpt.get();
            
            // Ensure hearts value is up to date
            // A zero or negative attribute reading never overwrites the stored count; equal values
            // are left untouched.
            if (currentHearts > 0 && currentHearts != data.getHearts()) {
                data.setHearts(currentHearts);
            }
            
            // Save to database
            dataManager.savePlayerData(data);
            
            plugin.getLogger().info("Saved data for " + player.getName() + 
                " (" + data.getHearts() + " hearts)");
        }
    }
    
    /**
     * Monitors quit events after normal processing.
     * 
     * <p>Currently does nothing; data is saved by {@link #onPlayerQuit}.
     * 
     * @param event The player quit event
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuitFinal(PlayerQuitEvent event) {
    }
}
