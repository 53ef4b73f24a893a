// Stand-in for the Paper 1.21.1 API (org.bukkit.event): only the members FenraLix calls, fired by the stand-in server.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Recipe;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A crafting grid changed: listeners may change the result it offers. */
public class PrepareItemCraftEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final CraftingInventory inventory;

    public PrepareItemCraftEvent(@NotNull CraftingInventory inventory) { this.inventory = inventory; }

    public @Nullable Recipe getRecipe() { return inventory.getRecipe(); }
    public @NotNull CraftingInventory getInventory() { return inventory; }
    @Override public @NotNull HandlerList getHandlers() { return HANDLERS; }
    public static @NotNull HandlerList getHandlerList() { return HANDLERS; }
}
