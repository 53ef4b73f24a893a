package com.fenralix.commands;

import com.fenralix.FenraLix;
import com.fenralix.config.Settings;
import com.fenralix.items.CustomItemType;
import com.fenralix.items.ItemManager;
import com.fenralix.managers.HeartManager;
import com.fenralix.utils.MessageUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Command for players to withdraw hearts from their max health.
 * Converts hearts to physical heart items.
 *
 * Permission: fenralix.withdraw
 */
public class WithdrawCommand implements CommandExecutor, TabCompleter {

    private final FenraLix plugin;
    private final MessageUtils messageUtils;
    private final HeartManager heartManager;
    private final ItemManager itemManager;
    private final Settings settings;

    // Cooldown tracking
    private final Map<UUID, Long> cooldowns;

    /**
     * Cooldowns are kept only in memory, keyed by player UUID, so they are lost when this object
     * is discarded. The map is concurrent so cleanupCooldowns can run alongside command handling.
     */
    public WithdrawCommand(@NotNull FenraLix plugin) {
        this.plugin = plugin;
        this.messageUtils = plugin.getMessageUtils();
        this.heartManager = plugin.getHeartManager();
        this.itemManager = plugin.getItemManager();
        this.settings = plugin.getSettings();
        this.cooldowns = new ConcurrentHashMap<>();
    }

