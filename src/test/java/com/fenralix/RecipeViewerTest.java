/*
 * Opens the recipe viewer, pages through it by clicking slots, and closes it. It also checks that
 * two players' viewers page separately and that the console is refused.
 */
package com.fenralix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 18: the /recipes viewer. */
class RecipeViewerTest {

    @TempDir
    Path folder;

    @Test
    void viewerPagesAndCloses() throws Exception {
        try (ServerHarness h = ServerHarness.start(folder)) {
            assertTrue(h.run("join Steve", "Steve /recipes").contains("[Steve] (opened) Custom Recipes"));
            String out = h.run("view Steve");
            assertTrue(out.contains("13: PAPER x1 \"Heart Recipe\"") && out.contains("24: NETHER_STAR x1 \"❤ Heart\""), out);
            // Slot 53 moves to the next recipe, 45 goes back to the previous one, and 49 closes
            // the viewer. Slot 13 holds the recipe title and slot 24 its result.
            h.run("click Steve 53");
            out = h.run("view Steve");
            assertTrue(out.contains("13: PAPER x1 \"Revive Crystal Recipe\"") && out.contains("24: BEACON x1 \"✦ Revive Crystal\""), out);
            h.run("click Steve 45");
            assertTrue(h.run("view Steve").contains("13: PAPER x1 \"Heart Recipe\""));
            assertTrue(h.run("click Steve 49").contains("[Steve] (closed) Custom Recipes"));
            // After closing, Steve has no inventory open.
            assertTrue(h.run("view Steve").contains("no inventory open"));
            // Each player's viewer is their own
            h.run("join Alex", "Steve /recipes", "Alex /recipes", "click Steve 53");
            assertTrue(h.run("view Steve").contains("13: PAPER x1 \"Revive Crystal Recipe\""));
            out = h.run("click Steve 49", "view Alex");
            assertTrue(out.contains("[Steve] (closed) Custom Recipes") && out.contains("[view Alex] Custom Recipes"), out);
            assertTrue(h.run("/recipes").contains("This command can only be used by players!"));
        }
    }
}
