package com.fenralix.items;

import com.fenralix.FenraLix;

import org.bukkit.NamespacedKey;
import org.jetbrains.annotations.NotNull;

/**
 * Manages all PersistentDataContainer NamespacedKeys used by the plugin.
 * This class provides a single source of truth for all item-related keys.
 * 
 * <p><b>IMPORTANT:</b> This class must be initialized before any keys are used.</p>
 * <p>Call {@link #initialize(FenraLix)} first.</p>
 * 
 * <p><b>Usage:</b></p>
 * <pre>
 * ItemKeys.initialize(plugin);
 * 
 * // In item handling code:
 * PersistentDataContainer pdc = meta.getPersistentDataContainer();
 * String itemType = pdc.get(ItemKeys.getItemTypeKey(), PersistentDataType.STRING);
 * </pre>
 */
public final class ItemKeys {
    
    // Static reference to the plugin instance - must be initialized before use
    private static FenraLix plugin;
    
    // ====================== CORE ITEM TYPE KEYS ======================
    
    /**
     * Key for identifying if an item is a custom item from this plugin.
     * Used to quickly check if an ItemStack belongs to FenraLix.
     * Value type: Boolean
     */
    private static NamespacedKey customItemKey;
    
    /**
     * Key for storing the specific type of custom item.
     * Used to distinguish between Heart, Revive Crystal, and other item types.
     * Value type: String (e.g., "heart", "revive_crystal")
     */
    private static NamespacedKey itemTypeKey;
    
    /**
     * Key for storing the unique UUID of the item instance.
     * Used to track individual items.
     * Value type: String (UUID as string)
     */
    private static NamespacedKey itemUuidKey;
    
    // ====================== HEART-SPECIFIC KEYS ======================
    
    /**
     * Key for storing the heart value an item gives when consumed.
     * Value type: Integer (default 1 for regular hearts)
     */
    private static NamespacedKey heartValueKey;
    
    // ====================== METADATA KEYS ======================
    
    /**
     * Key for storing the UUID of the player who created/crafted the item.
     * Useful for attribution and tracking item origins.
     * Value type: String (UUID as string)
     */
    private static NamespacedKey creatorKey;
    
    /**
     * Key for storing the timestamp when the item was created.
     * Value type: Long (System.currentTimeMillis())
     */
    private static NamespacedKey timestampKey;
    
    // ====================== ADDITIONAL KEYS ======================
    
    /**
     * Key for storing a soulbound status (item cannot be dropped on death).
     */
    private static NamespacedKey soulboundKey;
    
    /**
     * Key for storing tradability status.
     */
    private static NamespacedKey tradableKey;
    
    // ====================== CONSTRUCTOR ======================
    
    // Private constructor to prevent instantiation
    private ItemKeys() {
        // The constructor throws even when reached from inside the class or through reflection, so
        // the class stays purely static.
        throw new UnsupportedOperationException("ItemKeys class cannot be instantiated");
    }
    
    // ====================== INITIALIZATION ======================
    
    /**
     * Initializes all NamespacedKeys with the plugin instance.
     * This MUST be called before any items are created or checked.
     * 
     * @param pluginInstance The main FenraLix plugin instance
     */
    public static void initialize(@NotNull FenraLix pluginInstance) {
        // Store reference to plugin for creating keys
        plugin = pluginInstance;
        
        // Initialize core item keys
        customItemKey = new NamespacedKey(plugin, "custom_item");
        // These key names are stored on items, so renaming one makes existing items unreadable
        // under the new key. The namespace comes from the plugin name, which is why plugin is
        // assigned before any key is built.
        itemTypeKey = new NamespacedKey(plugin, "item_type");
        itemUuidKey = new NamespacedKey(plugin, "item_uuid");
        
        // Initialize heart-specific keys
        heartValueKey = new NamespacedKey(plugin, "heart_value");
        
        // Initialize metadata keys
        creatorKey = new NamespacedKey(plugin, "creator_uuid");
        // Creator and timestamp values are written by ItemManager. This class only names the keys.
        timestampKey = new NamespacedKey(plugin, "created_timestamp");
        
        // Initialize additional keys
        soulboundKey = new NamespacedKey(plugin, "soulbound");
        tradableKey = new NamespacedKey(plugin, "tradable");
    }
    
