/*
 * Shows the plugin's custom crafting recipes one page at a time inside a bordered chest menu. Each
 * recipe is drawn as a 3x3 grid, an arrow and a result item built by the item manager. currentPage
 * is the only mutable state: handleClick changes it and calls refresh, which clears the inventory
 * and reruns populate, so the layout is always rebuilt from that index. populate writes the border
 * first, then places the fixed items and the recipe over it, and fills leftover empty slots last.
 */
package com.fenralix.gui;

import com.fenralix.FenraLix;
import com.fenralix.items.CustomItemType;
import com.fenralix.items.ItemManager;
import com.fenralix.utils.Constants;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

public class RecipeViewerGUI extends GUI {

    private final ItemManager itemManager;
    /**
     * 0-based index of the recipe shown: 0 is the Heart and 1 is the Revive Crystal. It lives on
     * the instance, so two instances keep separate pages.
     */
    private int currentPage = 0;
    /**
     * Navigation allows indices 0 to MAX_PAGES - 1, and displayRecipe has a case for each of them.
     */
    private static final int MAX_PAGES = 2;

    // Crafting grid slots (3x3)
    private static final int[] CRAFTING_SLOTS = {10, 11, 12, 19, 20, 21, 28, 29, 30};
    /**
     * The grid covers rows 1-3, columns 1-3 of a 9-wide menu. The arrow at 22 and the result at 24
     * sit on the grid's middle row, to its right.
     */
    private static final int RESULT_SLOT = 24;
    private static final int ARROW_SLOT = 22;

    // Navigation
    private static final int PREV_PAGE_SLOT = 45;
    /**
     * Slot 53 needs a 54-slot menu. There these navigation slots lie on the bottom row and replace
     * border panes, just as INFO_SLOT 4 replaces one in the top row.
     */
    private static final int NEXT_PAGE_SLOT = 53;
    private static final int CLOSE_SLOT = 49;
    private static final int INFO_SLOT = 4;

    public RecipeViewerGUI(@NotNull FenraLix plugin) {
        super(plugin, "<gradient:#ff6b6b:#ffa500><bold>Custom Recipes</bold></gradient>", Constants.GUI_RECIPE_SIZE);
        this.itemManager = plugin.getItemManager();
    }

    /**
     * Order matters: fillBorder runs first so later items replace border panes, and fillEmpty runs
     * last so it covers only the slots nothing else claimed.
     */
    @Override
    protected void populate(@NotNull Player player) {
        // Fill borders
        fillBorder();

        // Add info item
        inventory.setItem(INFO_SLOT, createInfoItem());

        // Add navigation
        addNavigation();

        // Display current recipe
        displayRecipe(currentPage);

        // Add close button
        inventory.setItem(CLOSE_SLOT, createCloseButton());

        // Fill remaining empty slots
        fillEmpty();
    }

    private void displayRecipe(int page) {
        // Clear crafting area (except border)
        clearCraftingArea();

        // An index with no case leaves the grid, arrow and result as filler.
        switch (page) {
            case 0 -> displayHeartRecipe();
            case 1 -> displayReviveCrystalRecipe();
        }
    }

    /**
     * Resets the grid, arrow and result to filler before a recipe draws. The title at slot 13 is
     * not reset; each recipe method overwrites it.
     */
    private void clearCraftingArea() {
        // Set crafting slots to filler
        for (int slot : CRAFTING_SLOTS) {
            inventory.setItem(slot, createFiller());
        }
        inventory.setItem(RESULT_SLOT, createFiller());
        inventory.setItem(ARROW_SLOT, createFiller());
    }

    private void displayHeartRecipe() {
        // Title
        inventory.setItem(13, createItem(Material.PAPER,
                "<gradient:#ff6b6b:#ff8e53><bold>Heart Recipe</bold></gradient>",
                "<gray>Craft a Heart item to gain</gray>",
                "<gray>an extra heart permanently!</gray>"
        ));

        // Recipe layout:
        // [D] [G] [D]
        // [G] [N] [G]
        // [D] [G] [D]
        // D = Diamond, G = Gold Block, N = Nether Star

        ItemStack diamond = new ItemStack(Material.DIAMOND);
        // Each grid slot receives its own clone, so the nine stacks are separate objects.
        ItemStack netherStar = new ItemStack(Material.NETHER_STAR);
        ItemStack goldBlock = new ItemStack(Material.GOLD_BLOCK);

        // Row 1
        inventory.setItem(CRAFTING_SLOTS[0], diamond.clone());
        inventory.setItem(CRAFTING_SLOTS[1], goldBlock.clone());
        inventory.setItem(CRAFTING_SLOTS[2], diamond.clone());

        // Row 2
        inventory.setItem(CRAFTING_SLOTS[3], goldBlock.clone());
        inventory.setItem(CRAFTING_SLOTS[4], netherStar.clone());
        inventory.setItem(CRAFTING_SLOTS[5], goldBlock.clone());

        // Row 3
        inventory.setItem(CRAFTING_SLOTS[6], diamond.clone());
        inventory.setItem(CRAFTING_SLOTS[7], goldBlock.clone());
        inventory.setItem(CRAFTING_SLOTS[8], diamond.clone());

        // Arrow
        inventory.setItem(ARROW_SLOT, createItem(Material.ARROW, "<yellow>→</yellow>",
                "<gray>Crafting Result</gray>"));

        // Result - Heart item
        ItemStack result = itemManager.createItem(CustomItemType.HEART, 1, null);
        // The result is whatever the item manager builds for one Heart, so the preview shows that
        // same stack.
        inventory.setItem(RESULT_SLOT, result);
    }

