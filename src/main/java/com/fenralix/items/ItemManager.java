package com.fenralix.items;

import com.fenralix.FenraLix;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Central manager for item creation and validation.
 * Creates all custom items with proper PersistentDataContainer tags.
 * 
 * <p>This class creates items with the standard glint effect (UNBREAKING 1),
 * display names and lore from {@link CustomItemType}, and unique UUIDs.</p>
 * 
 * <p>Example usage:
 * <pre>
 * ItemManager manager = plugin.getItemManager();
 * 
 * // Create a heart
 * ItemStack heart = manager.createHeartItem(1, null);
 * 
 * // Check if item is a custom item
 * if (manager.isCustomItem(itemStack)) { ... }
 * 
 * // Get the type of custom item
 * CustomItemType type = manager.getItemType(itemStack);
 * </pre>
 * </p>
 */
public class ItemManager {
    
    private final FenraLix plugin;
    
    /**
     * Constructs a new ItemManager.
     * 
     * @param plugin The plugin instance
     */
    public ItemManager(@NotNull FenraLix plugin) {
        // Building a manager also initializes ItemKeys, so item methods work without a separate
        // setup call. A second manager reinitializes the shared static keys.
        this.plugin = plugin;
        
        // Ensure ItemKeys is initialized
        ItemKeys.initialize(plugin);
    }
    
    // ====================== ITEM CREATION METHODS ======================
    
    /**
     * Creates a custom item of the specified type.
     * 
     * @param type The type of custom item to create
     * @param amount The stack amount
     * @param creatorUuid The player who created this item (null for system)
     * @return The created ItemStack
     */
    @NotNull
    public ItemStack createItem(
            @NotNull CustomItemType type, 
            int amount, 
            @Nullable UUID creatorUuid) {
        
        // A switch expression over the enum must be exhaustive, so a new CustomItemType constant
        // will not compile until a case is added here. The amount goes straight into the
        // ItemStack.
        return switch (type) {
            case HEART -> createHeartItem(amount, creatorUuid);
            case REVIVE_CRYSTAL -> createReviveCrystalItem(amount, creatorUuid);
            case HEART_FRAGMENT -> createHeartFragmentItem(amount, creatorUuid);
            case SOUL_FRAGMENT -> createSoulFragmentItem(amount, creatorUuid);
        };
    }
    
    /**
     * Creates a Heart item.
     * 
     * <p>This is a Nether Star with:
     * - Glint effect on
     * - Display name from {@link CustomItemType#HEART}
     * - Custom lore (+1 ❤)
     * - Unique UUID
     * - PDC tag: item_type = "heart"</p>
     * 
     * @param amount The stack amount
     * @param creatorUuid The player who created this item (null for system)
     * @return The created ItemStack
     */
    @NotNull
    public ItemStack createHeartItem(int amount, @Nullable UUID creatorUuid) {
        // The material is fixed here rather than read from the enum. Keep it equal to HEART's base
        // material so that material pre-checks still match.
        ItemStack item = new ItemStack(Material.NETHER_STAR, amount);
        ItemMeta meta = item.getItemMeta();
        
        // If there is no meta, the stack is returned with no tags and will not count as a custom
        // item.
        if (meta != null) {
            // Set display name
            meta.displayName(plugin.parse(CustomItemType.HEART.getDisplayName()));
            
            // Set lore
            List<Component> lore = new ArrayList<>();
            lore.add(Component.empty());
            lore.add(plugin.parse(CustomItemType.HEART.getLoreLine1()));
            // The lore shows 1 to match the heart value stored below. Change both together, or the
            // lore will disagree with what getHeartValue returns.
            lore.add(plugin.parse(CustomItemType.HEART.getFormattedLoreLine2(1)));
            lore.add(Component.empty());
            lore.add(plugin.parse("<dark_gray>Right-click to use</dark_gray>"));
            meta.lore(lore);
            
            // Add glint effect
            addGlint(meta);
            
            // Add PDC tags
            PersistentDataContainer pdc = meta.getPersistentDataContainer();
            pdc.set(ItemKeys.getCustomItemKey(), PersistentDataType.BOOLEAN, true);
            pdc.set(ItemKeys.getItemTypeKey(), PersistentDataType.STRING, CustomItemType.HEART.getId());
            // Each call gets a fresh random UUID and timestamp, so two stacks created separately
            // carry different data and will not merge in an inventory. Items within one stack
            // share a single UUID.
            pdc.set(ItemKeys.getItemUuidKey(), PersistentDataType.STRING, UUID.randomUUID().toString());
            // getHeartValue falls back to 1 only when this tag is missing.
            pdc.set(ItemKeys.getHeartValueKey(), PersistentDataType.INTEGER, 1);
            pdc.set(ItemKeys.getTimestampKey(), PersistentDataType.LONG, System.currentTimeMillis());
            
            // Optional: Store creator
            if (creatorUuid != null) {
                pdc.set(ItemKeys.getCreatorKey(), PersistentDataType.STRING, creatorUuid.toString());
            }
            
            // getItemMeta returns a copy, so none of the changes above reach the item until the
            // meta is set back here.
            item.setItemMeta(meta);
        }
        
        return item;
    }
    
