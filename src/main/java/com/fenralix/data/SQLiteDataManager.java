/*
 * Keeps player records in one SQLite table inside the plugin's data folder, with an in-memory map
 * of loaded records in front of it. initialize must run first, because it opens the single
 * connection that every query uses and creates the table and the name index. Lookups by UUID or by
 * name fill the map from the database. The objects handed out are the ones held in the map, so
 * changes made to them reach the database when savePlayerData or saveAll writes them back.
 * Targeted updates change the cached object, if one is loaded, and the row together. SQL failures
 * are logged and turned into empty, zero or unchanged results; only initialize rethrows them.
 */
package com.fenralix.data;

import com.fenralix.FenraLix;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.jetbrains.annotations.NotNull;

/**
 * SQLite implementation of DataManager.
 * <p>
 * Data is stored in a local .db file in the plugin's data folder.
 * </p>
 */
public class SQLiteDataManager implements DataManager {

    /**
     * Supplies the data folder and the logger that every failure is reported to.
     */
    private final FenraLix plugin;
    /**
     * Opened once by initialize and shared by every query, including the async variants; it is
     * null until then.
     */
    private Connection connection;
    private final File databaseFile;

    /**
     * Loaded records keyed by UUID. Entries are the live objects callers receive, so saveAll
     * persists whatever those objects hold. The leaderboard, name and count queries read rows
     * directly and do not see unsaved changes made here.
     */
    private final Map<UUID, PlayerData> cache;

    /**
     * Every template has a %s that is filled with the table name uls_players before use. The
     * column defaults apply only to inserts that leave out a column, which INSERT_OR_REPLACE never
     * does. SQLite does not enforce the VARCHAR lengths. The BOOLEAN column holds 0 or 1, which is
     * why the eliminated queries compare against 1.
     */
    private static final String CREATE_TABLE = """
            CREATE TABLE IF NOT EXISTS %s (
                uuid VARCHAR(36) PRIMARY KEY,
                player_name VARCHAR(16) NOT NULL,
                hearts INTEGER NOT NULL DEFAULT 10,
                kills INTEGER NOT NULL DEFAULT 0,
                deaths INTEGER NOT NULL DEFAULT 0,
                hearts_stolen INTEGER NOT NULL DEFAULT 0,
                hearts_lost INTEGER NOT NULL DEFAULT 0,
                eliminated BOOLEAN NOT NULL DEFAULT 0,
                last_updated BIGINT NOT NULL
            )
            """;

    private static final String CREATE_INDEX = "CREATE INDEX IF NOT EXISTS idx_player_name ON %s (player_name)";

    /**
     * Because uuid is the primary key, REPLACE deletes any existing row with the same UUID and
     * inserts the new one. A save therefore writes every column rather than merging with what was
     * stored.
     */
    private static final String INSERT_OR_REPLACE = """
            INSERT OR REPLACE INTO %s
            (uuid, player_name, hearts, kills, deaths, hearts_stolen, hearts_lost, eliminated, last_updated)
            VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)
            """;

    private static final String SELECT_BY_UUID = "SELECT * FROM %s WHERE uuid = ?";

    /**
     * Both sides are compared in lower case, so "Steve" finds a row stored as "steve". If several
     * rows match, the caller uses only the first one returned.
     */
    private static final String SELECT_BY_NAME = "SELECT * FROM %s WHERE LOWER(player_name) = LOWER(?)";

    /**
     * Selects only two columns, so its rows cannot go through parseResultSet, which reads all
     * nine.
     */
    private static final String SELECT_ELIMINATED = "SELECT uuid, player_name FROM %s WHERE eliminated = 1";

    private static final String UPDATE_HEARTS = "UPDATE %s SET hearts = ?, last_updated = ? WHERE uuid = ?";

    private static final String UPDATE_ELIMINATED = "UPDATE %s SET eliminated = ?, last_updated = ? WHERE uuid = ?";

    private static final String DELETE_PLAYER = "DELETE FROM %s WHERE uuid = ?";

    /**
     * LIMIT is bound as a parameter. Rows tied on kills, or on hearts in the next query, come back
     * in no defined order.
     */
    private static final String SELECT_TOP_KILLERS = "SELECT * FROM %s ORDER BY kills DESC LIMIT ?";

