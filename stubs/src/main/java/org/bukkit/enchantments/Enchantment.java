// Stand-in for the Paper 1.21.1 API: only the members FenraLix calls, backed by the stand-in server.
package org.bukkit.enchantments;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;
import org.jetbrains.annotations.NotNull;

/** An enchantment type. */
public final class Enchantment implements Keyed {
    public static final Enchantment UNBREAKING = new Enchantment("unbreaking", 3);

    private final NamespacedKey key;
    private final int maxLevel;

    private Enchantment(String key, int maxLevel) {
        this.key = NamespacedKey.minecraft(key);
        this.maxLevel = maxLevel;
    }

    public int getMaxLevel() { return maxLevel; }
    @Override public @NotNull NamespacedKey getKey() { return key; }
}
