// Stand-in for the Paper 1.21.1 API (org.bukkit): only the members FenraLix calls, backed by the stand-in server.
package org.bukkit;

import java.util.Locale;
import org.jetbrains.annotations.Nullable;

/** Item and block types. */
public enum Material {
    AIR, STONE, DIRT, OAK_PLANKS, STICK, IRON_INGOT, GOLD_INGOT, DIAMOND, EMERALD, NETHERITE_INGOT,
    IRON_BLOCK, GOLD_BLOCK, DIAMOND_BLOCK, EMERALD_BLOCK, NETHERITE_BLOCK, NETHER_STAR, BEACON,
    TOTEM_OF_UNDYING, PRISMARINE_SHARD, GHAST_TEAR, END_CRYSTAL, APPLE, GOLDEN_APPLE, ENCHANTED_GOLDEN_APPLE,
    PAPER, BOOK, ARROW, SPECTRAL_ARROW, BARRIER, LIME_WOOL, RED_WOOL, GRAY_STAINED_GLASS_PANE,
    BLACK_STAINED_GLASS_PANE, PLAYER_HEAD, CRAFTING_TABLE, CLOCK, COMPASS, REDSTONE, WATER, LAVA;

    public boolean isAir() { return this == AIR; }

    public int getMaxStackSize() { return this == TOTEM_OF_UNDYING ? 1 : 64; }

    /** The material named, in any case, with or without the minecraft: namespace; null when unknown. */
    public static @Nullable Material matchMaterial(String name) {
        String plain = name.toUpperCase(Locale.ROOT).replace("MINECRAFT:", "").replace(' ', '_');
        try {
            return valueOf(plain);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
