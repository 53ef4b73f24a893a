/*
 * Checks recipe registration from recipes.yml using the bundled file and a config switch that
 * turns one recipe off. Hand-written files test custom item ingredients, the enabled flag, bad
 * ingredients and result amounts. The last two tests write recipes.yml into the plugin folder
 * before starting, and the output shows only that file's recipes in place of the bundled ones.
 */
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
            // Shaped recipes print their three rows and the letter key, and the result follows the
            // arrow.
            assertTrue(out.contains("[recipes] fenralix:heart shaped DGD/GNG/DGD {D=DIAMOND, G=GOLD_BLOCK, N=NETHER_STAR}"), out);
            assertTrue(out.contains("[recipes] fenralix:revive_crystal shaped EBE/TNT/EBE"), out);
            assertTrue(out.contains("-> NETHER_STAR x1 \"❤ Heart\"") && out.contains("-> BEACON x1 \"✦ Revive Crystal\""), out);
        }
    }

    @Test
    void configSwitchSkipsItsRecipe() throws Exception {
        // recipes.heart.enabled in the main config turns off the heart recipe, leaving only
        // revive_crystal.
        try (ServerHarness h = ServerHarness.start(folder, Map.of("recipes.heart.enabled", false))) {
            String out = h.run("recipes");
            assertTrue(out.contains("[recipes] 1 registered\n[recipes] fenralix:revive_crystal"), out);
        }
    }

    @Test
    void customIngredientsCraftOnlyWithTheCustomItem() throws Exception {
        Path recipes = folder.resolve("plugins/FenraLix/recipes.yml");
        Files.createDirectories(recipes.getParent());
        // Keys with hyphens register with underscores, so shard-heart becomes
        // fenralix:shard_heart. A "custom:" ingredient names a plugin item, here the heart
        // fragment.
        Files.writeString(recipes, String.join("\n", List.of(
                "shard-heart:", "  shape: [\"FE\"]", "  ingredients:", "    F: \"custom:heart_fragment\"", "    E: EMERALD",
                "  result:", "    item: heart",
                "fragments:", "  type: shapeless", "  ingredients: [\"custom:heart_fragment\", \"DIAMOND\"]",
                "  result:", "    item: revive_crystal")));
        try (ServerHarness h = ServerHarness.start(folder)) {
            // Steve and Bob use a plain prismarine shard where the fragment belongs, and neither
            // crafts anything. Alex and Carl use the real fragment, and both craft.
            String out = h.run("join Steve", "give Steve PRISMARINE_SHARD", "give Steve EMERALD", "craft Steve",
                    "join Alex", "/uls giveitem heartfragment Alex", "give Alex EMERALD", "craft Alex",
                    "join Bob", "give Bob DIAMOND", "give Bob PRISMARINE_SHARD", "craft Bob",
                    "join Carl", "/uls giveitem heartfragment Carl", "give Carl DIAMOND", "craft Carl");
            assertTrue(out.contains("[craft Steve] nothing"), out);
            assertTrue(out.contains("[craft Alex] fenralix:shard_heart -> NETHER_STAR x1 \"❤ Heart\""), out);
            assertTrue(out.contains("[craft Bob] nothing"), out);
            assertTrue(out.contains("[craft Carl] fenralix:fragments -> BEACON x1 \"✦ Revive Crystal\""), out);
        }
    }

    @Test
    void disabledIsSkippedAndUnknownIngredientsFailTheirRecipe() throws Exception {
        Path recipes = folder.resolve("plugins/FenraLix/recipes.yml");
        Files.createDirectories(recipes.getParent());
        // "heart" with enabled false turns off that key, bad-material names an unknown material,
        // and bad-custom names an unknown custom item. Only fragments survives, and amount 2 sets
        // the result stack size.
        Files.writeString(recipes, String.join("\n", List.of(
                "heart:", "  enabled: false",
                "bad-material:", "  shape: [\"XX\"]", "  ingredients:", "    X: NOT_A_THING", "  result:", "    item: heart",
                "bad-custom:", "  type: shapeless", "  ingredients: [\"custom:nope\", \"DIAMOND\"]", "  result:", "    item: heart",
                "fragments:", "  type: shapeless", "  ingredients: [\"custom:heart_fragment\", \"DIAMOND\"]",
                "  result:", "    item: revive_crystal", "    amount: 2")));
        try (ServerHarness h = ServerHarness.start(folder)) {
            String out = h.run("recipes");
            assertTrue(out.contains("[recipes] 1 registered\n[recipes] fenralix:fragments shapeless") && out.contains("-> BEACON x2 \"✦ Revive Crystal\""), out);
            // Stopping unregisters only the one recipe that was registered.
            String stop = h.stop();
            assertTrue(stop.contains("Unregistered 1 custom recipes"), stop);
        }
    }
}
