package com.fenralix.managers;

import com.fenralix.FenraLix;
import com.fenralix.config.Settings;
import com.fenralix.data.DataManager;
import com.fenralix.data.PlayerData;
import com.fenralix.utils.Constants;

import io.papermc.paper.registry.RegistryAccess;
import io.papermc.paper.registry.RegistryKey;
import io.papermc.paper.registry.TypedKey;

import java.util.UUID;

import net.kyori.adventure.key.Key;

import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Manages player heart (max health) operations.
 * Handles getting, setting, and modifying player max health.
 */
public class HeartManager {

    private final FenraLix plugin;
    private final DataManager dataManager;
    private final Settings settings;

    // Cached attribute reference
    private static Attribute maxHealthAttribute;
    private static boolean attributeInitialized = false;

    /**
     * The constructor triggers the attribute lookup, but the result is cached in static fields, so
     * only the first instance (or the first after resetAttributeCache) actually searches the
     * registry.
     */
    public HeartManager(@NotNull FenraLix plugin, @NotNull DataManager dataManager, @NotNull Settings settings) {
        this.plugin = plugin;
        this.dataManager = dataManager;
        this.settings = settings;
        initializeMaxHealthAttribute();
    }

    /**
     * Initialize the max health attribute using Paper's registry API.
     */
    @SuppressWarnings("unchecked")
    private void initializeMaxHealthAttribute() {
        // The flag is set before the lookup is attempted, so a failed lookup is not retried on
        // later calls. getMaxHealthAttribute's retry returns here immediately until
        // resetAttributeCache clears the flag.
        if (attributeInitialized) return;
        attributeInitialized = true;

        try {
            // Try to get the max_health attribute from Paper's registry
            Registry<Attribute> registry = RegistryAccess.registryAccess().getRegistry(RegistryKey.ATTRIBUTE);

            // Try different key formats for different MC versions
            String[] possibleKeys = {
                "generic.max_health",
                "max_health"
            };

            // Each candidate is tried on its own, so a key the running registry rejects only skips
            // that candidate.
            for (String keyName : possibleKeys) {
                try {
                    Key key = Key.key("minecraft", keyName);
                    TypedKey<Attribute> typedKey = TypedKey.create(RegistryKey.ATTRIBUTE, key);
                    Attribute attr = registry.get(typedKey);
                    if (attr != null) {
                        maxHealthAttribute = attr;
                        plugin.getLogger().info("Found max health attribute: " + keyName);
                        return;
                    }
                } catch (Exception ignored) {
                    // Try next key
                }
            }

            // Fallback: iterate through registry to find it
            for (Attribute attr : registry) {
                // The search takes the first attribute, in registry order, whose key contains both
                // "max" and "health".
                try {
                    NamespacedKey attrKey = registry.getKeyOrThrow(attr);
                    String keyValue = attrKey.value().toLowerCase();
                    if (keyValue.contains("max") && keyValue.contains("health")) {
                        maxHealthAttribute = attr;
                        plugin.getLogger().info("Found max health attribute via search: " + keyValue);
                        return;
                    }
                } catch (Exception ignored) {
                    // Try next attribute
                }
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Error initializing max health attribute: " + e.getMessage());
        }

        // A null here leaves every heart operation on its fallback path: getHearts returns
        // starting hearts, setHearts returns false, and healToFull does nothing.
        if (maxHealthAttribute == null) {
            plugin.getLogger().severe("Could not find max health attribute! Heart management may not work correctly.");
        }
    }

    /**
     * Get a player's AttributeInstance for max health.
     */
    @Nullable
    private AttributeInstance getMaxHealthAttribute(@NotNull Player player) {
        if (maxHealthAttribute == null) {
            initializeMaxHealthAttribute();
        }

        if (maxHealthAttribute == null) {
            return null;
        }

        // The result can still be null if the player has no instance of this attribute.
        return player.getAttribute(maxHealthAttribute);
    }

    /**
     * Get a player's current heart count.
     * Always reads from the actual Minecraft attribute for accuracy.
     *
     * @param player The player
     * @return The player's max heart count (in hearts, not health points)
     */
    public int getHearts(@NotNull Player player) {
        // This reads the base value, so modifiers from items or effects never change the heart
        // count.
        AttributeInstance attribute = getMaxHealthAttribute(player);

        if (attribute == null) {
            // Fallback to starting hearts if we can't get the attribute
            return settings.getStartingHearts();
        }

        // Always read from the actual attribute for accuracy
        // Note: Health is stored as 2 points per heart
        return (int) (attribute.getBaseValue() / Constants.HEALTH_PER_HEART);
    }

    /**
     * Get a player's hearts directly from the Bukkit attribute.
     * Use for verification purposes.
     *
     * @param player The player
     * @return The player's max heart count from the attribute (in hearts, not health points)
     */
    public int getHeartsFromAttribute(@NotNull Player player) {
        // Unlike getHearts, this returns -1 on a missing attribute or any exception, with no
        // fallback to starting hearts.
        try {
            AttributeInstance attribute = getMaxHealthAttribute(player);
            if (attribute == null) {
                return -1;
            }
            // Note: Health is stored as 2 points per heart
            return (int) (attribute.getBaseValue() / Constants.HEALTH_PER_HEART);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Get a player's heart count from database.
     * Use for verification purposes.
     *
     * @param uuid The player's UUID
     * @return The player's max heart count from the database, or -1 if not found
     */
    public int getHearts(@NotNull UUID uuid) {
        return dataManager.getPlayerData(uuid)
                .map(PlayerData::getHearts)
                .orElse(-1);
    }

    /**
     * Set a player's heart count.
     *
     * @param player The player
     * @param hearts The new heart count (1 heart = 2 health points)
     * @return true if set successfully
     */
    public boolean setHearts(@NotNull Player player, int hearts) {
        // Check permission for max hearts bypass
        int maxHearts = player.hasPermission("fenralix.bypass.max") ? 1024 : settings.getMaxHearts();
        // The bypass cap of 1024 replaces the configured max. The lower bound of 1 applies to
        // everyone. For example, with a max of 20, a request of 30 sets 20 and a request of 0 sets
        // 1.
        int minHearts = 1;  // Minimum is always 1 heart

        // Clamp to min/max
        hearts = Math.max(minHearts, Math.min(hearts, maxHearts));

        // Get and set the max health attribute
        AttributeInstance attribute = getMaxHealthAttribute(player);

        if (attribute == null) {
            plugin.getLogger().warning("Could not get max_health attribute for " + player.getName());
            return false;
        }

        // Note: Health is stored as 2 points per heart
        double newMaxHealth = hearts * Constants.HEALTH_PER_HEART;
        // Only the base value changes. Modifiers stay in place.
        attribute.setBaseValue(newMaxHealth);

        // If current health exceeds new max, reduce it (compare health points)
        if (player.getHealth() > newMaxHealth) {
            player.setHealth(newMaxHealth);
        }

        // Sync to database
        updateDatabase(player.getUniqueId(), hearts);

        return true;
    }

    /**
     * Add hearts to a player.
     * Respects bypass permission for players with it.
     *
     * @param player The player
     * @param amount The amount of hearts to add
     * @return The new heart count
     */
    public int addHearts(@NotNull Player player, int amount) {
        // setHearts clamps again, including the lower bound of 1.
        int currentHearts = getHearts(player);
        int newHearts = currentHearts + amount;

        int maxHearts = player.hasPermission("fenralix.bypass.max") ? 1024 : settings.getMaxHearts();
        newHearts = Math.min(newHearts, maxHearts);

        setHearts(player, newHearts);
        return newHearts;
    }

    /**
     * Remove hearts from a player (e.g., death penalty).
     *
     * @param player The player
     * @param amount The amount of hearts to remove
     * @return The new heart count, or -1 if player should be eliminated
     */
    public int removeHearts(@NotNull Player player, int amount) {
        int currentHearts = getHearts(player);
        int newHearts = currentHearts - amount;

        // Check for elimination
        // If minHearts is 1, then reaching 1 heart means elimination
        if (newHearts <= settings.getMinHearts()) {
            // Player should be eliminated
            return -1;
        }

        setHearts(player, newHearts);
        return newHearts;
    }

    /**
     * Update the database with new heart count.
     */
    private void updateDatabase(@NotNull UUID uuid, int hearts) {
        // The write runs on an async scheduler thread, so the database can briefly lag behind the
        // attribute.
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            dataManager.updateHearts(uuid, hearts);
        });
    }

    /**
     * Reset a player's hearts to the starting value.
     *
     * @param player The player
     */
    public void resetHearts(@NotNull Player player) {
        setHearts(player, settings.getStartingHearts());
    }

    /**
     * Sync a player's hearts from database.
     * Used when a player joins.
     *
     * @param player The player
     */
    public void syncWithDatabase(@NotNull Player player) {
        dataManager.getPlayerData(player.getUniqueId()).ifPresentOrElse(
                data -> {
                    // Apply the stored heart count to the player
                    int dbHearts = data.getHearts();
                    // A stored value above the player's cap is clamped by setHearts, and the
                    // clamped value is written back.
                    int currentHearts = getHearts(player);

                    // Only set if different
                    if (dbHearts != currentHearts) {
                        setHearts(player, dbHearts);
                    }
                },
                () -> {
                    // Player doesn't exist in database, create their record
                    dataManager.createPlayerData(
                            player.getUniqueId(),
                            player.getName(),
                            settings.getStartingHearts()
                    );
                    // setHearts also queues a database write after the record is created.
                    setHearts(player, settings.getStartingHearts());
                }
        );
    }

    /**
     * Check if a player is at max hearts.
     * Respects bypass permission for players with it.
     *
     * @param player The player
     * @return true if at max hearts
     */
    public boolean isAtMaxHearts(@NotNull Player player) {
        int maxHearts = player.hasPermission("fenralix.bypass.max") ? 1024 : settings.getMaxHearts();
        return getHearts(player) >= maxHearts;
    }

    /**
     * Check if a player is at minimum hearts (about to be eliminated).
     *
     * @param player The player
     * @return true if at minimum hearts
     */
    public boolean isAtMinHearts(@NotNull Player player) {
        // The +1 matches removeHearts: a player with min+1 hearts is eliminated by losing one
        // more.
        return getHearts(player) <= settings.getMinHearts() + 1;
    }

    /**
     * Get the max hearts for a specific player.
     * Returns the configured max or bypasses to absurd level if player has bypass permission.
     *
     * @param player The player
     * @return The effective max hearts for this player
     */
    public int getMaxHeartsFor(@NotNull Player player) {
        if (player.hasPermission("fenralix.bypass.max")) {
            return 1024;  // Absurd level for bypass permission (effectively very high)
        }
        return settings.getMaxHearts();
    }

    /**
     * Heal the player to full health.
     *
     * @param player The player
     */
    public void healToFull(@NotNull Player player) {
        AttributeInstance attribute = getMaxHealthAttribute(player);
        if (attribute != null) {
            // The value with modifiers applied is the real maximum that setHealth allows.
            player.setHealth(attribute.getValue());
        }
    }

    /**
     * Get the max health attribute type.
     * Useful for other classes that need to access health attributes.
     */
    @Nullable
    public static Attribute getMaxHealthAttributeType() {
        return maxHealthAttribute;
    }

    /**
     * Reset the attribute cache (used for plugin reload).
     */
    public static void resetAttributeCache() {
        // The next attribute lookup searches the registry again.
        maxHealthAttribute = null;
        attributeInitialized = false;
    }
}
