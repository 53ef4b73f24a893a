// Stand-in for the Paper 1.21.1 API (org.bukkit.entity): only the members FenraLix calls, backed by the stand-in server.
package org.bukkit.entity;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A human: has an inventory and may have another one open. */
public interface HumanEntity extends LivingEntity, InventoryHolder {
    @NotNull String getName();
    @NotNull PlayerInventory getInventory();
    @Nullable InventoryView openInventory(@NotNull Inventory inventory);
    void closeInventory();
    @Nullable InventoryView getOpenInventory();
}
