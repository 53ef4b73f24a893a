package com.fenralix.gui;

import com.fenralix.FenraLix;
import com.fenralix.utils.Constants;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * A 27-slot yes/no dialog. A click anywhere in either six-slot block closes the inventory and runs
 * one callback. Closing the menu any other way runs neither.
 */
public class ConfirmationGUI extends GUI {

    private final String description;
    private final Runnable onConfirm;
    private final Runnable onCancel;

    // Green wool slots (left side: slots 10-12, 19-21)
    private static final int CONFIRM_SLOT = 11;
    private static final int INFO_SLOT = 13;
    // Red wool slots (right side: slots 14-16, 23-25)
    private static final int CANCEL_SLOT = 15;

    /**
     * Two rows of three slots on each side of INFO_SLOT 13. The highest index, 25, assumes the
     * 27-slot size passed to super.
     */
    private static final int[] CONFIRM_AREA = {10, 11, 12, 19, 20, 21};
    private static final int[] CANCEL_AREA = {14, 15, 16, 23, 24, 25};

    public ConfirmationGUI(@NotNull FenraLix plugin, @NotNull String title,
                           @NotNull String description, @NotNull Runnable onConfirm, @NotNull Runnable onCancel) {
        // The title is wrapped in gold bold markup. Size 27 is three rows, which the area arrays
        // rely on.
        super(plugin, "<gold><bold>" + title + "</bold></gold>", Constants.GUI_CONFIRM_SIZE);
        this.description = description;
        this.onConfirm = onConfirm;
        this.onCancel = onCancel;
    }

    @Override
    protected void populate(@NotNull Player player) {
        // This runs first on an empty inventory, so every slot gets filler. The wool and info
        // items set below then overwrite their slots.
        fillEmpty();

        // Add green wool to confirm area (left side)
        ItemStack confirmItem = createItem(Material.LIME_WOOL,
            "<green><bold>✔ CONFIRM</bold></green>",
            "",
            "<gray>Click to confirm</gray>",
            "<gray>this action.</gray>"
        );
        for (int slot : CONFIRM_AREA) {
            inventory.setItem(slot, confirmItem);
        }

        // Add red wool to cancel area (right side)
        ItemStack cancelItem = createItem(Material.RED_WOOL,
            "<red><bold>✖ CANCEL</bold></red>",
            "",
            "<gray>Click to cancel</gray>",
            "<gray>and go back.</gray>"
        );
        for (int slot : CANCEL_AREA) {
            inventory.setItem(slot, cancelItem);
        }

        // Add info in center
        inventory.setItem(INFO_SLOT, createInfoItem());
    }

    private ItemStack createInfoItem() {
        return createItem(Material.PAPER,
            "<yellow><bold>Confirmation Required</bold></yellow>",
            "",
            "<white>" + description + "</white>",
            "",
            "<gray>Are you sure you want to</gray>",
            "<gray>proceed with this action?</gray>",
            "",
            "<green>← Confirm</green>    <red>Cancel →</red>"
        );
    }

    @Override
    public void handleClick(@NotNull InventoryClickEvent event) {
        // Cancelled before any check, so no item can be moved even where a click matches neither
        // area.
        event.setCancelled(true);

        if (!(event.getWhoClicked() instanceof Player player)) return;

        // Raw slots 0-26 are this dialog. Clicks in the player's own inventory have higher numbers
        // and never match.
        int slot = event.getRawSlot();

        // Check confirm area (any green wool slot)
        for (int confirmSlot : CONFIRM_AREA) {
            if (slot == confirmSlot) {
                playSuccessSound(player);
                // The server forbids closing or opening an inventory inside a click event, so both
                // wait for the next tick. The inventory closes before the callback runs, so a
                // callback that opens another menu, as the revive cancel does, is not closed.
                Bukkit.getScheduler().runTask(plugin, () -> {
                    player.closeInventory();
                    onConfirm.run();
                });
                return;
            }
        }

        // Check cancel area (any red wool slot)
        for (int cancelSlot : CANCEL_AREA) {
            if (slot == cancelSlot) {
                playClickSound(player);
                Bukkit.getScheduler().runTask(plugin, () -> {
                    player.closeInventory();
                    onCancel.run();
                });
                return;
            }
        }
    }

    /**
     * Left empty so that Escape, or replacement through GUIManager.closeGUI, fires neither
     * callback.
     */
    @Override
    public void onClose(@NotNull Player player) {
        // Don't run cancel callback on close - only on explicit cancel
    }
}
