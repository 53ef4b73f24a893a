package com.fenralix.hooks;

import com.fenralix.FenraLix;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * WorldGuard hook for region-based features.
 *
 * <p>This is a stub implementation that provides basic
 * WorldGuard detection.</p>
 */
public class WorldGuardHook {

    private final FenraLix plugin;
    /**
     * Stays false until registerFlags() runs and finds the WorldGuard class.
     */
    private boolean enabled = false;

    /**
     * Creates a new WorldGuard hook.
     *
     * @param plugin the main plugin instance
     */
    public WorldGuardHook(@NotNull FenraLix plugin) {
        this.plugin = plugin;
    }

    /**
     * Detects whether the WorldGuard API is present and enables the hook if so.
     */
    public void registerFlags() {
        try {
            // Check if WorldGuard is present
            Class.forName("com.sk89q.worldguard.WorldGuard");
            enabled = true;
            plugin.getLogger().info("WorldGuard detected - region protection enabled");
        } catch (ClassNotFoundException e) {
            enabled = false;
            plugin.getLogger().info("WorldGuard not found - region protection disabled");
        }
    }

    /**
     * Checks if a location allows LifeSteal.
     *
     * <p>Stub implementation - always returns true.</p>
     *
     * @param location the location to check
     * @return true if allowed
     */
    public boolean isLifestealAllowed(@NotNull Location location) {
        // When the hook is disabled, every location allows LifeSteal.
        if (!enabled) {
            return true;
        }

        // Stub - would check WorldGuard flags
        return true;
    }

    /**
     * Checks if a player can perform LifeSteal at their current location.
     *
     * @param player the player
     * @return true if allowed
     */
    public boolean isLifestealAllowed(@NotNull Player player) {
        return isLifestealAllowed(player.getLocation());
    }

    /**
     * Checks if LifeSteal is allowed at both the killer's and the victim's locations.
     *
     * @param killer the killing player
     * @param victim the victim player
     * @return true if allowed at both locations
     */
    public boolean isLifestealAllowed(@NotNull Player killer, @NotNull Player victim) {
        // && short-circuits, so the victim's location is checked only if the killer's passes.
        return isLifestealAllowed(killer.getLocation()) && isLifestealAllowed(victim.getLocation());
    }

    /**
     * Checks if PvP is allowed at a location.
     *
     * <p>Stub implementation.</p>
     *
     * @param location the location to check
     * @return true if PvP is allowed
     */
    public boolean isPvPAllowed(@NotNull Location location) {
        // When the hook is disabled, every location allows PvP.
        if (!enabled) {
            return true;
        }

        // Stub - would check WorldGuard pvp flag
        return true;
    }

    /**
     * Checks if PvP is allowed at a player's current location.
     *
     * @param player the player
     * @return true if PvP is allowed
     */
    public boolean isPvPAllowed(@NotNull Player player) {
        return isPvPAllowed(player.getLocation());
    }

    /**
     * Checks if two players can fight at their current locations.
     *
     * @param attacker the attacking player
     * @param victim the victim player
     * @return true if PvP between them is allowed
     */
    public boolean isPvPAllowed(@NotNull Player attacker, @NotNull Player victim) {
        // Both locations must pass. The victim's location is checked only if the attacker's
        // passes.
        return isPvPAllowed(attacker.getLocation()) && isPvPAllowed(victim.getLocation());
    }

    /**
     * Checks if a player can build at a location.
     *
     * <p>Stub implementation.</p>
     *
     * @param player the player
     * @param location the location
     * @return true if building is allowed
     */
    public boolean canBuild(@NotNull Player player, @NotNull Location location) {
        if (!enabled) {
            return true;
        }

        // Stub - would check WorldGuard region permissions
        return true;
    }

    /**
     * Checks if a location is in any WorldGuard region.
     *
     * <p>Stub implementation.</p>
     *
     * @param location the location
     * @return true if in any region
     */
    public boolean isInRegion(@NotNull Location location) {
        // When the hook is disabled, a location is reported as inside no region.
        if (!enabled) {
            return false;
        }

        // Stub - would check WorldGuard region containment
        return false;
    }

    /**
     * Checks if a player is in a specific region.
     *
     * <p>Stub implementation.</p>
     *
     * @param player the player
     * @param regionName the region name
     * @return true if in the region
     */
    public boolean isInRegion(@NotNull Player player, @NotNull String regionName) {
        if (!enabled) {
            return false;
        }

        // Stub - would check WorldGuard region membership
        return false;
    }

    /**
     * Checks if flags are registered.
     *
     * @return true if flags are registered
     */
    public boolean areFlagsRegistered() {
        // Mirrors enabled; no flag objects are held by this class.
        return enabled;
    }

    /**
     * Checks if WorldGuard hook is enabled.
     *
     * @return true if enabled
     */
    public boolean isEnabled() {
        return enabled;
    }
}
