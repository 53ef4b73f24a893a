package com.fenralix.utils;

import java.util.Collection;
import java.util.UUID;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Utility class for player-related operations.
 * Provides safe and convenient methods for common player interactions.
 */
public final class PlayerUtils {

    private PlayerUtils() {
        throw new UnsupportedOperationException("Utility class cannot be instantiated");
    }

    // ==================== PLAYER RETRIEVAL ====================

    /**
     * Gets an online player by name.
     *
     * @param name The player name
     * @return The player, or null if not online
     */
    @Nullable
    public static Player getPlayer(@NotNull String name) {
        return Bukkit.getPlayer(name);
    }

    /**
     * Gets an online player by UUID.
     *
     * @param uuid The player UUID
     * @return The player, or null if not online
     */
    @Nullable
    public static Player getPlayer(@NotNull UUID uuid) {
        return Bukkit.getPlayer(uuid);
    }

    /**
     * Gets an offline player by name.
     *
     * @param name The player name
     * @return The offline player
     */
    @NotNull
    public static OfflinePlayer getOfflinePlayer(@NotNull String name) {
        return Bukkit.getOfflinePlayer(name);
    }

    /**
     * Gets an offline player by UUID.
     *
     * @param uuid The player UUID
     * @return The offline player
     */
    @NotNull
    public static OfflinePlayer getOfflinePlayer(@NotNull UUID uuid) {
        return Bukkit.getOfflinePlayer(uuid);
    }

    /**
     * Checks if a player with the given UUID is currently online.
     *
     * @param uuid The player UUID
     * @return true if the player is online
     */
    public static boolean isOnline(@NotNull UUID uuid) {
        return Bukkit.getPlayer(uuid) != null;
    }

    /**
     * Checks if a player has played on this server before.
     *
     * @param uuid The player UUID
     * @return true if the player has played before
     */
    public static boolean hasPlayedBefore(@NotNull UUID uuid) {
        return Bukkit.getOfflinePlayer(uuid).hasPlayedBefore();
    }

    // ==================== HEALTH UTILITIES ====================

    /**
     * Gets the player's max health attribute value.
     *
     * @param player The player
     * @return The max health
     */
    public static double getMaxHealth(@NotNull Player player) {
        AttributeInstance attribute = player.getAttribute(Attribute.GENERIC_MAX_HEALTH);
        // Returns the value with attribute modifiers applied. A player with no max-health
        // attribute is treated as having the default 20.0.
        return attribute != null ? attribute.getValue() : 20.0;
    }

    /**
     * Sets the player's max health attribute.
     *
     * @param player The player
     * @param maxHealth The new max health
     */
    public static void setMaxHealth(@NotNull Player player, double maxHealth) {
        AttributeInstance attribute = player.getAttribute(Attribute.GENERIC_MAX_HEALTH);
        if (attribute != null) {
            // Sets the base value only; modifiers still apply on top of it.
            attribute.setBaseValue(maxHealth);
            // Ensure current health doesn't exceed new max
            if (player.getHealth() > maxHealth) {
                player.setHealth(maxHealth);
            }
        }
    }

    /**
     * Heals the player to full health.
     *
     * @param player The player
     */
    public static void heal(@NotNull Player player) {
        player.setHealth(getMaxHealth(player));
        // 20 is the full food bar, and 20 saturation matches it, since saturation cannot exceed
        // the food level.
        player.setFoodLevel(20);
        player.setSaturation(20);
    }

    /**
     * Sets the player's health to 0 (kills them).
     *
     * @param player The player
     */
    public static void kill(@NotNull Player player) {
        player.setHealth(0);
    }

    /**
     * Checks if the player is at full health.
     *
     * @param player The player
     * @return true if at max health
     */
    public static boolean isFullHealth(@NotNull Player player) {
        // Uses the max from getMaxHealth, modifiers included.
        return player.getHealth() >= getMaxHealth(player);
    }

    /**
     * Gets the player's health percentage (0.0 - 1.0).
     *
     * @param player The player
     * @return The health percentage
     */
    public static double getHealthPercentage(@NotNull Player player) {
        // For example, 15.0 health out of a 20.0 max gives 0.75.
        return player.getHealth() / getMaxHealth(player);
    }

    // ==================== PLAYER STATE ====================

    /**
     * Checks if a player is in survival or adventure mode.
     *
     * @param player The player
     * @return true if in survival/adventure
     */
    public static boolean isInSurvivalLikeMode(@NotNull Player player) {
        GameMode mode = player.getGameMode();
        return mode == GameMode.SURVIVAL || mode == GameMode.ADVENTURE;
    }

    /**
     * Checks if a player is invulnerable (invulnerable flag, creative or spectator).
     *
     * @param player The player
     * @return true if invulnerable
     */
    public static boolean isInvulnerable(@NotNull Player player) {
        // Creative and spectator count as invulnerable even when the entity flag is off.
        return player.isInvulnerable() || player.getGameMode() == GameMode.CREATIVE
                || player.getGameMode() == GameMode.SPECTATOR;
    }

    // ==================== POTION EFFECTS ====================

    /**
     * Clears all potion effects from a player.
     *
     * @param player The player
     */
    public static void clearPotionEffects(@NotNull Player player) {
        for (PotionEffect effect : player.getActivePotionEffects()) {
            player.removePotionEffect(effect.getType());
        }
    }

