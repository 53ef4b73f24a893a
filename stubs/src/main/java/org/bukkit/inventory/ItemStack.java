// Stand-in for the Paper 1.21.1 API (org.bukkit.inventory): only the members FenraLix calls, backed by the stand-in server.
package org.bukkit.inventory;

import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A stack of items; its meta is copied on get and set. */
public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(@NotNull Material type) { this(type, 1); }

    public ItemStack(@NotNull Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public @NotNull Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getMaxStackSize() { return type.getMaxStackSize(); }

    public boolean hasItemMeta() { return meta != null; }

    /** A copy of the meta (a fresh one when none is set); null for air. */
    public @Nullable ItemMeta getItemMeta() {
        if (type.isAir()) return null;
        if (meta != null) return meta.clone();
        return type == Material.PLAYER_HEAD ? new SkullMeta() : new ItemMeta();
    }

    public boolean setItemMeta(@Nullable ItemMeta newMeta) {
        meta = newMeta == null ? null : newMeta.clone();
        return true;
    }

    /** Same type and meta, whatever the amounts: such stacks stack together. */
    public boolean isSimilar(@Nullable ItemStack other) {
        return other != null && other.type == type && Objects.equals(other.meta, meta);
    }

    @Override public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta == null ? null : meta.clone();
        return copy;
    }

    @Override public boolean equals(Object o) {
        return o instanceof ItemStack other && other.amount == amount && isSimilar(other);
    }

    @Override public int hashCode() { return Objects.hash(type, amount, meta); }
}
