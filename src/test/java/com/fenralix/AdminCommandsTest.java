package com.fenralix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 12-15: /uls sethearts, giveitem, reset and reload. */
class AdminCommandsTest {

    @TempDir
    Path folder;

    @Test
    void setHeartsSetsAndRefuses() throws Exception {
        try (ServerHarness h = ServerHarness.start(folder)) {
            String out = h.run("join Steve", "/uls sethearts Steve 15", "Steve /hearts");
            assertTrue(out.contains("[console] FenraLix » Set Steve's hearts from 10 to 15!"), out);
            assertTrue(out.contains("[Steve] FenraLix » CONSOLE set your hearts from 10 to 15!"), out);
            assertTrue(out.contains("[Steve] Your hearts: ❤ 15/20"), out);

            assertTrue(h.run("/uls sethearts Steve abc").contains("Invalid number: abc"));
            assertTrue(h.run("/uls sethearts Steve 0").contains("Heart amount must be at least 1!"));
            // The console holds no fenralix.bypass.max (default false), so the cap applies
            assertTrue(h.run("/uls sethearts Steve 21").contains("Amount 21 exceeds maximum of 20!"));
            assertTrue(h.run("/uls sethearts Nobody 5").contains("Player Nobody not found!"));
            assertTrue(h.run("Steve /hearts").contains("❤ 15/20"));
        }
    }

    @Test
    void giveItemGivesDropsOverflowAndRefuses() throws Exception {
        try (ServerHarness h = ServerHarness.start(folder)) {
            String out = h.run("join Steve", "/uls giveitem revive Steve 1", "inv Steve");
            assertTrue(out.contains("[console] FenraLix » Gave 1x Revive Crystal to Steve!"), out);
            assertTrue(out.contains("[Steve] FenraLix » You received 1x Revive Crystal from CONSOLE!"), out);
            assertTrue(out.contains("0: BEACON x1 \"✦ Revive Crystal\""), out);

            out = h.run("/uls giveitem heart Steve 2304");
            assertTrue(out.contains("[world] dropped NETHER_STAR x64"), out);
            assertTrue(out.contains("Gave 2304x Heart to Steve! (64 items dropped)"), out);

            assertTrue(h.run("/uls giveitem bogus Steve").contains("Invalid item type: bogus!"));
            assertTrue(h.run("/uls giveitem heart Steve 0").contains("Amount must be at least 1!"));
            assertTrue(h.run("/uls giveitem heart Steve 2305").contains("Amount is too high!"));
            assertTrue(h.run("/uls giveitem heart Steve x").contains("Invalid number: x"));
            assertTrue(h.run("/uls giveitem heart").contains("Please specify a player!"));

            // An amount is not taken for the name of a player it begins
            out = h.run("op Steve", "join 2Alex", "Steve /uls giveitem heart 2");
            assertTrue(out.contains("[Steve] FenraLix » Gave 2x Heart to Steve!"), out);
        }
    }

    @Test
    void resetAsksThenResets() throws Exception {
        try (ServerHarness h = ServerHarness.start(folder)) {
            h.run("join Steve", "op Steve", "join Alex", "/uls sethearts Steve 15");
            assertTrue(h.run("/uls reset Steve confirm").contains("No pending reset confirmation."));
            String out = h.run("/uls reset Steve");
            assertTrue(out.contains("You are about to reset Steve's data:") && out.contains("• Hearts: 15"), out);
            assertTrue(h.run("/uls reset Alex confirm").contains("Expected to reset Steve but got Alex!"));
            out = h.run("/uls reset Steve confirm", "Steve /hearts");
            assertTrue(out.contains("Successfully reset Steve's data! Hearts set to 10."), out);
            assertTrue(out.contains("[Steve] Your hearts: ❤ 10/20"), out);
            assertTrue(h.run("/uls reset Steve confirm").contains("No pending reset confirmation."));
            assertTrue(h.run("/uls reset Nobody").contains("Player Nobody not found!"));

            // A request expires after 600 ticks
            h.run("Steve /uls reset Alex");
            for (int i = 0; i < 601; i++) {
                h.server().tick();
            }
            assertTrue(h.run("Steve /uls reset Alex confirm").contains("No pending reset confirmation."));
        }
    }

    @Test
    void reloadRereadsSettingsMessagesAndRecipes() throws Exception {
        try (ServerHarness h = ServerHarness.start(folder)) {
            h.run("join Steve");
            assertTrue(h.run("totem Steve").contains("used: the player is saved"));

            ServerHarness.configure(folder, Map.of("hearts.max", 30, "game-rules.disable-totems", true));
            Path plugin = folder.resolve("plugins/FenraLix");
            Files.writeString(plugin.resolve("languages/en-US.yml"), "sethearts:\n  exceeds-max: \"Over %max%!\"\n");
            Path recipes = plugin.resolve("recipes.yml");
            Files.writeString(recipes, Files.readString(recipes).replaceFirst("\"D\": DIAMOND", "\"D\": DIRT"));

            String out = h.run("/uls reload");
            assertTrue(out.matches("(?s).*\\[console\\] FenraLix » Configuration reloaded successfully in \\d+ms!.*"), out);
            // Listeners and commands built at startup see the new values
            assertTrue(h.run("totem Steve").contains("Totems of Undying are disabled on this server!"));
            assertTrue(h.run("/uls sethearts Steve 25").contains("Set Steve's hearts from 10 to 25!"));
            assertTrue(h.run("/uls sethearts Steve 31").contains("[console] Over 30!"));
            assertTrue(h.run("recipes").contains("D=DIRT"));
        }
    }
}
