// Stand-in for the Paper 1.21.1 API: only the members FenraLix calls, backed by the stand-in server.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import net.kyori.adventure.text.Component;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** An item's name, lore, enchantments, flags and persistent data. */
public class ItemMeta implements Cloneable {
    private Component displayName;
    private List<Component> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private PersistentDataContainer data = new PersistentDataContainer();

    public @Nullable Component displayName() { return displayName; }
    public void displayName(@Nullable Component name) { this.displayName = name; }
    public boolean hasDisplayName() { return displayName != null; }

    public void lore(@Nullable List<? extends Component> lines) { this.lore = lines == null ? null : new ArrayList<>(lines); }

    public boolean addEnchant(@NotNull Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        // Unlike Paper, this stub checks only the maximum level; Paper also refuses a level below
        // the enchantment's start level unless restrictions are ignored.
        if (!ignoreLevelRestriction && level > enchantment.getMaxLevel()) return false;
        return !Objects.equals(enchants.put(enchantment, level), level);
    }

    public void addItemFlags(@NotNull ItemFlag... itemFlags) { flags.addAll(Arrays.asList(itemFlags)); }

    public @NotNull PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.flags = flags.isEmpty() ? EnumSet.noneOf(ItemFlag.class) : EnumSet.copyOf(flags);
            copy.data = data.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override public boolean equals(Object o) {
        return o instanceof ItemMeta m && m.getClass() == getClass() && Objects.equals(m.displayName, displayName)
                && Objects.equals(m.lore, lore) && m.enchants.equals(enchants) && m.flags.equals(flags) && m.data.equals(data);
    }

    @Override public int hashCode() { return Objects.hash(displayName, lore, enchants, flags, data); }
}