    private static final String SELECT_TOP_HEARTS = "SELECT * FROM %s ORDER BY hearts DESC LIMIT ?";

    /**
     * The caller appends % to the prefix, which makes this a case-insensitive starts-with match.
     */
    private static final String SELECT_NAMES_BY_PREFIX = "SELECT player_name FROM %s WHERE LOWER(player_name) LIKE LOWER(?)";

    private static final String COUNT_PLAYERS = "SELECT COUNT(*) FROM %s";

    private static final String COUNT_ELIMINATED = "SELECT COUNT(*) FROM %s WHERE eliminated = 1";

    /**
     * Only builds the file path and the empty map; nothing touches the database until initialize.
     */
    public SQLiteDataManager(@NotNull FenraLix plugin) {
        this.plugin = plugin;
        this.databaseFile = new File(plugin.getDataFolder(), "playerdata.db");
        this.cache = new ConcurrentHashMap<>();
    }

    // ==================== Connection Management ====================

    @Override
    public void initialize() {
        try {
            if (!plugin.getDataFolder().exists()) {
                plugin.getDataFolder().mkdirs();
            }

            // Uses the absolute file path, and SQLite creates the file on first connect if it does
            // not exist.
            String url = "jdbc:sqlite:" + databaseFile.getAbsolutePath();
            this.connection = DriverManager.getConnection(url);

            createTables();

            plugin.getLogger().info("SQLite database connected: " + databaseFile.getName());
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to initialize SQLite database!", e);
            // Rethrown unchecked, so the caller sees the failure instead of carrying on with a
            // null or half-prepared connection.
            throw new RuntimeException("Database initialization failed", e);
        }
    }

    /**
     * Both statements use IF NOT EXISTS, so running this on every start leaves an existing table
     * and its rows untouched.
     */
    private void createTables() throws SQLException {
        try (Statement stmt = connection.createStatement()) {
            stmt.execute(String.format(
                    CREATE_TABLE,
                    "uls_players"));
            stmt.execute(String.format(
                    CREATE_INDEX,
                    "uls_players"));
        }
    }

    @Override
    public void close() {
        // Saving comes before closing because savePlayerData needs the open connection. The map is
        // cleared only afterwards, so every cached record gets a save attempt first.
        saveAll();

        if (connection != null) {
            try {
                connection.close();
                plugin.getLogger().info("SQLite database connection closed");
            } catch (SQLException e) {
                plugin.getLogger().log(Level.WARNING, "Error closing database connection", e);
            }
        }

        cache.clear();
    }

    /**
     * Reports false both for a connection that was never opened and when the driver cannot say
     * whether it is closed.
     */
    @Override
    public boolean isConnected() {
        try {
            return connection != null && !connection.isClosed();
        } catch (SQLException e) {
            return false;
        }
    }

    // ==================== Player Data Operations ====================

