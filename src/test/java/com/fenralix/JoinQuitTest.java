/*
 * Checks that a first join stores 10 hearts and that a returning join applies the stored count to
 * max health. It also checks that quitting saves the hearts worked out from the player's current
 * max health. The stored helper that the other tests import lives here, and it reads a column
 * straight from the SQLite file.
 */
package com.fenralix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.bukkit.attribute.Attribute;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 2 and 3: first and returning joins, and the save on quit. */
class JoinQuitTest {

    @TempDir
    Path folder;

    @Test
    void firstJoinCreatesRecordAndReturningJoinAppliesStoredHearts() throws Exception {
        try (ServerHarness h = ServerHarness.start(folder)) {
            String first = h.run("join Steve");
            assertTrue(first.contains("You start with 10 ❤ hearts."), first);
            // Max health is two points per heart, so 10 hearts give 20.0, and after withdrawing 3
            // the remaining 7 give 14.0.
            assertEquals(20.0, h.server().getPlayer("Steve").getMaxHealth());
            assertEquals(10, stored(folder, "Steve", "hearts"));

            h.run("Steve /withdraw 3", "quit Steve");
            h.restart();
            String back = h.run("join Steve");
            assertTrue(back.contains("[Steve] FenraLix » Welcome back! You have 7 ❤ hearts."), back);
            assertEquals(14.0, h.server().getPlayer("Steve").getMaxHealth());
        }
    }

    @Test
    void quitSavesTheHeartsThePlayerHas() throws Exception {
        try (ServerHarness h = ServerHarness.start(folder)) {
            h.run("join Steve");
            // Max health changed outside the plugin: the quit reads it and stores it
            h.server().getPlayer("Steve").getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(30.0);
            String out = h.run("quit Steve");
            // 30.0 max health divided by two gives the 15 hearts saved.
            assertTrue(out.contains("Saved data for Steve (15 hearts)"), out);
            assertEquals(15, stored(folder, "Steve", "hearts"));
        }
    }

    /** A column of a player's row, read straight from plugins/FenraLix/playerdata.db; -1 when there is no row. */
    static int stored(Path folder, String player, String column) throws SQLException {
        // The column name is joined into the SQL text because placeholders bind only values, and
        // each caller passes a fixed column name. Each call opens and closes its own connection.
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + folder.resolve("plugins/FenraLix/playerdata.db"));
             PreparedStatement st = c.prepareStatement("SELECT " + column + " FROM uls_players WHERE player_name = ?")) {
            st.setString(1, player);
            try (ResultSet rs = st.executeQuery()) {
                // getInt returns 0 for SQL NULL, so a null column reads the same as zero.
                return rs.next() ? rs.getInt(1) : -1;
            }
        }
    }
}