    /**
     * Checks run cheapest-first, and each one sends its own message and stops. Every path returns
     * true, so Bukkit never prints the plugin.yml usage text.
     */
    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command,
                             @NotNull String label, @NotNull String[] args) {
        // Must be a player
        if (!(sender instanceof Player player)) {
            messageUtils.send(sender, "commands.player-only");
            return true;
        }

        // Check permission
        if (!player.hasPermission("fenralix.withdraw")) {
            messageUtils.send(player, "commands.no-permission");
            return true;
        }

        // Check if feature is enabled
        if (!settings.isWithdrawEnabled()) {
            messageUtils.send(player, "withdraw.disabled");
            return true;
        }

        // Check arguments
        if (args.length < 1) {
            messageUtils.send(player, "withdraw.usage");
            return true;
        }

        // Parse amount
        int amount;
        try {
            // Text outside the int range also fails here and is reported as an invalid number, not
            // as exceeding the maximum.
            amount = Integer.parseInt(args[0]);
        } catch (NumberFormatException e) {
            messageUtils.send(player, "commands.invalid-number",
                "input", args[0]);
            return true;
        }

        // Rejects zero and negative amounts before any limit or heart math runs.
        if (amount < 1) {
            messageUtils.send(player, "withdraw.invalid-amount");
            return true;
        }

        // Check max withdraw
        int maxWithdraw = settings.getMaxWithdrawAmount();
        if (amount > maxWithdraw) {
            messageUtils.send(player, "withdraw.max-exceeded",
                "max", String.valueOf(maxWithdraw));
            return true;
        }

        // Check cooldown
        if (isOnCooldown(player)) {
            long remaining = getRemainingCooldown(player);
            messageUtils.send(player, "withdraw.cooldown",
                "time", formatCooldown(remaining));
            return true;
        }

        // Check if player has enough hearts
        int currentHearts = heartManager.getHearts(player);
        int minHearts = settings.getMinHeartsAfterWithdraw();

        // Check if withdrawal would result in going below minimum
        if (currentHearts - amount < minHearts) {
            int maxAllowed = currentHearts - minHearts;
            if (maxAllowed <= 0) {
                messageUtils.send(player, "withdraw.not-enough-hearts",
                    "current", String.valueOf(currentHearts),
                    "minimum", String.valueOf(minHearts));
            } else {
                messageUtils.send(player, "withdraw.would-go-below-minimum",
                    "amount", String.valueOf(amount),
                    "max-withdraw", String.valueOf(maxAllowed),
                    "minimum", String.valueOf(minHearts));
            }
            return true;
        }

        // Check inventory space
        if (!hasInventorySpace(player, amount)) {
            messageUtils.send(player, "withdraw.no-inventory-space");
            return true;
        }

        // Perform withdrawal
        performWithdraw(player, amount);

        return true;
    }

    /**
     * Executes the heart withdrawal.
     *
     * @param player The player withdrawing
     * @param amount The amount to withdraw
     */
    private void performWithdraw(@NotNull Player player, int amount) {
        // Remove hearts from player
        int newHearts = heartManager.removeHearts(player, amount);

        // A negative result means the removal failed. Returning here gives no items and sets no
        // cooldown.
        if (newHearts < 0) {
            // Withdrawal failed
            messageUtils.send(player, "withdraw.failed");
            return;
        }

        // Give heart items to player
        ItemStack heartItem = itemManager.createItem(CustomItemType.HEART, amount, player.getUniqueId());
        // addItem returns the leftovers keyed by argument index, and the map is empty when
        // everything fit.
        HashMap<Integer, ItemStack> overflow = player.getInventory().addItem(heartItem);

        // Drop overflow items
        for (ItemStack item : overflow.values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), item);
        }

        // Set cooldown
        setCooldown(player);

        // Send success message
        messageUtils.send(player, "withdraw.success",
            "amount", String.valueOf(amount),
            "new-hearts", String.valueOf(newHearts));

        // Play sound
        if (settings.isWithdrawSoundEnabled()) {
            player.playSound(player.getLocation(),
                settings.getWithdrawSound(),
                settings.getWithdrawSoundVolume(),
                settings.getWithdrawSoundPitch());
        }

        // Log the action
        plugin.getLogger().info(player.getName() + " withdrew " + amount + " heart(s). " +
            "Now has " + newHearts + " hearts.");
    }

    /**
     * Checks if the player has enough inventory space for the items.
     *
     * @param player The player to check
     * @param amount The number of items
     * @return true if there's space
     */
    private boolean hasInventorySpace(@NotNull Player player, int amount) {
        // Counts only fully empty storage slots. Existing heart stacks with room left are not
        // credited, and armour and off-hand slots are outside getStorageContents.
        int emptySlots = 0;

        // Count empty slots
        for (ItemStack item : player.getInventory().getStorageContents()) {
            if (item == null || item.getType().isAir()) {
                emptySlots++;
            }
        }

        // Calculate slots needed (max stack size is 64)
        int stacksNeeded = (int) Math.ceil(amount / 64.0);

        return emptySlots >= stacksNeeded;
    }

    /**
     * Checks if a player is on cooldown.
     *
     * @param player The player to check
     * @return true if on cooldown
     */
    private boolean isOnCooldown(@NotNull Player player) {
        // Admins bypass cooldown
        if (player.hasPermission("fenralix.admin")) {
            return false;
        }

        Long lastWithdraw = cooldowns.get(player.getUniqueId());
        if (lastWithdraw == null) {
            return false;
        }

        // The seconds setting is multiplied as a long, so a large value cannot overflow int. The
        // setting is read on each check, so a changed cooldown also applies to withdrawals already
        // recorded.
        long cooldownMillis = settings.getWithdrawCooldown() * 1000L;
        return System.currentTimeMillis() - lastWithdraw < cooldownMillis;
    }

    /**
     * Gets the remaining cooldown time in seconds.
     *
     * @param player The player to check
     * @return Remaining cooldown in seconds
     */
    private long getRemainingCooldown(@NotNull Player player) {
        Long lastWithdraw = cooldowns.get(player.getUniqueId());
        if (lastWithdraw == null) {
            return 0;
        }

        long cooldownMillis = settings.getWithdrawCooldown() * 1000L;
        long elapsed = System.currentTimeMillis() - lastWithdraw;
        long remaining = cooldownMillis - elapsed;

        // Whole seconds are truncated, so 2,500 ms left shows as 2s. Zero is the lower bound in
        // case the cooldown ran out between the two checks.
        return Math.max(0, remaining / 1000);
    }

    /**
     * Sets the cooldown for a player.
     *
     * @param player The player
     */
    private void setCooldown(@NotNull Player player) {
        cooldowns.put(player.getUniqueId(), System.currentTimeMillis());
    }

    /**
     * Clears a player's cooldown.
     *
     * @param player The player
     */
    public void clearCooldown(@NotNull Player player) {
        // After this call, the next withdrawal is not blocked by the cooldown.
        cooldowns.remove(player.getUniqueId());
    }

    /**
     * Formats a duration in seconds to a readable time string.
     *
     * @param seconds The duration in seconds
     * @return Formatted time string (e.g., "2m 30s", "1h 15m")
     */
    @NotNull
    private String formatCooldown(long seconds) {
        // Examples: 45 gives "45s", 150 gives "2m 30s", and 4,500 gives "1h 15m". Seconds are
        // dropped once the value reaches an hour.
        if (seconds < 60) {
            return seconds + "s";
        }

        long minutes = seconds / 60;
        long remainingSeconds = seconds % 60;

        if (minutes < 60) {
            return minutes + "m " + remainingSeconds + "s";
        }

        long hours = minutes / 60;
        long remainingMinutes = minutes % 60;

        return hours + "h " + remainingMinutes + "m";
    }

    @Override
    @Nullable
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command,
                                       @NotNull String alias, @NotNull String[] args) {
        // These suggestions are fixed and do not reflect the configured maximum or the player's
        // current hearts.
        if (args.length == 1) {
            // Suggest common amounts
            return List.of("1", "2", "3", "5", "10");
        }

        return Collections.emptyList();
    }

    /**
     * Cleans up expired cooldowns.
     */
    public void cleanupCooldowns() {
        long cooldownMillis = settings.getWithdrawCooldown() * 1000L;
        long now = System.currentTimeMillis();

        // Only entries past the current cooldown setting are removed. An entry at exactly the
        // cooldown length survives one more pass, while isOnCooldown already treats it as expired.
        cooldowns.entrySet().removeIf(entry ->
            now - entry.getValue() > cooldownMillis
        );
    }
}
