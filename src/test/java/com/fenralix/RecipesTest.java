package com.fenralix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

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
            assertTrue(out.contains("-> NETHER_STAR x1 \"❤ Heart\"") && out.contains("-> BEACON x1 \"✦ Revive Crystal\""), out);
        }
    }

    @Test
    void configSwitchSkipsItsRecipe() throws Exception {
        try (ServerHarness h = ServerHarness.start(folder, Map.of("recipes.heart.enabled", false))) {
            String out = h.run("recipes");
            assertTrue(out.contains("[recipes] 1 registered\n[recipes] fenralix:revive_crystal"), out);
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
            String out = h.run("recipes");
            assertTrue(out.contains("[recipes] 1 registered\n[recipes] fenralix:fragments shapeless") && out.contains("-> BEACON x2 \"✦ Revive Crystal\""), out);
            String stop = h.stop();
            assertTrue(stop.contains("Unregistered 1 custom recipes"), stop);
        }
    }
}