    /**
     * Applies a potion effect to a player.
     *
     * @param player The player
     * @param type The effect type
     * @param duration Duration in seconds
     * @param amplifier Effect level (0 = level 1)
     * @param visible Show particles
     */
    public static void givePotionEffect(@NotNull Player player, @NotNull PotionEffectType type,
                                        int duration, int amplifier, boolean visible) {
        // Duration is taken in seconds and turned into ticks: 30 s becomes 600 ticks. Ambient is
        // off and the effect icon is shown.
        player.addPotionEffect(new PotionEffect(type, duration * Constants.TICKS_PER_SECOND, amplifier, false, visible, true));
    }

    /**
     * Checks if a player has a specific potion effect.
     *
     * @param player The player
     * @param type The effect type
     * @return true if the player has the effect
     */
    public static boolean hasPotionEffect(@NotNull Player player, @NotNull PotionEffectType type) {
        return player.hasPotionEffect(type);
    }

    // ==================== LOCATION UTILITIES ====================

    /**
     * Teleports a player to a safe location.
     * Will attempt to find a safe spot near the target location.
     *
     * @param player The player to teleport
     * @param location The target location
     * @return true if teleported successfully
     */
    public static boolean teleportSafely(@NotNull Player player, @NotNull Location location) {
        Location safe = findSafeLocation(location);
        if (safe != null) {
            player.teleport(safe);
            return true;
        }
        return false;
    }

    /**
     * Finds a safe location near the given location.
     *
     * @param location The center location
     * @return A safe location, or null if none found
     */
    @Nullable
    public static Location findSafeLocation(@NotNull Location location) {
        Location safe = location.clone();

        // Check if current location is safe
        if (isSafeLocation(safe)) {
            // The original spot is returned as is, without the half-block offset used for spots
            // found by the search.
            return safe;
        }

        // Search a 7x7 area, up to 10 blocks upward, for safe spots
        for (int y = 0; y <= 10; y++) {
            for (int x = -3; x <= 3; x++) {
                // The first hit wins: the lowest layer is preferred, and within a layer the -3, -3
                // corner is checked first, so the result is not always the nearest spot.
                for (int z = -3; z <= 3; z++) {
                    Location check = location.clone().add(x, y, z);
                    if (isSafeLocation(check)) {
                        // Adds half a block on x and z, which centers the player only when the
                        // given location sits on whole block coordinates.
                        return check.add(0.5, 0, 0.5);
                    }
                }
            }
        }

        // Null means no safe spot was found, and teleportSafely then leaves the player where they
        // are.
        return null;
    }

    /**
     * Checks if a location is safe for a player to stand.
     *
     * @param location The location to check
     * @return true if the location is safe
     */
    public static boolean isSafeLocation(@NotNull Location location) {
        // A location without a world is never safe, so the search returns null for it.
        if (location.getWorld() == null) return false;

        Location feet = location.clone();
        Location head = feet.clone().add(0, 1, 0);
        Location below = feet.clone().subtract(0, 1, 0);

        // Check if we have space and solid ground
        return feet.getBlock().isPassable()
                && head.getBlock().isPassable()
                && !below.getBlock().isPassable()
                && !below.getBlock().isLiquid();
    }

    // ==================== PLAYER FINDING ====================

    /**
     * Gets all online players in a specific world.
     *
     * @param worldName The world name
     * @return Collection of players in that world
     */
    @NotNull
    public static Collection<Player> getPlayersInWorld(@NotNull String worldName) {
        // Collects into a new list, so the result does not change as players join or leave.
        return Bukkit.getOnlinePlayers().stream()
                .filter(p -> p.getWorld().getName().equals(worldName))
                .collect(Collectors.toList());
    }

    /**
     * Gets all online players with a specific permission.
     *
     * @param permission The permission node
     * @return Collection of players with the permission
     */
    @NotNull
    public static Collection<Player> getPlayersWithPermission(@NotNull String permission) {
        return Bukkit.getOnlinePlayers().stream()
                .filter(p -> p.hasPermission(permission))
                .collect(Collectors.toList());
    }

    /**
     * Gets all online players within a radius of a location.
     *
     * @param center The center location
     * @param radius The radius
     * @return Collection of players within the radius
     */
    @NotNull
    public static Collection<Player> getPlayersNearby(@NotNull Location center, double radius) {
        // Squared distances skip the square root: radius 5 is compared with 25.
        double radiusSquared = radius * radius;
        return Bukkit.getOnlinePlayers().stream()
                .filter(p -> p.getWorld().equals(center.getWorld()))
                .filter(p -> p.getLocation().distanceSquared(center) <= radiusSquared)
                .collect(Collectors.toList());
    }

    // ==================== MISC UTILITIES ====================

    /**
     * Gets the online player count.
     *
     * @return The number of online players
     */
    public static int getOnlineCount() {
        return Bukkit.getOnlinePlayers().size();
    }

    /**
     * Checks if the server is empty (no online players).
     *
     * @return true if no players are online
     */
    public static boolean isServerEmpty() {
        return Bukkit.getOnlinePlayers().isEmpty();
    }

    /**
     * Sends a message to all players within a radius of a location.
     *
     * @param center The center location
     * @param radius The radius
     * @param message The message component to send
     */
    public static void messageNearby(@NotNull Location center, double radius, @NotNull Component message) {
        for (Player player : getPlayersNearby(center, radius)) {
            player.sendMessage(message);
        }
    }
}
