package com.fenralix.gui;

import com.fenralix.FenraLix;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tracks at most one open menu per player UUID. The concurrent map lets closeAllGUIs iterate while
 * entries change.
 */
public class GUIManager {

    private final FenraLix plugin;
    private final Map<UUID, GUI> openGuis;

    public GUIManager(@NotNull FenraLix plugin) {
        this.plugin = plugin;
        this.openGuis = new ConcurrentHashMap<>();
    }

    /**
     * Opens a GUI for a player.
     */
    public void openGUI(@NotNull Player player, @NotNull GUI gui) {
        // Close any existing GUI
        closeGUI(player);

        // Create and open the new GUI
        Inventory inventory = gui.createInventory(player);
        // The previous menu's entry was already removed and its onClose run. The new menu is
        // recorded only after its view is open.
        player.openInventory(inventory);

        // Track the open GUI
        openGuis.put(player.getUniqueId(), gui);
    }

    /**
     * Closes the current GUI for a player.
     */
    public void closeGUI(@NotNull Player player) {
        // Removing before onClose means a second call finds nothing, so onClose runs at most once
        // per tracked menu.
        GUI gui = openGuis.remove(player.getUniqueId());
        if (gui != null) {
            gui.onClose(player);
        }
    }

    /**
     * Gets the currently open GUI for a player.
     */
    @Nullable
    public GUI getOpenGUI(@NotNull Player player) {
        return openGuis.get(player.getUniqueId());
    }

    /**
     * Checks if a player has any GUI open.
     */
    public boolean hasGUIOpen(@NotNull Player player) {
        return openGuis.containsKey(player.getUniqueId());
    }

    /**
     * Checks if the inventory belongs to a plugin GUI.
     */
    public boolean isPluginGUI(@NotNull Player player, @NotNull Inventory inventory) {
        GUI gui = openGuis.get(player.getUniqueId());
        if (gui == null) return false;
        // Checks only this player's tracked menu. An inventory from another player's menu returns
        // false.
        return gui.isThisInventory(inventory);
    }

    // GUI opening helpers

    /**
     * Opens the recipe viewer.
     */
    public void openRecipeViewer(@NotNull Player player) {
        // A fresh instance on every call, so each player's page and menu are their own.
        openGUI(player, new RecipeViewerGUI(plugin));
    }

    /**
     * Opens the revive player selection GUI.
     */
    public void openRevivePlayerGUI(@NotNull Player player) {
        // A fresh instance on every call.
        openGUI(player, new RevivePlayerGUI(plugin));
    }

    /**
     * Opens a confirmation dialog.
     */
    public void openConfirmationGUI(@NotNull Player player, @NotNull String title,
                                     @NotNull String description, @NotNull Runnable onConfirm, @NotNull Runnable onCancel) {
        openGUI(player, new ConfirmationGUI(plugin, title, description, onConfirm, onCancel));
    }

    /**
     * Confirm revives using the captured player, UUID and name. Cancel reopens the revive
     * selection list.
     */
    public void openReviveConfirmation(@NotNull Player player, @NotNull java.util.UUID targetUuid, @NotNull String targetName) {
        ConfirmationGUI gui = new ConfirmationGUI(
            plugin,
            "Confirm Revive",
            "Revive " + targetName + "?",
            () -> plugin.getReviveManager().reviveWithCrystal(player, targetUuid, targetName),
            () -> openRevivePlayerGUI(player)
        );
        openGUI(player, gui);
    }

    // Cleanup

    /**
     * Closes all open GUIs.
     */
    public void closeAllGUIs() {
        // Offline players are skipped. onClose is not called for anyone, and the map is emptied
        // afterwards.
        for (UUID uuid : openGuis.keySet()) {
            Player player = plugin.getServer().getPlayer(uuid);
            if (player != null && player.isOnline()) {
                player.closeInventory();
            }
        }
        openGuis.clear();
    }

    /**
     * Handles player quit - removes them from open GUIs tracking.
     */
    public void handlePlayerQuit(@NotNull Player player) {
        // Drops the entry without calling onClose.
        openGuis.remove(player.getUniqueId());
    }

    /**
     * Gets the count of open GUIs.
     */
    public int getOpenGUICount() {
        return openGuis.size();
    }

    @NotNull
    public FenraLix getPlugin() {
        return plugin;
    }
}