    private void displayReviveCrystalRecipe() {
        // Title
        inventory.setItem(13, createItem(Material.PAPER,
                "<gradient:#00ff87:#60efff><bold>Revive Crystal Recipe</bold></gradient>",
                "<gray>Craft a Revive Crystal to</gray>",
                "<gray>bring back eliminated players!</gray>"
        ));

        // Recipe layout:
        // [E] [B] [E]
        // [T] [N] [T]
        // [E] [B] [E]
        // E = Emerald Block, B = Beacon, T = Totem, N = Nether Star

        ItemStack emeraldBlock = new ItemStack(Material.EMERALD_BLOCK);
        // Same layout rules as the Heart page: one clone per grid slot, with the arrow and the
        // result on the middle row.
        ItemStack beacon = new ItemStack(Material.BEACON);
        ItemStack totem = new ItemStack(Material.TOTEM_OF_UNDYING);
        ItemStack netherStar = new ItemStack(Material.NETHER_STAR);

        // Row 1
        inventory.setItem(CRAFTING_SLOTS[0], emeraldBlock.clone());
        inventory.setItem(CRAFTING_SLOTS[1], beacon.clone());
        inventory.setItem(CRAFTING_SLOTS[2], emeraldBlock.clone());

        // Row 2
        inventory.setItem(CRAFTING_SLOTS[3], totem.clone());
        inventory.setItem(CRAFTING_SLOTS[4], netherStar.clone());
        inventory.setItem(CRAFTING_SLOTS[5], totem.clone());

        // Row 3
        inventory.setItem(CRAFTING_SLOTS[6], emeraldBlock.clone());
        inventory.setItem(CRAFTING_SLOTS[7], beacon.clone());
        inventory.setItem(CRAFTING_SLOTS[8], emeraldBlock.clone());

        // Arrow
        inventory.setItem(ARROW_SLOT, createItem(Material.ARROW, "<yellow>→</yellow>",
                "<gray>Crafting Result</gray>"));

        // Result - Revive Crystal item
        ItemStack result = itemManager.createItem(CustomItemType.REVIVE_CRYSTAL, 1, null);
        // The result is whatever the item manager builds for one Revive Crystal.
        inventory.setItem(RESULT_SLOT, result);
    }

    private void addNavigation() {
        // Previous page
        if (currentPage > 0) {
            // Both buttons show currentPage + 1, the page being viewed in 1-based form. On index
            // 0, next reads Page 1/2 and previous is filler; on index 1, previous reads Page 2/2
            // and next is filler.
            inventory.setItem(PREV_PAGE_SLOT, createPrevPageButton(currentPage + 1, MAX_PAGES));
        } else {
            inventory.setItem(PREV_PAGE_SLOT, createFiller());
        }

        // Next page
        if (currentPage < MAX_PAGES - 1) {
            inventory.setItem(NEXT_PAGE_SLOT, createNextPageButton(currentPage + 1, MAX_PAGES));
        } else {
            inventory.setItem(NEXT_PAGE_SLOT, createFiller());
        }

        // Page indicator
        inventory.setItem(50, createItem(Material.PAPER,
                "<yellow>Page " + (currentPage + 1) + "/" + MAX_PAGES + "</yellow>",
                "<gray>Use arrows to navigate</gray>"
        ));
    }

    private ItemStack createInfoItem() {
        return createItem(INFO_MATERIAL,
                "<gold><bold>Recipe Information</bold></gold>",
                "",
                "<gray>This menu shows all custom</gray>",
                "<gray>crafting recipes for the</gray>",
                "<gradient:#ff6b6b:#ffa500>FenraLix</gradient> <gray>plugin.</gray>",
                "",
                "<yellow>Available Recipes:</yellow>",
                "<gray>• Heart Item</gray>",
                "<gray>• Revive Crystal</gray>",
                "",
                "<dark_gray>Use the arrows to navigate</dark_gray>"
        );
    }

    @Override
    public void handleClick(@NotNull InventoryClickEvent event) {
        // Cancelled before any check, so no click can move items into or out of the menu,
        // including clicks on filler.
        event.setCancelled(true);

        if (!(event.getWhoClicked() instanceof Player player)) return;

        // Raw slots number the top inventory first, so clicks in the player's own inventory below
        // get higher numbers and match no case here.
        int slot = event.getRawSlot();

        switch (slot) {
            case PREV_PAGE_SLOT -> {
                // At either end the click is ignored without a sound, which matches the filler
                // shown in that slot.
                if (currentPage > 0) {
                    currentPage--;
                    playClickSound(player);
                    // refresh rebuilds the whole menu from the new index, so the buttons, the
                    // indicator and the recipe update together.
                    refresh(player);
                }
            }
            case NEXT_PAGE_SLOT -> {
                if (currentPage < MAX_PAGES - 1) {
                    currentPage++;
                    playClickSound(player);
                    refresh(player);
                }
            }
            case CLOSE_SLOT -> {
                playClickSound(player);
                player.closeInventory();
            }
        }
    }
}
