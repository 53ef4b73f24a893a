/*
 * Runs the plugin against a MySQL-compatible server. It checks that player data and its queries
 * survive a restart, and that a bad login stops the plugin from enabling. Connection settings are
 * read once into static fields. config builds the plugin settings from them, and connect opens a
 * direct JDBC connection that the tests use to reset and inspect the uls_players table. dropTable
 * runs before each test, so no rows carry over from an earlier run.
 */
package com.fenralix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenralix.data.DataManager;
import com.fenralix.data.MySQLDataManager;
import com.fenralix.data.PlayerData;

/**
 * Job 27: storage in MySQL / MariaDB. Needs the MariaDB that .ci/run sets up; the address and account
 * come from the system properties fenralix.mysql.host/port/database/username/password or the
 * environment variables FENRALIX_MYSQL_HOST/..., defaulting to 127.0.0.1:3306 fenralix_test
 * fenralix/fenralix. An unreachable server fails the test.
 */
class MySQLStorageTest {

    /**
     * Each setting is resolved when the class loads, so later changes to properties or the
     * environment are not seen.
     */
    private static final String HOST = setting("host", "127.0.0.1");
    /**
     * A port that is not a number makes parseInt throw while the class loads, which fails every
     * test here.
     */
    private static final int PORT = Integer.parseInt(setting("port", "3306"));
    private static final String DATABASE = setting("database", "fenralix_test");
    private static final String USER = setting("username", "fenralix");
    private static final String PASSWORD = setting("password", "fenralix");

    @TempDir
    Path folder;

    private static String setting(String key, String def) {
        // The key is upper-cased for the environment name, so "host" looks up FENRALIX_MYSQL_HOST.
        String env = System.getenv("FENRALIX_MYSQL_" + key.toUpperCase());
        // A system property wins over the environment variable, which wins over the default.
        return System.getProperty("fenralix.mysql." + key, env != null ? env : def);
    }

    /**
     * The password is a parameter so a test can pass a wrong one. The other settings always come
     * from the resolved constants.
     */
    private static Map<String, Object> config(String type, String password) {
        Map<String, Object> config = new HashMap<>();
        config.put("database.type", type);
        config.put("database.mysql.host", HOST);
        config.put("database.mysql.port", PORT);
        config.put("database.mysql.database", DATABASE);
        config.put("database.mysql.username", USER);
        config.put("database.mysql.password", password);
        return config;
    }

    private static Connection connect() throws Exception {
        return DriverManager.getConnection("jdbc:mysql://" + HOST + ":" + PORT + "/" + DATABASE, USER, PASSWORD);
    }

    @BeforeEach
    void dropTable() throws Exception {
        try (Connection conn = connect(); Statement stmt = conn.createStatement()) {
            // Only the plugin's table is dropped, not the database, so each test begins with the
            // plugin creating the table afresh.
            stmt.execute("DROP TABLE IF EXISTS uls_players");
        }
    }

    @Test
    void playerDataIsKeptInMariaDbAcrossRestart() throws Exception {
        try (ServerHarness h = ServerHarness.start(folder, config("mysql", PASSWORD))) {
            assertInstanceOf(MySQLDataManager.class, h.plugin().getDataManager());
            // Steve goes 10 - 1 = 9 after withdrawing, then +1 for each of two kills, giving 11
            // with 2 stolen. Alex goes 10 - 1 = 9, is set to 1, and the second kill eliminates him
            // with 2 deaths.
            h.run("join Steve", "join Alex", "Steve /withdraw 1", "kill Alex Steve", "/uls sethearts Alex 1",
                    "kill Alex Steve");
            h.restart();

            DataManager data = h.plugin().getDataManager();
            // The lookups use "steve" and "ALEX" to show that matching ignores case while the
            // stored name keeps its own case.
            PlayerData steve = data.getPlayerDataByName("steve").orElseThrow();
            assertEquals("Steve", steve.getPlayerName());
            assertEquals(11, steve.getHearts());
            assertEquals(2, steve.getKills());
            assertEquals(2, steve.getHeartsStolen());
            PlayerData alex = data.getPlayerDataByName("ALEX").orElseThrow();
            assertTrue(alex.isEliminated());
            assertTrue(data.isEliminated(alex.getUuid()));
            assertFalse(data.isEliminated(steve.getUuid()));
            assertEquals(2, alex.getDeaths());
            assertEquals(List.of("Alex"), data.getEliminatedPlayerNames());
            assertEquals(2, data.getPlayerCount());
            assertEquals(1, data.getEliminatedCount());
            // Top killers puts Steve with 2 kills before Alex with 0, and asking for 5 returns
            // only the 2 stored players.
            assertEquals(List.of("Steve", "Alex"), data.getTopKillers(5).stream().map(PlayerData::getPlayerName).toList());
            assertEquals("Steve", data.getTopHearts(1).get(0).getPlayerName());
            assertTrue(data.getPlayerDataByName("Notch").isEmpty());

            // Reading the row directly confirms the value is in the database itself, not only in
            // the plugin's objects.
            try (Connection conn = connect();
                    PreparedStatement stmt = conn.prepareStatement("SELECT hearts FROM uls_players WHERE player_name = ?")) {
                stmt.setString(1, "Steve");
                try (ResultSet rs = stmt.executeQuery()) {
                    assertTrue(rs.next());
                    assertEquals(11, rs.getInt(1));
                }
            }
            // After the restart, the stored 11 hearts are applied at join.
            String out = h.run("join Steve", "Steve /hearts");
            assertTrue(out.contains("[Steve] Your hearts: ❤ 11/20"), out);
        }
    }

    @Test
    void mariadbTypeUsesTheSameStoreAndABadLoginStopsTheEnable() throws Exception {
        // The wrong password makes the enable fail: the plugin stays disabled and no instance is
        // kept.
        try (ServerHarness h = ServerHarness.start(folder, config("mariadb", PASSWORD + "-wrong"))) {
            assertFalse(h.server().getPluginManager().isPluginEnabled("FenraLix"));
            assertNull(FenraLix.getInstanceOrNull());
        }
        // The config is rewritten with the right password before the second start, and the
        // "mariadb" type then gets the same MySQL store, connected.
        ServerHarness.configure(folder, config("mariadb", PASSWORD));
        try (ServerHarness h = ServerHarness.start(folder)) {
            assertInstanceOf(MySQLDataManager.class, h.plugin().getDataManager());
            assertTrue(h.plugin().getDataManager().isConnected());
        }
    }
}
