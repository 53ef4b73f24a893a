/*
 * Checks the timed tasks by letting intervals pass with wait actions. Heart decay lowers online
 * players' hearts down to a floor and skips holders of the heart-loss bypass. Auto-save writes
 * cached player data and live max health to playerdata.db. Results are read from chat lines,
 * /hearts and the database file.
 */
package com.fenralix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Map;

import org.bukkit.attribute.Attribute;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 21 and 22: heart decay and auto-save run on their intervals. */
class TasksTest {

    @TempDir
    Path folder;

    @Test
    void heartDecayStopsAtTheMinimumAndSkipsBypass() throws Exception {
        // Each wait of 1 takes 2 hearts from Steve's 10, down to 8. The next takes only 1, since 6
        // would pass the minimum of 7, and the third takes none.
        try (ServerHarness h = ServerHarness.start(folder, Map.of("heart-decay.enabled", true,
                "heart-decay.interval", 1, "heart-decay.amount", 2, "heart-decay.minimum-hearts", 7))) {
            // Alex's bypass keeps him at 10 throughout.
            h.run("join Steve", "join Alex", "perm Alex fenralix.bypass.heartloss true");
            String first = h.run("wait 1");
            assertTrue(first.contains("[Steve] FenraLix » Your hearts have decayed! Lost 2 heart(s). Now at 8 ❤"), first);
            assertFalse(first.contains("[Alex]"), first);
            String second = h.run("wait 1");
            assertTrue(second.contains("Lost 1 heart(s). Now at 7 ❤"), second);
            assertFalse(h.run("wait 1").contains("decayed"));
            assertTrue(h.run("Steve /hearts", "Alex /hearts").contains("[Steve] Your hearts: ❤ 7/20\n[Alex] Your hearts: ❤ 10/20"));
        }
    }

    @Test
    void autoSaveWritesOnlinePlayersOnTheInterval() throws Exception {
        try (ServerHarness h = ServerHarness.start(folder, Map.of("auto-save.interval", 1))) {
            h.run("join Steve");
            // A change held only in the plugin's cache reaches storage through the auto-save.
            h.plugin().getDataManager().getPlayerData(h.server().getPlayer("Steve").getUniqueId()).get().incrementKills();
            // So does the live max health, which the save reads before it writes.
            h.server().getPlayer("Steve").getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(30);
            assertEquals(0, stored("kills"));
            // Waiting just past the interval of 1 lets one auto-save run.
            String out = h.run("wait 1.1");
            assertTrue(out.contains("[INFO] [FenraLix] Auto-saved 1 player(s)"), out);
            assertEquals(1, stored("kills"));
            // A max health of 30 is stored as 15 hearts, two health points each.
            assertEquals(15, stored("hearts"));
        }
    }

    /**
     * Reads one column from Steve's row in the database file, failing the test if that row is
     * missing.
     */
    private int stored(String column) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + folder.resolve("plugins/FenraLix/playerdata.db"));
             ResultSet rs = c.createStatement().executeQuery("SELECT " + column + " FROM uls_players WHERE player_name = 'Steve'")) {
            assertTrue(rs.next());
            return rs.getInt(1);
        }
    }
}
