// Stand-in for the Paper 1.21.1 API (org.bukkit.inventory): only the members FenraLix calls, backed by the stand-in server.
package org.bukkit.inventory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A 3x3 crafting grid, the recipe it matches and the result it offers. */
public class CraftingInventory {
    private final ItemStack[] matrix;
    private final Recipe recipe;
    private ItemStack result;

    public CraftingInventory(@Nullable ItemStack @NotNull [] matrix, @Nullable Recipe recipe) {
        this.matrix = matrix.clone();
        this.recipe = recipe;
        this.result = recipe == null ? null : recipe.getResult();
    }

    public @Nullable ItemStack @NotNull [] getMatrix() { return matrix.clone(); }
    public @Nullable Recipe getRecipe() { return recipe; }
    public @Nullable ItemStack getResult() { return result; }
    public void setResult(@Nullable ItemStack newResult) { result = newResult; }
}