    /**
     * Creates a Revive Crystal item used to revive an eliminated player.
     * 
     * <p>This is a Beacon with:
     * - Glint effect on (UNBREAKING 1)
     * - Display name from {@link CustomItemType#REVIVE_CRYSTAL}
     * - PDC tag: item_type = "revive_crystal"</p>
     * 
     * @param amount The stack amount (usually 1)
     * @param creatorUuid The player who created this item (null for system)
     * @return The created ItemStack
     */
    @NotNull
    public ItemStack createReviveCrystalItem(int amount, @Nullable UUID creatorUuid) {
        ItemStack item = new ItemStack(Material.BEACON, amount);
        ItemMeta meta = item.getItemMeta();
        
        if (meta != null) {
            // Set display name
            meta.displayName(plugin.parse(CustomItemType.REVIVE_CRYSTAL.getDisplayName()));
            
            // Set lore
            List<Component> lore = new ArrayList<>();
            lore.add(Component.empty());
            lore.add(plugin.parse(CustomItemType.REVIVE_CRYSTAL.getLoreLine1()));
            lore.add(plugin.parse(CustomItemType.REVIVE_CRYSTAL.getLoreLine2()));
            lore.add(Component.empty());
            lore.add(plugin.parse("<dark_gray>Right-click to use</dark_gray>"));
            meta.lore(lore);
            
            // Add glint effect
            addGlint(meta);
            
            // Add PDC tags
            PersistentDataContainer pdc = meta.getPersistentDataContainer();
            pdc.set(ItemKeys.getCustomItemKey(), PersistentDataType.BOOLEAN, true);
            pdc.set(ItemKeys.getItemTypeKey(), PersistentDataType.STRING, CustomItemType.REVIVE_CRYSTAL.getId());
            pdc.set(ItemKeys.getItemUuidKey(), PersistentDataType.STRING, UUID.randomUUID().toString());
            // Revive crystals carry no heart value, so getHeartValue returns 0 for them because of
            // the type check.
            pdc.set(ItemKeys.getTimestampKey(), PersistentDataType.LONG, System.currentTimeMillis());
            
            if (creatorUuid != null) {
                pdc.set(ItemKeys.getCreatorKey(), PersistentDataType.STRING, creatorUuid.toString());
            }
            
            item.setItemMeta(meta);
        }
        
        return item;
    }
    
