// Stand-in for the Paper 1.21.1 API (org.bukkit.inventory): only the members FenraLix calls, backed by the stand-in server.
package org.bukkit.inventory;

import java.util.HashMap;
import net.kyori.adventure.text.Component;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Slots of item stacks. getItem hands back the live stack; a stack whose amount fell to 0 is gone. */
public class Inventory {
    private final ItemStack[] slots;
    private final Component title;

    public Inventory(int size, @NotNull Component title) {
        this.slots = new ItemStack[size];
        this.title = title;
    }

    public @NotNull Component getTitle() { return title; }
    public int getSize() { return slots.length; }

    public @Nullable ItemStack getItem(int slot) {
        ItemStack item = slots[slot];
        if (item != null && (item.getAmount() <= 0 || item.getType().isAir())) {
            slots[slot] = null;
            return null;
        }
        return item;
    }

    public void setItem(int slot, @Nullable ItemStack item) {
        slots[slot] = item == null ? null : item.clone();
    }

    public void clear() {
        java.util.Arrays.fill(slots, null);
    }

    /** The stacks in storage order, null for empty slots. */
    public @Nullable ItemStack[] getContents() {
        ItemStack[] copy = new ItemStack[slots.length];
        for (int i = 0; i < slots.length; i++) copy[i] = getItem(i);
        return copy;
    }

    protected int storageSize() { return slots.length; }

    /**
     * Fills similar stacks first, then empty slots, up to each stack's maximum; returns what did not
     * fit, by argument index.
     */
    public @NotNull HashMap<Integer, ItemStack> addItem(@NotNull ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            int remaining = item.getAmount();
            int max = item.getMaxStackSize();
            for (int slot = 0; slot < storageSize() && remaining > 0; slot++) {
                ItemStack current = getItem(slot);
                if (current != null && current.isSimilar(item) && current.getAmount() < max) {
                    int moved = Math.min(remaining, max - current.getAmount());
                    current.setAmount(current.getAmount() + moved);
                    remaining -= moved;
                }
            }
            for (int slot = 0; slot < storageSize() && remaining > 0; slot++) {
                if (getItem(slot) == null) {
                    ItemStack placed = item.clone();
                    placed.setAmount(Math.min(remaining, max));
                    slots[slot] = placed;
                    remaining -= placed.getAmount();
                }
            }
            if (remaining > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(remaining);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }
}
