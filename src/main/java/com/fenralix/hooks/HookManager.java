package com.fenralix.hooks;

import com.fenralix.FenraLix;
import com.fenralix.data.DataManager;
import com.fenralix.managers.HeartManager;

import org.bukkit.Bukkit;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Manages all plugin hooks and integrations.
 *
 * <p>Coordinates the registration and lifecycle of hooks
 * with external plugins like PlaceholderAPI and WorldGuard.</p>
 */
public class HookManager {

    private final FenraLix plugin;
    private final HeartManager heartManager;
    private final DataManager dataManager;

    private PlaceholderAPIHook placeholderAPIHook;
    private WorldGuardHook worldGuardHook;

    /**
     * Set true only after a hook is fully set up. Cleared again by unhookAll().
     */
    private boolean placeholderAPIEnabled = false;
    private boolean worldGuardEnabled = false;

    /**
     * Creates a new hook manager.
     *
     * @param plugin the main plugin instance
     * @param heartManager the heart manager
     * @param dataManager the data manager
     */
    public HookManager(@NotNull FenraLix plugin, @NotNull HeartManager heartManager,
                       @NotNull DataManager dataManager) {
        this.plugin = plugin;
        this.heartManager = heartManager;
        this.dataManager = dataManager;
    }

    /**
     * Hooks into all external plugins.
     */
    public void hookAll() {
        // Hook into PlaceholderAPI
        if (plugin.getSettings().isPlaceholderAPIEnabled()) {
            hookPlaceholderAPI();
        }

        // Hook into WorldGuard
        if (plugin.getSettings().isWorldGuardEnabled()) {
            hookWorldGuard();
        }

        // Logged once, after both hook attempts have finished.
        logHookStatus();
    }

    /**
     * Attempts to hook into PlaceholderAPI.
     */
    private void hookPlaceholderAPI() {
        if (!isPluginEnabled("PlaceholderAPI")) {
            plugin.getLogger().info("PlaceholderAPI not found, skipping hook");
            return;
        }

        // NoClassDefFoundError is an Error, not an Exception, so it needs its own catch. It arises
        // when the hook class links against API classes that cannot be loaded.
        try {
            placeholderAPIHook = new PlaceholderAPIHook(plugin, heartManager, dataManager);
            if (placeholderAPIHook.register()) {
                placeholderAPIEnabled = true;
                plugin.getLogger().info("Hooked into PlaceholderAPI!");
            } else {
                plugin.getLogger().warning("Failed to register PlaceholderAPI expansion!");
            }
        } catch (NoClassDefFoundError e) {
            plugin.getLogger().info("PlaceholderAPI classes not available, skipping hook");
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to hook into PlaceholderAPI: " + e.getMessage());
        }
    }

    /**
     * Attempts to hook into WorldGuard.
     */
    private void hookWorldGuard() {
        if (!isPluginEnabled("WorldGuard")) {
            plugin.getLogger().info("WorldGuard not found, skipping hook");
            return;
        }

        try {
            // registerFlags() handles a missing WorldGuard class itself, so reaching the next line
            // marks the hook enabled whatever it detected.
            worldGuardHook = new WorldGuardHook(plugin);
            worldGuardHook.registerFlags();
            worldGuardEnabled = true;
            plugin.getLogger().info("Hooked into WorldGuard!");
        } catch (NoClassDefFoundError e) {
            plugin.getLogger().info("WorldGuard classes not available, skipping hook");
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to hook into WorldGuard: " + e.getMessage());
        }
    }

    /**
     * Unregisters all hooks.
     */
    public void unhookAll() {
        // Only PlaceholderAPI has anything to unregister. WorldGuard just has its flag cleared.
        // The hook objects are kept, so the getters still return them.
        if (placeholderAPIHook != null && placeholderAPIEnabled) {
            try {
                placeholderAPIHook.unregister();
                plugin.getLogger().info("Unhooked from PlaceholderAPI");
            } catch (Exception e) {
                plugin.getLogger().warning("Error unhooking PlaceholderAPI: " + e.getMessage());
            }
        }

        placeholderAPIEnabled = false;
        worldGuardEnabled = false;
    }

    /**
     * Logs the status of all hooks.
     */
    private void logHookStatus() {
        plugin.getLogger().info("External Plugin Hooks:");
        plugin.getLogger().info("  - PlaceholderAPI: " + (placeholderAPIEnabled ? "Enabled" : "Disabled"));
        plugin.getLogger().info("  - WorldGuard: " + (worldGuardEnabled ? "Enabled" : "Disabled"));
    }

    /**
     * Checks if a plugin is enabled.
     *
     * @param pluginName the plugin name
     * @return true if enabled
     */
    private boolean isPluginEnabled(@NotNull String pluginName) {
        return Bukkit.getPluginManager().isPluginEnabled(pluginName);
    }

    /**
     * Checks if PlaceholderAPI is hooked.
     *
     * @return true if hooked
     */
    public boolean isPlaceholderAPIEnabled() {
        return placeholderAPIEnabled;
    }

    /**
     * Checks if WorldGuard is hooked.
     *
     * @return true if hooked
     */
    public boolean isWorldGuardEnabled() {
        return worldGuardEnabled;
    }

    /**
     * Gets the PlaceholderAPI hook.
     *
     * @return the hook, or null
     */
    @Nullable
    public PlaceholderAPIHook getPlaceholderAPIHook() {
        return placeholderAPIHook;
    }

    /**
     * Gets the WorldGuard hook.
     *
     * @return the hook, or null
     */
    @Nullable
    public WorldGuardHook getWorldGuardHook() {
        return worldGuardHook;
    }
}
