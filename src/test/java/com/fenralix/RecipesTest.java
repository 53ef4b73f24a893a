package com.fenralix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenralix.items.CustomItemType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.Recipe;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 19: recipes.yml's recipes are registered with the server; RecipeManager's rules. */
class RecipesTest {

    @TempDir
    Path folder;

    @Test
    void bundledRecipesAreRegisteredWithCustomItemResults() throws Exception {
        try (ServerHarness h = ServerHarness.start(folder)) {
            String out = h.run("recipes");
            assertTrue(out.contains("[recipes] fenralix:heart shaped DGD/GNG/DGD {D=DIAMOND, G=GOLD_BLOCK, N=NETHER_STAR}"), out);
            assertTrue(out.contains("[recipes] fenralix:revive_crystal shaped EBE/TNT/EBE"), out);
            Recipe heart = h.server().getRecipes().get(new NamespacedKey("fenralix", "heart"));
            Recipe crystal = h.server().getRecipes().get(new NamespacedKey("fenralix", "revive_crystal"));
            assertEquals(CustomItemType.HEART, h.plugin().getItemManager().getItemType(heart.getResult()));
            assertEquals(CustomItemType.REVIVE_CRYSTAL, h.plugin().getItemManager().getItemType(crystal.getResult()));
        }
    }

    @Test
    void disabledIsSkippedAndUnknownIngredientsFailTheirRecipe() throws Exception {
        Path recipes = folder.resolve("plugins/FenraLix/recipes.yml");
        Files.createDirectories(recipes.getParent());
        Files.writeString(recipes, String.join("\n", List.of(
                "heart:", "  enabled: false",
                "bad-material:", "  shape: [\"XX\"]", "  ingredients:", "    X: NOT_A_THING", "  result:", "    item: heart",
                "bad-custom:", "  type: shapeless", "  ingredients: [\"custom:nope\", \"DIAMOND\"]", "  result:", "    item: heart",
                "fragments:", "  type: shapeless", "  ingredients: [\"custom:heart_fragment\", \"DIAMOND\"]",
                "  result:", "    item: revive_crystal", "    amount: 2")));
        try (ServerHarness h = ServerHarness.start(folder)) {
            assertEquals(List.of(new NamespacedKey("fenralix", "fragments")), List.copyOf(h.server().getRecipes().keySet()));
            Recipe fragments = h.server().getRecipes().values().iterator().next();
            assertEquals(2, fragments.getResult().getAmount());
            assertEquals(CustomItemType.REVIVE_CRYSTAL, h.plugin().getItemManager().getItemType(fragments.getResult()));
            String stop = h.stop();
            assertTrue(stop.contains("Unregistered 1 custom recipes"), stop);
        }
    }
}
