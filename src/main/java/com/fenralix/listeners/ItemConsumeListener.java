package com.fenralix.listeners;

import com.fenralix.FenraLix;
import com.fenralix.api.events.HeartGainEvent;
import com.fenralix.config.Settings;
import com.fenralix.items.CustomItemType;
import com.fenralix.items.ItemManager;
import com.fenralix.managers.HeartManager;
import com.fenralix.managers.ReviveManager;
import com.fenralix.utils.MessageUtils;

import org.bukkit.Bukkit;
import org.bukkit.Keyed;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Handles right-click use of the plugin's custom items.
 * 
 * <p>A Heart adds its heart value to the player and is consumed. A Revive Crystal opens the
 * revive menu; the crystal itself is spent later, when a revive is confirmed. Fragments are
 * crafting ingredients only and are left alone; a recipe that lists a custom item crafts only
 * with that item.
 */
public class ItemConsumeListener implements Listener {
    
    private final FenraLix plugin;
    private final ItemManager itemManager;
    private final HeartManager heartManager;
    private final ReviveManager reviveManager;
    private final Settings settings;
    
    /**
     * Creates a new ItemConsumeListener.
     * 
     * @param plugin The plugin instance
     * @param itemManager The item manager
     * @param heartManager The heart manager
     * @param reviveManager The revive manager
     * @param settings The settings instance
     */
    public ItemConsumeListener(@NotNull FenraLix plugin,
                               @NotNull ItemManager itemManager,
                               @NotNull HeartManager heartManager,
                               @NotNull ReviveManager reviveManager,
                               @NotNull Settings settings) {
        this.plugin = plugin;
        this.itemManager = itemManager;
        this.heartManager = heartManager;
        this.reviveManager = reviveManager;
        this.settings = settings;
    }
    
    /**
     * Handles right-clicks with a custom item in the main hand.
     * 
     * <p>The vanilla use of a usable custom item is always cancelled, so a Revive Crystal (a
     * beacon) is never placed. In a disabled world the player is only told the item cannot be
     * used there.
     * 
     * @param event The player interact event
     */
    // No ignoreCancelled: Bukkit fires RIGHT_CLICK_AIR already in the cancelled state, so
    // ignoreCancelled would skip every right-click into the air.
    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerInteract(PlayerInteractEvent event) {
        Action action = event.getAction();
        if (action != Action.RIGHT_CLICK_AIR && action != Action.RIGHT_CLICK_BLOCK) {
            return;
        }
        
        ItemStack item = event.getItem();
        CustomItemType type = itemManager.getItemType(item);
        
        // Not a custom item, or a fragment (crafting ingredient only): vanilla behaviour applies
        if (type == null || !type.isUsable()) {
            return;
        }
        
        // Cancel the vanilla use (block placement, block interaction)
        event.setCancelled(true);
        
        // The off-hand fires its own event; only the main hand goes on to use the item
        if (event.getHand() != EquipmentSlot.HAND) {
            return;
        }
        
        Player player = event.getPlayer();
        MessageUtils messageUtils = plugin.getMessageUtils();
        
        // Check if world is disabled
        if (settings.isWorldDisabled(player.getWorld().getName())) {
            messageUtils.send(player, "items.disabled-world");
            return;
        }
        
        if (type == CustomItemType.HEART) {
            useHeart(player, item, messageUtils);
        } else if (type == CustomItemType.REVIVE_CRYSTAL) {
            useReviveCrystal(player, messageUtils);
        }
    }
    
    /**
     * Consumes one Heart and adds its heart value to the player.
     * 
     * @param player The player using the item
     * @param item The Heart stack in the player's main hand
     * @param messageUtils The message utility
     */
    private void useHeart(@NotNull Player player, @NotNull ItemStack item, @NotNull MessageUtils messageUtils) {
        // Check max heart cap
        if (heartManager.isAtMaxHearts(player)) {
            messageUtils.send(player, "hearts.max-reached",
                "max", String.valueOf(heartManager.getMaxHeartsFor(player)));
            return;
        }
        
        int currentHearts = heartManager.getHearts(player);
        
        // Create and call HeartGainEvent
        HeartGainEvent gainEvent = new HeartGainEvent(
            player, null, HeartGainEvent.GainReason.HEART_ITEM,
            currentHearts, itemManager.getHeartValue(item)
        );
        Bukkit.getPluginManager().callEvent(gainEvent);
        
        if (gainEvent.isCancelled()) {
            return;
        }
        
        // Consume one item from the held stack
        if (!itemManager.consumeOne(item)) {
            return;
        }
        
        // Apply heart gain (addHearts caps at the player's maximum)
        int newHearts = heartManager.addHearts(player, gainEvent.getHeartsGained());
        
        // Send message with the hearts actually gained after the cap
        messageUtils.send(player, "items.heart-used",
            "amount", String.valueOf(newHearts - currentHearts),
            "total", String.valueOf(newHearts));
        
        // Play sound
        if (settings.isHeartGainSoundEnabled()) {
            player.playSound(player.getLocation(), settings.getHeartGainSound(), 1.0f, 1.2f);
        }
    }
    
    /**
     * Opens the revive menu for a player holding a Revive Crystal.
     * 
     * <p>The crystal is not consumed here; ReviveManager.reviveWithCrystal spends it once a
     * revive is confirmed.
     * 
     * @param player The player using the item
     * @param messageUtils The message utility
     */
    private void useReviveCrystal(@NotNull Player player, @NotNull MessageUtils messageUtils) {
        // Check if revive system is enabled
        if (!settings.isReviveEnabled()) {
            messageUtils.send(player, "revive.disabled");
            return;
        }
        
        // Check revive cooldown
        if (reviveManager.isOnCooldown(player)) {
            long remaining = reviveManager.getRemainingCooldown(player);
            messageUtils.send(player, "items.item-cooldown",
                "time", messageUtils.getMessage("time.seconds", "time", String.valueOf(remaining)));
            return;
        }
        
        messageUtils.send(player, "items.revive-crystal-used");
        plugin.getGuiManager().openRevivePlayerGUI(player);
    }
    
    /**
     * Empties the result of a recipe whose grid holds a plain stack where the recipe lists a
     * custom item, since the server matches those slots by base material only.
     * 
     * @param event The prepare item craft event
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onPrepareItemCraft(PrepareItemCraftEvent event) {
        if (event.getRecipe() instanceof Keyed recipe
                && !plugin.getRecipeManager().hasCustomIngredients(recipe.getKey(), event.getInventory().getMatrix())) {
            event.getInventory().setResult(null);
        }
    }
}