    /**
     * Creates a Heart Fragment item.
     * 
     * @param amount The stack amount
     * @param creatorUuid The player who created this item (not stored on fragments)
     * @return The created ItemStack
     */
    @NotNull
    public ItemStack createHeartFragmentItem(int amount, @Nullable UUID creatorUuid) {
        // Fragments receive the same tags as hearts except heart value and creator. creatorUuid is
        // never written.
        ItemStack item = new ItemStack(Material.PRISMARINE_SHARD, amount);
        ItemMeta meta = item.getItemMeta();
        
        if (meta != null) {
            meta.displayName(plugin.parse(CustomItemType.HEART_FRAGMENT.getDisplayName()));
            
            List<Component> lore = new ArrayList<>();
            lore.add(Component.empty());
            lore.add(plugin.parse(CustomItemType.HEART_FRAGMENT.getLoreLine1()));
            lore.add(plugin.parse(CustomItemType.HEART_FRAGMENT.getLoreLine2()));
            meta.lore(lore);
            
            addGlint(meta);
            
            PersistentDataContainer pdc = meta.getPersistentDataContainer();
            pdc.set(ItemKeys.getCustomItemKey(), PersistentDataType.BOOLEAN, true);
            pdc.set(ItemKeys.getItemTypeKey(), PersistentDataType.STRING, CustomItemType.HEART_FRAGMENT.getId());
            pdc.set(ItemKeys.getItemUuidKey(), PersistentDataType.STRING, UUID.randomUUID().toString());
            pdc.set(ItemKeys.getTimestampKey(), PersistentDataType.LONG, System.currentTimeMillis());
            
            item.setItemMeta(meta);
        }
        
        return item;
    }
    
    /**
     * Creates a Soul Fragment item.
     * 
     * @param amount The stack amount
     * @param creatorUuid The player who created this item (not stored on fragments)
     * @return The created ItemStack
     */
    @NotNull
    public ItemStack createSoulFragmentItem(int amount, @Nullable UUID creatorUuid) {
        ItemStack item = new ItemStack(Material.GHAST_TEAR, amount);
        ItemMeta meta = item.getItemMeta();
        
        if (meta != null) {
            meta.displayName(plugin.parse(CustomItemType.SOUL_FRAGMENT.getDisplayName()));
            
            List<Component> lore = new ArrayList<>();
            lore.add(Component.empty());
            lore.add(plugin.parse(CustomItemType.SOUL_FRAGMENT.getLoreLine1()));
            lore.add(plugin.parse(CustomItemType.SOUL_FRAGMENT.getLoreLine2()));
            meta.lore(lore);
            
            addGlint(meta);
            
            PersistentDataContainer pdc = meta.getPersistentDataContainer();
            pdc.set(ItemKeys.getCustomItemKey(), PersistentDataType.BOOLEAN, true);
            pdc.set(ItemKeys.getItemTypeKey(), PersistentDataType.STRING, CustomItemType.SOUL_FRAGMENT.getId());
            pdc.set(ItemKeys.getItemUuidKey(), PersistentDataType.STRING, UUID.randomUUID().toString());
            pdc.set(ItemKeys.getTimestampKey(), PersistentDataType.LONG, System.currentTimeMillis());
            
            item.setItemMeta(meta);
        }
        
        return item;
    }
    
    // ====================== UTILITY METHODS ======================
    
    /**
     * Adds a glint effect to the item using a hidden UNBREAKING enchantment.
     * 
     * @param meta The ItemMeta to modify
     */
    private void addGlint(@NotNull ItemMeta meta) {
        // The true flag lets the level bypass the enchantment's normal limits. Together with
        // HIDE_ENCHANTS, the item shows the glint without any enchantment text.
        meta.addEnchant(Enchantment.UNBREAKING, 1, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
    }
    
    /**
     * Checks if an ItemStack is a custom item from this plugin.
     * 
     * @param item The ItemStack to check
     * @return true if this is a custom item
     */
    public boolean isCustomItem(@Nullable ItemStack item) {
        if (item == null || item.getType().isAir()) {
            return false;
        }
        
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return false;
        }
        
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        // Only the custom_item flag is tested, and only as BOOLEAN, so a value of another type
        // under the same key counts as not custom. The item type is not checked here.
        return pdc.has(ItemKeys.getCustomItemKey(), PersistentDataType.BOOLEAN);
    }
    
