/*
 * Checks that player rows are written to the uls_players table in plugins/FenraLix/playerdata.db,
 * reading the file over JDBC while the server runs. It then checks that a restart in the same
 * folder reads those rows back.
 */
package com.fenralix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 26: SQLite storage in plugins/FenraLix/playerdata.db survives a restart. */
class SQLiteStorageTest {

    @TempDir
    Path folder;

    @Test
    void playersAreStoredInPlayerdataDbAndSurviveARestart() throws Exception {
        try (ServerHarness h = ServerHarness.start(folder)) {
            // One kill moves a heart from Alex to Steve. From 10 each, Alex ends with 9 hearts and
            // one death, Steve with 11 hearts and one kill.
            h.run("join Steve", "join Alex", "kill Alex Steve", "quit Steve", "quit Alex");
            try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + folder.resolve("plugins/FenraLix/playerdata.db"));
                 ResultSet rs = c.createStatement().executeQuery(
                         "SELECT player_name, hearts, kills, deaths FROM uls_players ORDER BY player_name")) {
                StringBuilder rows = new StringBuilder();
                while (rs.next()) {
                    rows.append(rs.getString(1)).append(' ').append(rs.getInt(2)).append(' ')
                            .append(rs.getInt(3)).append(' ').append(rs.getInt(4)).append(';');
                }
                assertEquals("Alex 9 0 1;Steve 11 1 0;", rows.toString());
            }
            // The restarted server can learn Steve's 11 hearts only from the database.
            h.restart();
            String out = h.run("join Steve", "Steve /hearts");
            assertTrue(out.contains("Welcome back! You have 11 ❤ hearts."), out);
            assertTrue(out.contains("[Steve] Your hearts: ❤ 11/20"), out);
        }
    }
}
