/*
 * Drives the revive flow end to end: each test starts a server in a temporary folder with config
 * overrides, sends actions such as join, kill, use, click and view through ServerHarness, and
 * checks the printed lines. Menu checks rest on slots seen in view output. In the list, heads
 * start at slot 10, page arrows sit at 53 and 45, and 49 closes. In the confirm menu, 11 confirms
 * and 15 cancels. A kill action names the victim first, then the killer.
 */
package com.fenralix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 10 and 11: the Revive Crystal menu and /uls revive. */
class ReviveTest {

    /**
     * At one starting heart a single death eliminates a player, and on-revive sets the revived
     * player's hearts, seen later as ❤ 5/20.
     */
    private static final Map<String, Object> ONE_HEART = Map.of("hearts.starting", 1, "hearts.on-revive", 5);

    /**
     * JUnit gives each test a new empty directory, so no config.yml or database carries over from
     * another test.
     */
    @TempDir
    Path folder;

    @Test
    void crystalMenuConfirmsAndRevives() throws Exception {
        try (ServerHarness h = ServerHarness.start(folder, ONE_HEART)) {
            // Alex, killed by Steve at one heart, is eliminated; Steve gets two crystals and uses
            // one.
            h.run("join Steve", "join Alex", "kill Alex Steve", "/uls giveitem revive Steve 2", "use Steve");
            assertTrue(h.run("view Steve").contains("10: PLAYER_HEAD x1 \"Alex\""));
            assertTrue(h.run("click Steve 10").contains("(opened) Confirm Revive"));
            // Cancel goes back to the list
            assertTrue(h.run("click Steve 15").contains("(opened) Revive a Player"));
            String out = h.run("click Steve 10", "click Steve 11");
            assertTrue(out.contains("[Steve] FenraLix » Successfully revived Alex!"), out);
            assertTrue(out.contains("[console] FenraLix » ✦ Alex has been REVIVED by Steve!"), out);
            // Of the two crystals, shown as BEACON, one was spent.
            assertTrue(h.run("inv Steve").contains("0: BEACON x1"));
            // Alex now joins with the on-revive 5 hearts, not the starting 1.
            out = h.run("join Alex", "Alex /hearts");
            assertTrue(out.contains("[Alex] Your hearts: ❤ 5/20"), out);
        }
    }

    @Test
    void menuPagesAndCloses() throws Exception {
        // Natural-death heart loss lets a kill with no killer eliminate a one-heart player.
        Map<String, Object> config = Map.of("hearts.starting", 1, "hearts.lose-on-natural-death", true);
        try (ServerHarness h = ServerHarness.start(folder, config)) {
            List<String> actions = new ArrayList<>(List.of("join Steve", "/uls giveitem revive Steve 1"));
            for (int i = 10; i < 40; i++) {
                actions.add("join P" + i);
                actions.add("kill P" + i);
            }
            h.run(actions.toArray(String[]::new));
            h.run("use Steve");
            String page1 = h.run("view Steve");
            // Thirty heads overflow one page. Page 1 holds 28 of them, P10 in slot 10 through P37
            // in slot 43, which fits four rows of seven, with the next arrow at 53.
            assertTrue(page1.contains("43: PLAYER_HEAD x1 \"P37\"") && page1.contains("53: SPECTRAL_ARROW"), page1);
            h.run("click Steve 53");
            String page2 = h.run("view Steve");
            // P38 and P39, the two left over, start page 2.
            assertTrue(page2.contains("10: PLAYER_HEAD x1 \"P38\"") && page2.contains("11: PLAYER_HEAD x1 \"P39\""), page2);
            assertTrue(page2.contains("45: SPECTRAL_ARROW") && !page2.contains("12: PLAYER_HEAD"), page2);
            // A head on page 2 selects that player
            assertTrue(h.run("click Steve 11").contains("(opened) Confirm Revive"));
            // Cancel, then the next and previous arrows; whichever page cancel returns to, this
            // ends on page 1.
            h.run("click Steve 15", "click Steve 53", "click Steve 45");
            assertTrue(h.run("view Steve").contains("10: PLAYER_HEAD x1 \"P10\""));
            assertTrue(h.run("click Steve 49").contains("(closed) Revive a Player"));
            assertTrue(h.run("view Steve").contains("no inventory open"));
        }
    }

