// Stand-in for the Paper 1.21.1 API (org.bukkit.inventory): only the members FenraLix calls, backed by the stand-in server.
package org.bukkit.inventory;

import org.jetbrains.annotations.NotNull;

/** A crafting recipe. */
public interface Recipe {
    @NotNull ItemStack getResult();
}
