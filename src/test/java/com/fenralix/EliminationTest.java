/*
 * Drives a victim to zero hearts and checks what elimination does under each elimination.action
 * setting. It also checks that elimination lasts across a restart or a rejoin and is applied again
 * at the next join. Starting everyone at one heart makes a single death eliminating. The
 * eliminated column must read 1 to show the state was stored. Two tests cover the cases where a
 * player at one heart is kept: elimination switched off, and the bypass permission.
 */
package com.fenralix;

import static com.fenralix.JoinQuitTest.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Map;

import org.bukkit.GameMode;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 9: elimination at the minimum, for each elimination.action, and the bypass. */
class EliminationTest {

    @TempDir
    Path folder;

    @Test
    void banEliminatesBansKicksAndRefusesTheJoin() throws Exception {
        // No action is set here, and the output shows a kick with the elimination notice, the
        // announcement sent to Steve, and a death sound.
        try (ServerHarness h = ServerHarness.start(folder, Map.of("hearts.starting", 1))) {
            String out = h.run("join Steve", "join Alex", "kill Alex Steve");
            assertTrue(out.contains("[Alex] (kicked) \nYOU HAVE BEEN ELIMINATED!"), out);
            assertTrue(out.contains("[Steve] FenraLix » ☠ Alex has been ELIMINATED by Steve!"), out);
            assertTrue(out.contains("[Steve] (sound) entity.wither.death"), out);
            assertEquals(1, stored(folder, "Alex", "eliminated"));
            assertEquals(1, stored(folder, "Alex", "deaths"));

            // restart reloads from the same folder, so refusing the join proves the ban outlived
            // the first server session.
            h.restart();
            assertTrue(h.run("join Alex").contains("[Alex] (refused) You are banned from this server."));
        }
    }

    @Test
    void spectatorKeepsThePlayerOnAndIsAppliedAgainAtJoin() throws Exception {
        // Natural deaths must cost hearts for "kill Alex" alone to take the last heart. With no
        // killer, the announcement has no "by" part and reaches the console.
        try (ServerHarness h = ServerHarness.start(folder, Map.of("hearts.starting", 1,
                "elimination.action", "spectator", "hearts.lose-on-natural-death", true))) {
            String out = h.run("join Alex", "kill Alex");
            assertTrue(out.contains("[Alex] (game mode) SPECTATOR"), out);
            assertTrue(out.contains("[console] FenraLix » ☠ Alex has been ELIMINATED!"), out);
            assertEquals(1, stored(folder, "Alex", "eliminated"));

            h.restart();
            out = h.run("join Alex");
            // The game mode is read from the live player after the restart, so the join itself
            // must set spectator again.
            assertEquals(GameMode.SPECTATOR, h.server().getPlayer("Alex").getGameMode());
            assertTrue(out.contains("[Alex] You have been eliminated!"), out);
            // An eliminated player gets the elimination notice in place of the returning-player
            // greeting.
            assertFalse(out.contains("Welcome back"), out);
        }
    }

    @Test
    void kickRemovesThePlayerWithoutBanAndKicksAgainAtJoin() throws Exception {
        try (ServerHarness h = ServerHarness.start(folder, Map.of("hearts.starting", 1, "elimination.action", "kick"))) {
            String out = h.run("join Steve", "join Alex", "kill Alex Steve");
            assertTrue(out.contains("[Alex] (kicked)"), out);
            assertEquals(1, stored(folder, "Alex", "eliminated"));

            // There is no restart here, so a rejoin in the same session is kicked again with the
            // reason shown.
            out = h.run("join Alex");
            assertTrue(out.contains("[Alex] (kicked) You have been eliminated!"), out);
        }
    }

    @Test
    void disabledEliminationKeepsThePlayer() throws Exception {
        // With elimination off, Alex shows 1/20 after the kill, so the count stops at one instead
        // of reaching zero.
        try (ServerHarness h = ServerHarness.start(folder, Map.of("hearts.starting", 1, "elimination.enabled", false))) {
            String out = h.run("join Steve", "join Alex", "kill Alex Steve", "Alex /hearts");
            assertTrue(out.contains("[Alex] Your hearts: ❤ 1/20") && !out.contains("ELIMINATED"), out);
            assertEquals(0, stored(folder, "Alex", "eliminated"));
        }
    }

    @Test
    void bypassPermissionKeepsOneHeart() throws Exception {
        try (ServerHarness h = ServerHarness.start(folder, Map.of("hearts.starting", 1))) {
            // perm grants Alex the permission before the kill. The loss message then reports 0
            // hearts lost, because the amount taken is cut so that one heart remains.
            String out = h.run("join Steve", "join Alex", "perm Alex fenralix.bypass.elimination true",
                    "kill Alex Steve", "Alex /hearts");
            assertTrue(out.contains("[Alex] FenraLix » You lost 0 heart(s)! Now at 1 ❤"), out);
            assertTrue(out.contains("[Alex] Your hearts: ❤ 1/20"), out);
            assertFalse(out.contains("ELIMINATED"), out);
            assertEquals(0, stored(folder, "Alex", "eliminated"));
        }
    }
}
