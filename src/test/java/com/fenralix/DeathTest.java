/*
 * Checks how deaths change hearts and stats. Each test starts a server in a temporary folder and
 * runs scripted player actions through the harness. It then checks the captured chat and sound
 * output and the numbers saved in the SQLite player table, read with JoinQuitTest.stored. The kill
 * command names the victim first and the killer second, so "kill Alex Steve" means Steve kills
 * Alex, and "kill Alex" alone is a natural death.
 */
package com.fenralix;

import static com.fenralix.JoinQuitTest.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 7 and 8: a PvP kill steals hearts; a natural death costs hearts when configured. */
class DeathTest {

    /**
     * JUnit gives each test method a fresh empty directory, so every test starts with no stored
     * players.
     */
    @TempDir
    Path folder;

    @Test
    void pvpKillStealsHeartsAndRecordsStats() throws Exception {
        try (ServerHarness h = ServerHarness.start(folder)) {
            String out = h.run("join Steve", "join Alex", "kill Alex Steve");
            assertTrue(out.contains("[Alex] FenraLix » You lost 1 heart(s)! Now at 9 ❤"), out);
            assertTrue(out.contains("[Alex] (sound) entity.wither.hurt"), out);
            assertTrue(out.contains("[Steve] FenraLix » You stole 1 heart(s) from Alex! +1 ❤"), out);
            assertTrue(out.contains("[Steve] (sound) entity.player.levelup"), out);
            // With 10 starting hearts and one heart per kill, Steve goes from 10 to 11 and Alex
            // from 10 to 9. Each stats column counts the single event once.
            assertEquals(11, stored(folder, "Steve", "hearts"));
            assertEquals(1, stored(folder, "Steve", "kills"));
            assertEquals(1, stored(folder, "Steve", "hearts_stolen"));
            assertEquals(9, stored(folder, "Alex", "hearts"));
            assertEquals(1, stored(folder, "Alex", "deaths"));
            assertEquals(1, stored(folder, "Alex", "hearts_lost"));

            // Natural deaths cost nothing by default
            assertFalse(h.run("kill Alex").contains("You lost"));
            // Alex stays at 9 because natural deaths cost nothing unless
            // hearts.lose-on-natural-death is set, as the third test does.
            assertEquals(9, stored(folder, "Alex", "hearts"));
        }
    }

    @Test
    void killerAtTheMaximumGainsNothing() throws Exception {
        // hearts.max of 10 equals the starting count, so Steve is already full when he kills. The
        // victim still loses a heart, as the "Now at 9" check shows.
        try (ServerHarness h = ServerHarness.start(folder, Map.of("hearts.max", 10))) {
            String out = h.run("join Steve", "join Alex", "kill Alex Steve", "Steve /hearts");
            assertTrue(out.contains("[Steve] FenraLix » You're already at maximum hearts! (10 ❤)"), out);
            assertTrue(out.contains("[Steve] Your hearts: ❤ 10/10"), out);
            assertTrue(out.contains("Now at 9 ❤"), out);
        }
    }

    @Test
    void naturalDeathCostsHeartsPerDeath() throws Exception {
        try (ServerHarness h = ServerHarness.start(folder,
                Map.of("hearts.lose-on-natural-death", true, "hearts.per-death", 2))) {
            String out = h.run("join Alex", "kill Alex", "Alex /hearts");
            // per-death 2 takes 10 - 2 = 8, and the maximum stays at 20, as "8/20" shows.
            assertTrue(out.contains("[Alex] FenraLix » You lost 2 heart(s)! Now at 8 ❤"), out);
            assertTrue(out.contains("[Alex] Your hearts: ❤ 8/20"), out);
            assertEquals(1, stored(folder, "Alex", "deaths"));
            assertEquals(2, stored(folder, "Alex", "hearts_lost"));
        }
    }
}