    @Test
    void crystalRulesAndRefusals() throws Exception {
        Map<String, Object> config = Map.of("hearts.starting", 1, "revive.cooldown", 90);
        try (ServerHarness h = ServerHarness.start(folder, config)) {
            h.run("join Steve", "join Alex", "kill Alex Steve", "join Bob", "kill Bob Steve", "/uls giveitem revive Steve 3");
            // A crystal outside the main hand is the one spent
            h.run("use Steve", "hold Steve 4", "click Steve 10", "click Steve 11");
            assertTrue(h.run("inv Steve").contains("0: BEACON x2"));
            // The cooldown now refuses the next use
            String out = h.run("hold Steve 0", "use Steve");
            assertTrue(out.contains("You must wait ") && out.contains("s before using this again!") && !out.contains("(opened)"), out);
            // Without any crystal the confirm is refused and nobody is revived
            h.run("perm Steve fenralix.bypass.cooldown true", "use Steve", "click Steve 10");
            h.server().getPlayer("Steve").getInventory().clear();
            out = h.run("click Steve 11");
            assertTrue(out.contains("You need a Revive Crystal to revive players!"), out);
            assertTrue(h.run("join Bob").contains("(refused)"));
        }
        // The folder keeps the first server's config.yml, so this only adds revive.enabled false,
        // and the start with no overrides leaves the file as it is.
        ServerHarness.configure(folder, Map.of("revive.enabled", false));
        try (ServerHarness h = ServerHarness.start(folder, Map.of())) {
            String out = h.run("join Steve", "/uls giveitem revive Steve 1", "use Steve");
            assertTrue(out.contains("The revive system is currently disabled!") && !out.contains("(opened)"), out);
        }
    }

    @Test
    void reviveBringsASpectatorBackToSurvival() throws Exception {
        try (ServerHarness h = ServerHarness.start(folder, Map.of("hearts.starting", 1, "elimination.action", "spectator"))) {
            h.run("join Steve", "join Alex", "join Bob", "kill Alex Steve", "kill Bob Steve");
            assertTrue(h.run("/uls revive Alex").contains("[Alex] (game mode) SURVIVAL"));
            // Alex is back, so slot 10 of the list is now Bob.
            h.run("/uls giveitem revive Steve 1", "use Steve", "click Steve 10");
            assertTrue(h.run("click Steve 11").contains("[Bob] (game mode) SURVIVAL"));
        }
    }

    @Test
    void adminReviveUnbansAndRefuses() throws Exception {
        try (ServerHarness h = ServerHarness.start(folder, ONE_HEART)) {
            h.run("join Steve", "join Alex", "kill Alex Steve");
            assertTrue(h.run("join Alex").contains("(refused)"));
            String out = h.run("/uls revive Alex");
            assertTrue(out.contains("[console] FenraLix » Successfully revived Alex!"), out);
            // The broadcast reaches online Steve and names CONSOLE as the reviver.
            assertTrue(out.contains("[Steve] FenraLix » ✦ Alex has been REVIVED by CONSOLE!"), out);
            out = h.run("join Alex", "Alex /hearts");
            assertTrue(out.contains("Alex joined the game") && out.contains("❤ 5/20"), out);

            // A second revive of the same player is refused, as are an unknown name, a player
            // without permission and a missing argument.
            assertTrue(h.run("/uls revive Alex").contains("Player Alex is not eliminated!"));
            assertTrue(h.run("/uls revive Nobody").contains("Player Nobody not found in database!"));
            assertTrue(h.run("Steve /uls revive Alex").contains("You don't have permission"));
            assertTrue(h.run("/uls revive").contains("Usage: /uls revive <player>"));
        }
    }
}