    /**
     * Gets the CustomItemType of an item.
     * 
     * @param item The ItemStack to check
     * @return The CustomItemType, or null if not a custom item
     */
    @Nullable
    public CustomItemType getItemType(@Nullable ItemStack item) {
        if (!isCustomItem(item)) {
            return null;
        }
        
        // isCustomItem has already rejected null, so item is non-null here. The meta is fetched
        // again because each call returns a separate copy.
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return null;
        }
        
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        String typeId = pdc.get(ItemKeys.getItemTypeKey(), PersistentDataType.STRING);
        
        // An absent or unknown type id yields null, even when the custom flag is set.
        return CustomItemType.fromId(typeId);
    }
    
    /**
     * Checks if an item is a Heart.
     */
    public boolean isHeartItem(@Nullable ItemStack item) {
        return getItemType(item) == CustomItemType.HEART;
    }
    
    /**
     * Checks if an item is a Revive Crystal.
     */
    public boolean isReviveCrystal(@Nullable ItemStack item) {
        return getItemType(item) == CustomItemType.REVIVE_CRYSTAL;
    }
    
    /**
     * Gets the heart value an item gives when consumed.
     * 
     * @param item The ItemStack to check
     * @return The heart value (1 if not stored), or 0 if not a heart item
     */
    public int getHeartValue(@Nullable ItemStack item) {
        // Non-hearts return 0 so callers can tell them apart from a heart with no stored value,
        // which counts as 1.
        if (!isHeartItem(item)) {
            return 0;
        }
        
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return 0;
        }
        
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        Integer value = pdc.get(ItemKeys.getHeartValueKey(), PersistentDataType.INTEGER);
        
        // For example, a heart stored with value 3 returns 3, and one without the tag returns 1.
        return value != null ? value : 1;
    }
    
    /**
     * Gets the creator UUID of an item.
     * 
     * @param item The ItemStack to check
     * @return The creator UUID, or null if not set
     */
    @Nullable
    public UUID getCreator(@Nullable ItemStack item) {
        if (!isCustomItem(item)) {
            return null;
        }
        
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return null;
        }
        
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        // Fragments made by this class carry no creator, so they return null here.
        String uuidStr = pdc.get(ItemKeys.getCreatorKey(), PersistentDataType.STRING);
        
        if (uuidStr == null) {
            return null;
        }
        
        // A malformed stored string gives null instead of an exception, so callers only need to
        // handle null.
        try {
            return UUID.fromString(uuidStr);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
    
    /**
     * Gets the unique UUID of a custom item.
     * 
     * @param item The ItemStack to check
     * @return The item UUID, or null if not a custom item
     */
    @Nullable
    public UUID getItemUuid(@Nullable ItemStack item) {
        if (!isCustomItem(item)) {
            return null;
        }
        
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return null;
        }
        
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        String uuidStr = pdc.get(ItemKeys.getItemUuidKey(), PersistentDataType.STRING);
        
        if (uuidStr == null) {
            return null;
        }
        
        try {
            return UUID.fromString(uuidStr);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
    
    /**
     * Gets the creation timestamp of a custom item.
     * 
     * @param item The ItemStack to check
     * @return The creation timestamp in milliseconds, or -1 if not available
     */
    public long getCreationTime(@Nullable ItemStack item) {
        if (!isCustomItem(item)) {
            return -1;
        }
        
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return -1;
        }
        
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        Long timestamp = pdc.get(ItemKeys.getTimestampKey(), PersistentDataType.LONG);
        
        // -1 covers both non-custom items and a missing tag. Real values are milliseconds since
        // the epoch.
        return timestamp != null ? timestamp : -1;
    }
    
    /**
     * Consumes one item from the stack.
     * 
     * @param item The ItemStack to consume from
     * @return true if an item was consumed
     */
    public boolean consumeOne(@NotNull ItemStack item) {
        // A zero or negative amount consumes nothing and returns false.
        if (item.getAmount() <= 0) {
            return false;
        }
        
        if (item.getAmount() == 1) {
            // An amount of 1 goes to 0, which Bukkit treats as an empty stack. Larger stacks drop
            // by one, so 5 becomes 4.
            item.setAmount(0);
        } else {
            item.setAmount(item.getAmount() - 1);
        }
        
        return true;
    }
}
