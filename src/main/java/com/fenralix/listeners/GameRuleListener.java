package com.fenralix.listeners;

import com.fenralix.FenraLix;
import com.fenralix.config.Settings;

import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityPlaceEvent;
import org.bukkit.event.entity.EntityResurrectEvent;
import org.jetbrains.annotations.NotNull;

/**
 * Enforces the configurable game rules.
 * 
 * <p>Depending on the settings, this listener blocks Totems of Undying for players, the
 * placement of End Crystals, and End Crystal damage to players. Each rule is inactive while its
 * setting is false.
 */
public class GameRuleListener implements Listener {
    
    private final FenraLix plugin;
    private final Settings settings;
    
    /**
     * Creates a new GameRuleListener.
     * 
     * @param plugin The plugin instance
     * @param settings The settings instance
     */
    public GameRuleListener(@NotNull FenraLix plugin,
                            @NotNull Settings settings) {
        this.plugin = plugin;
        this.settings = settings;
    }
    
    /**
     * Blocks totem resurrection of players when totems are disabled.
     * 
     * @param event The entity resurrect event
     */
    // ignoreCancelled matters here: Bukkit fires this event already cancelled when the entity
    // holds no totem, and those deaths must not get the message.
    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onEntityResurrect(EntityResurrectEvent event) {
        if (!settings.isDisableTotems()) {
            return;
        }
        
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        
        event.setCancelled(true);
        plugin.getMessageUtils().send(player, "game-rules.totem-disabled");
    }
    
    /**
     * Blocks End Crystal placement when it is disabled.
     * 
     * @param event The entity place event
     */
    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onEntityPlace(EntityPlaceEvent event) {
        if (!settings.isDisableEndCrystals()) {
            return;
        }
        
        if (!(event.getEntity() instanceof EnderCrystal)) {
            return;
        }
        
        event.setCancelled(true);
        
        // The placer is null when no player placed the crystal
        Player player = event.getPlayer();
        if (player != null) {
            plugin.getMessageUtils().send(player, "game-rules.crystal-disabled");
        }
    }
    
    /**
     * Blocks End Crystal damage to players when it is disabled.
     * 
     * @param event The entity damage by entity event
     */
    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        if (!settings.isDisableEndCrystalDamage()) {
            return;
        }
        
        if (event.getDamager() instanceof EnderCrystal && event.getEntity() instanceof Player) {
            event.setCancelled(true);
        }
    }
}