    @Override
    public Optional<PlayerData> getPlayerData(@NotNull UUID uuid) {
        // A cache hit returns the same object without touching the database. A UUID with no row is
        // not cached, so each call for it queries again.
        PlayerData cached = cache.get(uuid);
        if (cached != null) {
            return Optional.of(cached);
        }

        String sql = String.format(
                SELECT_BY_UUID,
                "uls_players");

        try (PreparedStatement stmt = connection.prepareStatement(sql)) {
            stmt.setString(1, uuid.toString());

            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    PlayerData data = parseResultSet(rs);
                    cache.put(uuid, data);
                    return Optional.of(data);
                }
            }
        } catch (SQLException e) {
            plugin.getLogger().log(Level.WARNING, "Error fetching player data for " + uuid, e);
        }

        // Reached both when no row exists and after a logged SQL error, so callers cannot tell the
        // two cases apart.
        return Optional.empty();
    }

    @Override
    public Optional<PlayerData> getPlayerDataByName(@NotNull String name) {
        // Unlike getPlayerData, this always queries the database first, because the map is keyed
        // by UUID and not by name.
        String sql = String.format(
                SELECT_BY_NAME,
                "uls_players");

        try (PreparedStatement stmt = connection.prepareStatement(sql)) {
            stmt.setString(1, name);

            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    // A player already cached keeps the live object, with its unsaved changes.
                    PlayerData data = parseResultSet(rs);
                    PlayerData cached = cache.putIfAbsent(data.getUuid(), data);
                    return Optional.of(cached != null ? cached : data);
                }
            }
        } catch (SQLException e) {
            plugin.getLogger().log(Level.WARNING, "Error fetching player data for name " + name, e);
        }

        return Optional.empty();
    }

    @Override
    public CompletableFuture<Optional<PlayerData>> getPlayerDataAsync(@NotNull UUID uuid) {
        // Runs on CompletableFuture's default async pool and shares this instance's one connection
        // and map with other threads.
        return CompletableFuture.supplyAsync(() -> getPlayerData(uuid));
    }

    @Override
    public void savePlayerData(@NotNull PlayerData data) {
        // Cached before writing, so the record stays in the map even if the write below fails, and
        // saveAll will write it again.
        cache.put(data.getUuid(), data);

        String sql = String.format(
                INSERT_OR_REPLACE,
                "uls_players");

        try (PreparedStatement stmt = connection.prepareStatement(sql)) {
            stmt.setString(1, data.getUuid().toString());
            stmt.setString(2, data.getPlayerName());
            stmt.setInt(3, data.getHearts());
            stmt.setInt(4, data.getKills());
            stmt.setInt(5, data.getDeaths());
            stmt.setInt(6, data.getHeartsStolen());
            stmt.setInt(7, data.getHeartsLost());
            stmt.setBoolean(8, data.isEliminated());
            // The row gets the current time, not data.getLastUpdated(); the object's own timestamp
            // is left as it was.
            stmt.setLong(9, System.currentTimeMillis());

            stmt.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().log(Level.WARNING, "Error saving player data for " + data.getUuid(), e);
        }
    }

    @Override
    public CompletableFuture<Void> savePlayerDataAsync(@NotNull PlayerData data) {
        return CompletableFuture.runAsync(() -> savePlayerData(data));
    }

    @Override
    public boolean hasPlayerData(@NotNull UUID uuid) {
        // A cache miss falls through to getPlayerData, which also loads a found record into the
        // map.
        if (cache.containsKey(uuid)) {
            return true;
        }

        return getPlayerData(uuid).isPresent();
    }

    @Override
    public void deletePlayerData(@NotNull UUID uuid) {
        // Removed from the map first. If the DELETE then fails, the row stays in the database and
        // a later lookup loads it again.
        cache.remove(uuid);

        String sql = String.format(
                DELETE_PLAYER,
                "uls_players");

        try (PreparedStatement stmt = connection.prepareStatement(sql)) {
            stmt.setString(1, uuid.toString());
            stmt.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().log(Level.WARNING, "Error deleting player data for " + uuid, e);
        }
    }

    @Override
    public PlayerData createPlayerData(@NotNull UUID uuid, @NotNull String name, int startingHearts) {
        // Uses the same values as PlayerData.createDefault. The save uses INSERT OR REPLACE, so it
        // overwrites any row already stored for this UUID, and the new object becomes the cached
        // one.
        PlayerData data = new PlayerData(uuid, name, startingHearts,
                0, 0, 0, 0, false, System.currentTimeMillis());
        savePlayerData(data);
        return data;
    }

    // ==================== Elimination Operations ====================

    @Override
    public boolean isEliminated(@NotNull UUID uuid) {
        // An unknown player, or one whose lookup failed, counts as not eliminated.
        return getPlayerData(uuid)
                .map(PlayerData::isEliminated)
                .orElse(false);
    }

    @Override
    public void setEliminated(@NotNull UUID uuid, boolean eliminated) {
        // Only a record that is already cached is changed in memory; an uncached one is not
        // loaded. If no row exists for the UUID, the UPDATE changes nothing and no record is
        // created.
        PlayerData cached = cache.get(uuid);
        if (cached != null) {
            cached.setEliminated(eliminated);
        }

        String sql = String.format(
                UPDATE_ELIMINATED,
                "uls_players");

        try (PreparedStatement stmt = connection.prepareStatement(sql)) {
            stmt.setBoolean(1, eliminated);
            stmt.setLong(2, System.currentTimeMillis());
            stmt.setString(3, uuid.toString());
            stmt.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().log(Level.WARNING, "Error updating elimination status for " + uuid, e);
        }
    }

    @Override
    public List<UUID> getEliminatedPlayers() {
        List<UUID> eliminated = new ArrayList<>();

        String sql = String.format(
                SELECT_ELIMINATED,
                "uls_players");

        try (PreparedStatement stmt = connection.prepareStatement(sql);
                ResultSet rs = stmt.executeQuery()) {

            while (rs.next()) {
                eliminated.add(UUID.fromString(rs.getString("uuid")));
            }
        } catch (SQLException e) {
            plugin.getLogger().log(Level.WARNING, "Error fetching eliminated players", e);
        }

        return eliminated;
    }

    @Override
    public List<String> getEliminatedPlayerNames() {
        List<String> names = new ArrayList<>();

        // Same query as getEliminatedPlayers, but reads the name column. Names come from the
        // table, so a rename held only in memory does not show here.
        String sql = String.format(
                SELECT_ELIMINATED,
                "uls_players");

        try (PreparedStatement stmt = connection.prepareStatement(sql);
                ResultSet rs = stmt.executeQuery()) {

            while (rs.next()) {
                names.add(rs.getString("player_name"));
            }
        } catch (SQLException e) {
            plugin.getLogger().log(Level.WARNING, "Error fetching eliminated player names", e);
        }

        return names;
    }

    // ==================== Statistics Operations ====================

    @Override
    public void updateKills(@NotNull UUID uuid, int kills) {
        // Changes the cached object, if loaded, and writes the single column through updateField.
        // The three methods below follow the same pattern, and none of them creates a missing
        // record.
        Optional.ofNullable(cache.get(uuid)).ifPresent(data -> data.setKills(kills));
        updateField(uuid, "kills", kills);
    }

    @Override
    public void updateDeaths(@NotNull UUID uuid, int deaths) {
        Optional.ofNullable(cache.get(uuid)).ifPresent(data -> data.setDeaths(deaths));
        updateField(uuid, "deaths", deaths);
    }

    @Override
    public void updateHeartsStolen(@NotNull UUID uuid, int heartsStolen) {
        Optional.ofNullable(cache.get(uuid)).ifPresent(data -> data.setHeartsStolen(heartsStolen));
        updateField(uuid, "hearts_stolen", heartsStolen);
    }

    @Override
    public void updateHeartsLost(@NotNull UUID uuid, int heartsLost) {
        Optional.ofNullable(cache.get(uuid)).ifPresent(data -> data.setHeartsLost(heartsLost));
        updateField(uuid, "hearts_lost", heartsLost);
    }

    @Override
    public void updateHearts(@NotNull UUID uuid, int hearts) {
        // Uses its own statement rather than updateField. An uncached player is updated only in
        // the database.
        PlayerData cached = cache.get(uuid);
        if (cached != null) {
            cached.setHearts(hearts);
        }

        String sql = String.format(
                UPDATE_HEARTS,
                "uls_players");

        try (PreparedStatement stmt = connection.prepareStatement(sql)) {
            stmt.setInt(1, hearts);
            stmt.setLong(2, System.currentTimeMillis());
            stmt.setString(3, uuid.toString());
            stmt.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().log(Level.WARNING, "Error updating hearts for " + uuid, e);
        }
    }

    @Override
    public int getHearts(@NotNull UUID uuid) {
        // -1 marks a missing record or a failed lookup, so it cannot be mistaken for a player at 0
        // hearts.
        return getPlayerData(uuid)
                .map(PlayerData::getHearts)
                .orElse(-1);
    }

    // ==================== Leaderboard Operations ====================

    @Override
    public List<PlayerData> getTopKillers(int limit) {
        return getTopPlayers(SELECT_TOP_KILLERS, limit);
    }

    @Override
    public List<PlayerData> getTopHearts(int limit) {
        return getTopPlayers(SELECT_TOP_HEARTS, limit);
    }

    /**
     * Rows are parsed into new objects that are not put in the map, so they may differ from cached
     * records, and changing them affects nothing stored. Example: getTopKillers(3) binds 3 to
     * LIMIT and returns at most three records, highest kills first.
     */
    private List<PlayerData> getTopPlayers(String sqlTemplate, int limit) {
        List<PlayerData> players = new ArrayList<>();

        String sql = String.format(
                sqlTemplate,
                "uls_players");

        try (PreparedStatement stmt = connection.prepareStatement(sql)) {
            stmt.setInt(1, limit);

            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    players.add(parseResultSet(rs));
                }
            }
        } catch (SQLException e) {
            plugin.getLogger().log(Level.WARNING, "Error fetching top players", e);
        }

        return players;
    }

    // ==================== Utility Operations ====================

    @Override
    public List<String> getPlayerNamesByPrefix(@NotNull String prefix) {
        List<String> names = new ArrayList<>();

        String sql = String.format(
                SELECT_NAMES_BY_PREFIX,
                "uls_players");

        try (PreparedStatement stmt = connection.prepareStatement(sql)) {
            // Example: the prefix "ab" becomes the pattern "ab%", which matches "Abby" and "ABE"
            // case-insensitively. An empty prefix becomes "%" and returns every name.
            stmt.setString(1, prefix + "%");

            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    // LIKE also reads a "_" or "%" in the prefix as a wildcard, so each name is
                    // checked to really start with the prefix.
                    String name = rs.getString("player_name");
                    if (name.toLowerCase().startsWith(prefix.toLowerCase())) {
                        names.add(name);
                    }
                }
            }
        } catch (SQLException e) {
            plugin.getLogger().log(Level.WARNING, "Error fetching player names by prefix", e);
        }

        return names;
    }

    @Override
    public void saveAll() {
        // Saves one record at a time through savePlayerData, each in its own statement. A failure
        // is logged for that record and the loop goes on.
        for (PlayerData data : cache.values()) {
            savePlayerData(data);
        }
        // The count is the map's size, which includes records whose save failed.
        plugin.getLogger().info("Saved " + cache.size() + " player records");
    }

    @Override
    public int getPlayerCount() {
        return getCount(COUNT_PLAYERS);
    }

    @Override
    public int getEliminatedCount() {
        return getCount(COUNT_ELIMINATED);
    }

    /**
     * Returns the first column of the first row; an error or an empty result gives 0.
     */
    private int getCount(String sqlTemplate) {
        String sql = String.format(sqlTemplate, "uls_players");

        try (PreparedStatement stmt = connection.prepareStatement(sql);
                ResultSet rs = stmt.executeQuery()) {

            if (rs.next()) {
                return rs.getInt(1);
            }
        } catch (SQLException e) {
            plugin.getLogger().log(Level.WARNING, "Error getting count", e);
        }

        return 0;
    }

    // ==================== Private Helpers ====================

    private void updateField(@NotNull UUID uuid, @NotNull String field, int value) {
        // field is formatted into the SQL text rather than bound, so it must be a column name. The
        // callers pass only kills, deaths, hearts_stolen and hearts_lost.
        String sql = String.format(
                "UPDATE %s SET %s = ?, last_updated = ? WHERE uuid = ?",
                "uls_players", field);

        try (PreparedStatement stmt = connection.prepareStatement(sql)) {
            stmt.setInt(1, value);
            stmt.setLong(2, System.currentTimeMillis());
            stmt.setString(3, uuid.toString());
            stmt.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().log(Level.WARNING, "Error updating " + field + " for " + uuid, e);
        }
    }

    /**
     * Reads columns by name, so the query must select all nine columns, as the SELECT * templates
     * do. Values go straight to the constructor, which does not clamp negatives the way the
     * setters do.
     */
    private PlayerData parseResultSet(ResultSet rs) throws SQLException {
        return new PlayerData(
                UUID.fromString(rs.getString("uuid")),
                rs.getString("player_name"),
                rs.getInt("hearts"),
                rs.getInt("kills"),
                rs.getInt("deaths"),
                rs.getInt("hearts_stolen"),
                rs.getInt("hearts_lost"),
                rs.getBoolean("eliminated"),
                rs.getLong("last_updated"));
    }
}
