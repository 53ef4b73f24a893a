// Stand-in for the Paper 1.21.1 API (org.bukkit.inventory): only the members FenraLix calls, backed by the stand-in server.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.jetbrains.annotations.NotNull;

/** A recipe of up to nine ingredients in any layout. */
public class ShapelessRecipe implements Recipe, Keyed {
    private final NamespacedKey key;
    private final ItemStack result;
    private final List<Material> ingredients = new ArrayList<>();

    public ShapelessRecipe(@NotNull NamespacedKey key, @NotNull ItemStack result) {
        this.key = key;
        this.result = result.clone();
    }

    public @NotNull ShapelessRecipe addIngredient(@NotNull Material material) { return addIngredient(1, material); }

    public @NotNull ShapelessRecipe addIngredient(int count, @NotNull Material material) {
        if (ingredients.size() + count > 9) throw new IllegalArgumentException("Shapeless recipes cannot have more than 9 ingredients");
        for (int i = 0; i < count; i++) ingredients.add(material);
        return this;
    }

    public @NotNull List<Material> getIngredientList() { return new ArrayList<>(ingredients); }
    @Override public @NotNull NamespacedKey getKey() { return key; }
    @Override public @NotNull ItemStack getResult() { return result.clone(); }
}