    /**
     * Checks if the ItemKeys class has been initialized.
     * Useful for validation before trying to use keys.
     * 
     * @return true if initialized, false otherwise
     */
    public static boolean isInitialized() {
        // Only the plugin reference is tested. Calling initialize again rebuilds every key, and
        // because NamespacedKey equality compares namespace and name, the rebuilt keys equal the
        // old ones. ItemManager's constructor makes this call each time a manager is built.
        return plugin != null;
    }
    
    /**
     * Ensures the ItemKeys class is initialized before getting a key.
     * Throws IllegalStateException if not initialized.
     * 
     * @throws IllegalStateException if ItemKeys has not been initialized
     */
    private static void ensureInitialized() {
        if (!isInitialized()) {
            // Fails fast with a clear message, so a key is never handed to a PDC as null before
            // setup.
            throw new IllegalStateException(
                "ItemKeys has not been initialized! Call ItemKeys.initialize(plugin) first."
            );
        }
    }
    
    // ====================== GETTER METHODS ======================
    
    /**
     * Gets the key used to identify if an item is a custom item from this plugin.
     * 
     * @return NamespacedKey for custom item identification
     */
    @NotNull
    public static NamespacedKey getCustomItemKey() {
        // Every getter runs this same check. Once initialize has run, no getter returns null.
        ensureInitialized();
        return customItemKey;
    }
    
    /**
     * Gets the key used to store the specific type of custom item.
     * 
     * @return NamespacedKey for item type identification
     */
    @NotNull
    public static NamespacedKey getItemTypeKey() {
        ensureInitialized();
        return itemTypeKey;
    }
    
    /**
     * Gets the key used to store the unique item UUID.
     * 
     * @return NamespacedKey for item UUID tracking
     */
    @NotNull
    public static NamespacedKey getItemUuidKey() {
        ensureInitialized();
        return itemUuidKey;
    }
    
    /**
     * Gets the key used to store the heart value for hearts.
     * 
     * @return NamespacedKey for heart value
     */
    @NotNull
    public static NamespacedKey getHeartValueKey() {
        ensureInitialized();
        return heartValueKey;
    }
    
    /**
     * Gets the key used to store the creator's UUID.
     * 
     * @return NamespacedKey for creator tracking
     */
    @NotNull
    public static NamespacedKey getCreatorKey() {
        ensureInitialized();
        return creatorKey;
    }
    
    /**
     * Gets the key used to store the creation timestamp.
     * 
     * @return NamespacedKey for timestamp tracking
     */
    @NotNull
    public static NamespacedKey getTimestampKey() {
        ensureInitialized();
        return timestampKey;
    }
    
    /**
     * Gets the key used to store soulbound status.
     * 
     * @return NamespacedKey for soulbound status
     */
    @NotNull
    public static NamespacedKey getSoulboundKey() {
        ensureInitialized();
        return soulboundKey;
    }
    
    /**
     * Gets the key used to store tradability status.
     * 
     * @return NamespacedKey for tradability status
     */
    @NotNull
    public static NamespacedKey getTradableKey() {
        ensureInitialized();
        return tradableKey;
    }
    
    // ====================== UTILITY METHODS ======================
    
    /**
     * Creates a NamespacedKey with a custom name under this plugin's namespace.
     * Use this for one-off keys that don't need to be globally accessible.
     * 
     * @param key The key name (will be prefixed with plugin namespace)
     * @return A new NamespacedKey
     */
    @NotNull
    public static NamespacedKey createKey(@NotNull String key) {
        ensureInitialized();
        // NamespacedKey validates the name and throws IllegalArgumentException for characters
        // other than lower-case letters, digits, '.', '_', '-' and '/'. Each call builds a new
        // object, but equal names give equal keys.
        return new NamespacedKey(plugin, key);
    }
    
    /**
     * Gets the plugin instance associated with these keys.
     * 
     * @return The FenraLix plugin instance
     * @throws IllegalStateException if not initialized
     */
    @NotNull
    public static FenraLix getPlugin() {
        ensureInitialized();
        // Returns the instance most recently passed to initialize.
        return plugin;
    }
}
