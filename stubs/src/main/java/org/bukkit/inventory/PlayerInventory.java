// Stand-in for the Paper 1.21.1 API (org.bukkit.inventory): only the members FenraLix calls, backed by the stand-in server.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A player's 36 storage slots; the selected hotbar slot (0-8) is the main hand. */
public class PlayerInventory extends Inventory {
    private int heldSlot;

    public PlayerInventory() {
        super(36, Component.text("Inventory"));
    }

    /** The 36 storage slots, null for empty ones. */
    public @Nullable ItemStack[] getStorageContents() { return getContents(); }

    public int getHeldItemSlot() { return heldSlot; }

    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
        heldSlot = slot;
    }

    /** The live stack in the main hand, or an air stack when the hand is empty. */
    public @NotNull ItemStack getItemInMainHand() {
        ItemStack item = getItem(heldSlot);
        return item != null ? item : new ItemStack(org.bukkit.Material.AIR, 0);
    }

    public void setItemInMainHand(@Nullable ItemStack item) { setItem(heldSlot, item); }
}
