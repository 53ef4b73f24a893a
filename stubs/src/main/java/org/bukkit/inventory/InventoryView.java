// Stand-in for the Paper 1.21.1 API (org.bukkit.inventory): only the members FenraLix calls, backed by the stand-in server.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.jetbrains.annotations.NotNull;

/** An open inventory: the top one above the player's own. */
public class InventoryView {
    private final HumanEntity player;
    private final Inventory top;

    public InventoryView(@NotNull HumanEntity player, @NotNull Inventory top) {
        this.player = player;
        this.top = top;
    }

    public @NotNull HumanEntity getPlayer() { return player; }
    public @NotNull Inventory getTopInventory() { return top; }
}
