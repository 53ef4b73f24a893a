/*
 * Abstract base for the plugin's chest menus. A subclass fills slots in populate and reacts to
 * clicks in handleClick, while this class owns the inventory and supplies helpers for items,
 * fills, slots, click types and sounds. createInventory builds the inventory from the parsed title
 * and the clamped size, then calls populate, so every helper that writes to inventory needs
 * createInventory to have run first. refresh clears every slot and calls populate again, which
 * lets a subclass redraw after it changes its own state. isThisInventory lets a caller match an
 * event's inventory against the one this instance built.
 */
package com.fenralix.gui;

import com.fenralix.FenraLix;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GUI {

    protected final FenraLix plugin;
    protected final String title;
    protected final int size;
    /**
     * Null until createInventory runs, and each call replaces it with a new inventory, which is
     * why getInventory is marked nullable.
     */
    protected Inventory inventory;

    // Common materials
    protected static final Material FILLER_MATERIAL = Material.GRAY_STAINED_GLASS_PANE;
    protected static final Material BORDER_MATERIAL = Material.BLACK_STAINED_GLASS_PANE;
    protected static final Material BACK_MATERIAL = Material.ARROW;
    protected static final Material CLOSE_MATERIAL = Material.BARRIER;
    protected static final Material CONFIRM_MATERIAL = Material.LIME_WOOL;
    protected static final Material CANCEL_MATERIAL = Material.RED_WOOL;
    protected static final Material INFO_MATERIAL = Material.BOOK;
    protected static final Material NEXT_PAGE_MATERIAL = Material.SPECTRAL_ARROW;
    protected static final Material PREV_PAGE_MATERIAL = Material.SPECTRAL_ARROW;

    public GUI(@NotNull FenraLix plugin, @NotNull String title, int size) {
        this.plugin = plugin;
        this.title = title;
        this.size = validateSize(size);
    }

    /**
     * Clamps the size to the chest range 9..54 and rounds down to whole rows of 9: 8 gives 9, 30
     * gives 27 and 60 gives 54.
     */
    private int validateSize(int size) {
        if (size < 9) return 9;
        if (size > 54) return 54;
        return (size / 9) * 9;
    }

    @NotNull
    public Inventory createInventory(@NotNull Player player) {
        Component titleComponent = plugin.parse(title);
        // No holder is passed, so this class recognises its own inventory only by the stored
        // reference, through isThisInventory.
        inventory = Bukkit.createInventory(null, size, titleComponent);
        // Populate runs after the field is assigned, because the helpers it calls write to
        // inventory.
        populate(player);
        return inventory;
    }

    protected abstract void populate(@NotNull Player player);

    public abstract void handleClick(@NotNull InventoryClickEvent event);

    public void onClose(@NotNull Player player) {
        // Override if needed
    }

    public boolean isThisInventory(@NotNull Inventory inv) {
        return inv.equals(inventory);
    }

    public void refresh(@NotNull Player player) {
        // Does nothing before createInventory. Clearing first means any slot the new populate
        // leaves alone ends up empty instead of keeping an old item.
        if (inventory != null) {
            inventory.clear();
            populate(player);
        }
    }

    // Item creation helpers

    @NotNull
    protected ItemStack createItem(@NotNull Material material, @NotNull String name, @NotNull String... lore) {
        return createItem(material, 1, name, lore);
    }

    @NotNull
    protected ItemStack createItem(@NotNull Material material, int amount, @NotNull String name, @NotNull String... lore) {
        ItemStack item = new ItemStack(material, amount);
        ItemMeta meta = item.getItemMeta();
        // When meta is null, the stack is returned plain, with no name or lore.
        if (meta != null) {
            meta.displayName(plugin.parse(name));
            // Lore is set only when lines were given. Each line, including empty ones, is parsed
            // separately and becomes one lore row.
            if (lore.length > 0) {
                List<Component> loreComponents = new ArrayList<>();
                for (String line : lore) {
                    loreComponents.add(plugin.parse(line));
                }
                meta.lore(loreComponents);
            }
            item.setItemMeta(meta);
        }
        return item;
    }

    @NotNull
    protected ItemStack createFiller() {
        // Panes are named with a single space so they show no visible name.
        return createItem(FILLER_MATERIAL, " ");
    }

    @NotNull
    protected ItemStack createBorder() {
        return createItem(BORDER_MATERIAL, " ");
    }

    @NotNull
    protected ItemStack createCloseButton() {
        return createItem(CLOSE_MATERIAL,
                "<red><bold>✖ Close</bold></red>",
                "<gray>Click to close this menu</gray>"
        );
    }

    @NotNull
    protected ItemStack createBackButton() {
        return createItem(BACK_MATERIAL,
                "<yellow>← Back</yellow>",
                "<gray>Click to go back</gray>"
        );
    }

    @NotNull
    protected ItemStack createConfirmButton() {
        return createItem(CONFIRM_MATERIAL,
                "<green><bold>✔ Confirm</bold></green>",
                "<gray>Click to confirm</gray>"
        );
    }

    @NotNull
    protected ItemStack createCancelButton() {
        return createItem(CANCEL_MATERIAL,
                "<red><bold>✖ Cancel</bold></red>",
                "<gray>Click to cancel</gray>"
        );
    }

    @NotNull
    protected ItemStack createNextPageButton(int currentPage, int maxPage) {
        return createItem(NEXT_PAGE_MATERIAL,
                "<green>Next Page →</green>",
                "<gray>Page " + currentPage + "/" + maxPage + "</gray>",
                "",
                "<yellow>Click to go to next page</yellow>"
        );
    }

    @NotNull
    protected ItemStack createPrevPageButton(int currentPage, int maxPage) {
        return createItem(PREV_PAGE_MATERIAL,
                "<green>← Previous Page</green>",
                "<gray>Page " + currentPage + "/" + maxPage + "</gray>",
                "",
                "<yellow>Click to go to previous page</yellow>"
        );
    }

    // Fill helpers

    protected void fillEmpty() {
        ItemStack filler = createFiller();
        // Only slots holding null are filled, so calling this last keeps items already placed. A
        // subclass that calls it first must overwrite the filler afterwards.
        for (int i = 0; i < inventory.getSize(); i++) {
            if (inventory.getItem(i) == null) {
                inventory.setItem(i, filler);
            }
        }
    }

    /**
     * For size 54 the side slots are 9/17, 18/26, 27/35 and 36/44. For size 9 the bottom row is
     * the top row again, and the side loop never runs.
     */
    protected void fillBorder() {
        ItemStack border = createBorder();
        // Top row
        for (int i = 0; i < 9; i++) {
            inventory.setItem(i, border);
        }
        // Bottom row
        for (int i = size - 9; i < size; i++) {
            inventory.setItem(i, border);
        }
        // Side columns
        for (int i = 9; i < size - 9; i += 9) {
            inventory.setItem(i, border);
            inventory.setItem(i + 8, border);
        }
    }

    protected void fillRow(int row, @NotNull ItemStack item) {
        int start = row * 9;
        // Stops at size, so a row past the last one sets nothing; for example, row 5 in a 45-slot
        // menu starts at 45 and writes no slot.
        for (int i = start; i < start + 9 && i < size; i++) {
            inventory.setItem(i, item);
        }
    }

    protected void fillColumn(int col, @NotNull ItemStack item) {
        // Columns count from 0; column 8 of a 27-slot menu sets slots 8, 17 and 26.
        for (int i = col; i < size; i += 9) {
            inventory.setItem(i, item);
        }
    }

    // Set item helpers

    protected void setItem(int slot, @Nullable ItemStack item) {
        // Out-of-range slots are ignored silently instead of being passed to the inventory.
        if (slot >= 0 && slot < size) {
            inventory.setItem(slot, item);
        }
    }

    protected int getSlot(int row, int col) {
        // Row and column are 0-based: row 2, column 3 gives slot 21.
        return row * 9 + col;
    }

    // Click type helpers

    protected boolean isLeftClick(@NotNull InventoryClickEvent event) {
        // Matches only a plain left click. Shift-left is a different ClickType and is reported by
        // isShiftClick instead.
        return event.getClick() == ClickType.LEFT;
    }

    protected boolean isRightClick(@NotNull InventoryClickEvent event) {
        return event.getClick() == ClickType.RIGHT;
    }

    protected boolean isShiftClick(@NotNull InventoryClickEvent event) {
        return event.getClick().isShiftClick();
    }

    // Sound helpers

    protected void playClickSound(@NotNull Player player) {
        // Player.playSound plays only to this player, at volume 0.5 and pitch 1.0.
        player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.5f, 1.0f);
    }

    protected void playSuccessSound(@NotNull Player player) {
        // Same volume as the click, with pitch 1.5 raising the level-up sound.
        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.5f, 1.5f);
    }

    protected void playErrorSound(@NotNull Player player) {
        player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 0.5f, 1.0f);
    }

    // Getters

    @NotNull
    public String getTitle() {
        return title;
    }

    public int getSize() {
        return size;
    }

    @Nullable
    public Inventory getInventory() {
        return inventory;
    }
}
