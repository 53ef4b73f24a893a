package com.fenralix.items;

import org.bukkit.Material;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Enum representing the different types of custom items the plugin provides.
 * Each item type has its own base material, default display name, lore, and
 * crafting/usage behaviors.
 */
public enum CustomItemType {
    
    // ====================== HEART ITEM ======================
    
    /**
     * Heart item - right-click to consume and gain heart(s).
     */
    HEART(
        "heart",
        Material.NETHER_STAR,
        "<gradient:#ff6b6b:#ff8e53>❤ Heart</gradient>",
        "<gray>Right-click to consume and gain",
        "<red>+%amount% ❤</red> <gray>heart(s)!",
        true,   // Craftable
        true    // Usable
    ),
    
    // ====================== REVIVE CRYSTAL ITEM ======================
    
    /**
     * Revive crystal item - right-click to revive an eliminated player.
     */
    REVIVE_CRYSTAL(
        "revive_crystal",
        Material.BEACON,
        "<gradient:#00ff87:#60efff>✦ Revive Crystal</gradient>",
        "<gray>Right-click to revive an",
        "<green>eliminated player!</green>",
        true,   // Craftable
        true    // Usable
    ),
    
    // ====================== HEART FRAGMENT ITEM ======================
    
    /**
     * Heart fragment item - combined to create a heart.
     */
    HEART_FRAGMENT(
        "heart_fragment",
        Material.PRISMARINE_SHARD,
        "<gradient:#ff9a9e:#fad0c4>❤ Heart Fragment</gradient>",
        "<gray>A fragment of life essence.",
        "<gray>Combine to create a Heart.",
        true,   // Craftable
        false   // Not directly usable (combine only)
    ),
    
    // ====================== SOUL FRAGMENT ITEM ======================
    
    /**
     * Soul fragment item - combined to create a revive crystal.
     */
    SOUL_FRAGMENT(
        "soul_fragment",
        Material.GHAST_TEAR,
        "<gradient:#a8edea:#fed6e3>✧ Soul Fragment</gradient>",
        "<gray>A fragment of a lost soul.",
        "<gray>Combine to create a Revive Crystal.",
        true,   // Craftable
        false   // Not directly usable (combine only)
    );
    
    // ====================== FIELDS ======================
    
    private final String id;
    /**
     * The material stored here must stay equal to the one ItemManager hard-codes for the same
     * type, because fromMaterial and isCustomItemMaterial use it as a pre-check against real
     * items.
     */
    private final Material baseMaterial;
    private final String displayName;
    private final String loreLine1;
    private final String loreLine2;
    private final boolean craftable;
    private final boolean usable;
    
    /**
     * Constructs a CustomItemType.
     * 
     * @param id The unique identifier for this item type
     * @param baseMaterial The material to base the item off of
     * @param displayName The default display name (MiniMessage format)
     * @param loreLine1 First line of lore
     * @param loreLine2 Second line of lore
     * @param craftable Whether this item can be normally crafted
     * @param usable Whether this item can be directly used/consumed
     */
    CustomItemType(
            @NotNull String id,
            @NotNull Material baseMaterial,
            @NotNull String displayName,
            @NotNull String loreLine1,
            @NotNull String loreLine2,
            boolean craftable,
            boolean usable) {
        this.id = id;
        this.baseMaterial = baseMaterial;
        this.displayName = displayName;
        this.loreLine1 = loreLine1;
        this.loreLine2 = loreLine2;
        this.craftable = craftable;
        this.usable = usable;
    }
    
    // ====================== GETTERS ======================
    
    /**
     * Gets the unique identifier for this item type.
     * Used in PersistentDataContainer to identify custom items.
     * 
     * @return The item type ID (e.g., "heart", "revive_crystal")
     */
    @NotNull
    public String getId() {
        // This string is written into each item's PDC under item_type and read back through
        // fromId. Changing it leaves items that were already issued unrecognised.
        return id;
    }
    
    /**
     * Gets the base material for this item.
     * 
     * @return The Material (e.g., NETHER_STAR for hearts)
     */
    @NotNull
    public Material getBaseMaterial() {
        return baseMaterial;
    }
    
    /**
     * Gets the default display name in MiniMessage format.
     * 
     * @return The display name string
     */
    @NotNull
    public String getDisplayName() {
        return displayName;
    }
    
    /**
     * Gets the first line of lore.
     * 
     * @return The lore line
     */
    @NotNull
    public String getLoreLine1() {
        return loreLine1;
    }
    
    /**
     * Gets the second line of lore.
     * 
     * @return The lore line
     */
    @NotNull
    public String getLoreLine2() {
        return loreLine2;
    }
    
    /**
     * Checks if this item type can be crafted.
     * 
     * @return true if craftable
     */
    public boolean isCraftable() {
        return craftable;
    }
    
    /**
     * Checks if this item type can be directly used.
     * Items that are not usable can only be used as crafting ingredients.
     * 
     * @return true if usable
     */
    public boolean isUsable() {
        return usable;
    }
    
    // ====================== STATIC UTILITY METHODS ======================
    
    /**
     * Gets a CustomItemType by its ID.
     * Used to identify custom items from PersistentDataContainer.
     * 
     * @param id The item type ID to look up
     * @return The matching CustomItemType, or null if not found
     */
    @Nullable
    public static CustomItemType fromId(@Nullable String id) {
        // A null id, such as an item with no type tag, returns null instead of throwing.
        if (id == null) return null;
        
        for (CustomItemType type : values()) {
            // The match ignores case, so "HEART" and "heart" both resolve to HEART.
            if (type.getId().equalsIgnoreCase(id)) {
                return type;
            }
        }
        return null;
    }
    
    /**
     * Gets a CustomItemType by its base material.
     * Useful for identifying potential custom items by checking material first.
     * 
     * @param material The material to look up
     * @return A matching CustomItemType, or null if none match
     */
    @Nullable
    public static CustomItemType fromMaterial(@Nullable Material material) {
        if (material == null) return null;
        
        for (CustomItemType type : values()) {
            // Returns the first constant with a matching material, in declaration order. The four
            // current materials are distinct. A new constant that reuses one of them would never
            // be returned here.
            if (type.getBaseMaterial() == material) {
                return type;
            }
        }
        return null;
    }
    
    /**
     * Checks if a material could potentially be a custom item.
     * This is a pre-check before doing PDC lookups.
     * 
     * @param material The material to check
     * @return true if this material is used by any custom item
     */
    public static boolean isCustomItemMaterial(@Nullable Material material) {
        // A true result only narrows the search. A plain vanilla nether star, beacon, prismarine
        // shard or ghast tear also passes, so the PDC tags must still be checked.
        return fromMaterial(material) != null;
    }
    
    // ====================== FORMATTED LORE HELPERS ======================
    
    /**
     * Gets loreLine2 with placeholders replaced.
     * Currently supports: %amount%
     * 
     * @param amount The amount value for the placeholder
     * @return The formatted lore line
     */
    @NotNull
    public String getFormattedLoreLine2(int amount) {
        // Replaces every occurrence of the placeholder, and a line without it comes back
        // unchanged. For example, HEART with 3 gives "<red>+3 ❤</red> <gray>heart(s)!".
        return loreLine2.replace("%amount%", String.valueOf(amount));
    }
    
    @Override
    public String toString() {
        // Display name and lore are left out of this string.
        return "CustomItemType{" +
                "id='" + id + '\'' +
                ", material=" + baseMaterial +
                ", craftable=" + craftable +
                ", usable=" + usable +
                '}';
    }
}
