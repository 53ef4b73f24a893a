package com.fenralix.listeners;

import com.fenralix.gui.GUI;
import com.fenralix.gui.GUIManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.jetbrains.annotations.NotNull;

/**
 * Routes inventory events of the plugin's menus to the GUI system.
 * 
 * <p>Clicks in a tracked menu go to that menu's handleClick, and closing a tracked menu stops
 * tracking it.
 */
public class GUIListener implements Listener {
    
    private final GUIManager guiManager;
    
    /**
     * Creates a new GUIListener.
     * 
     * @param guiManager The GUI manager
     */
    public GUIListener(@NotNull GUIManager guiManager) {
        this.guiManager = guiManager;
    }
    
    /**
     * Passes clicks to the player's open plugin menu.
     * 
     * <p>The top inventory is checked, so clicks in the player's own inventory below a menu
     * (shift-clicks included) also reach the menu's handler.
     * 
     * @param event The inventory click event
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        
        if (!guiManager.isPluginGUI(player, event.getView().getTopInventory())) {
            return;
        }
        
        GUI gui = guiManager.getOpenGUI(player);
        if (gui != null) {
            gui.handleClick(event);
        }
    }
    
    /**
     * Stops tracking a plugin menu when the player closes it.
     * 
     * @param event The inventory close event
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) {
            return;
        }
        
        // A menu replaced through GUIManager.openGUI is already untracked when its close event
        // fires, so this only matches the menu the player is actually leaving.
        if (guiManager.isPluginGUI(player, event.getInventory())) {
            guiManager.closeGUI(player);
        }
    }
}
