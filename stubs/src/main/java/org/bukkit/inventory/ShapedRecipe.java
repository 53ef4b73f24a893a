// Stand-in for the Paper 1.21.1 API (org.bukkit.inventory): only the members FenraLix calls, backed by the stand-in server.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.jetbrains.annotations.NotNull;

/** A recipe laid out in rows of ingredient letters. */
public class ShapedRecipe implements Recipe, Keyed {
    private final NamespacedKey key;
    private final ItemStack result;
    private String[] rows = new String[0];
    private final Map<Character, Material> ingredients = new LinkedHashMap<>();

    public ShapedRecipe(@NotNull NamespacedKey key, @NotNull ItemStack result) {
        this.key = key;
        this.result = result.clone();
    }

    /**
     * Unlike Bukkit, this stub accepts rows of unequal length and keeps ingredients whose symbol
     * the new shape no longer has.
     */
    public @NotNull ShapedRecipe shape(@NotNull String... shape) {
        if (shape.length < 1 || shape.length > 3) throw new IllegalArgumentException("Crafting recipes should be 1, 2 or 3 rows");
        for (String row : shape) {
            if (row.length() < 1 || row.length() > 3) throw new IllegalArgumentException("Crafting rows should be 1, 2, or 3 characters");
        }
        rows = shape.clone();
        return this;
    }

    public @NotNull ShapedRecipe setIngredient(char key, @NotNull Material material) {
        if (String.join("", rows).indexOf(key) < 0) throw new IllegalArgumentException("Symbol does not appear in the shape: " + key);
        ingredients.put(key, material);
        return this;
    }

    public @NotNull String[] getShape() { return rows.clone(); }
    public @NotNull Map<Character, Material> getIngredientMap() { return new LinkedHashMap<>(ingredients); }
    @Override public @NotNull NamespacedKey getKey() { return key; }
    @Override public @NotNull ItemStack getResult() { return result.clone(); }
}
