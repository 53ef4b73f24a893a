/*
 * Keeps player records (hearts, kills, deaths, hearts stolen and lost, an elimination flag) in one
 * MySQL table reached through a HikariCP pool, with an in-memory map keyed by UUID in front of it.
 * initialize must run before anything else, since it builds the pool and creates the table; every
 * other method borrows a pooled connection for a single call and hands it back through
 * try-with-resources. Lookups by UUID try the map first and cache what they load, while stat and
 * status updates change the cached object and then the row. Most SQL failures are logged and
 * turned into an empty or default result; only initialize throws. close writes every cached record
 * back, then shuts the pool and empties the map.
 */
package com.fenralix.data;

import com.fenralix.FenraLix;
import com.fenralix.config.Settings;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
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
 * MySQL implementation of DataManager.
 * 
 * <p>
 * Uses HikariCP for connection pooling.
 * 
 */
public class MySQLDataManager implements DataManager {

    private final FenraLix plugin;
    private final Settings settings;
    /**
     * Stays null until initialize succeeds, so every query method depends on initialize having run
     * first.
     */
    private HikariDataSource dataSource;

    /**
     * A ConcurrentHashMap, because the async methods touch it from common-pool threads while other
     * callers use it directly. Entries are added by getPlayerData, getPlayerDataByName,
     * savePlayerData and createPlayerData, and are removed only by deletePlayerData and close. A
     * null UUID key makes get and put throw NullPointerException.
     */
    private final Map<UUID, PlayerData> cache;

    // Schema creation SQL
    private static final String CREATE_TABLE = """
            CREATE TABLE IF NOT EXISTS %s (
                uuid VARCHAR(36) PRIMARY KEY,
                player_name VARCHAR(16) NOT NULL,
                hearts INT NOT NULL DEFAULT 10,
                kills INT NOT NULL DEFAULT 0,
                deaths INT NOT NULL DEFAULT 0,
                hearts_stolen INT NOT NULL DEFAULT 0,
                hearts_lost INT NOT NULL DEFAULT 0,
                eliminated BOOLEAN NOT NULL DEFAULT FALSE,
                last_updated BIGINT NOT NULL,
                INDEX idx_player_name (player_name),
                INDEX idx_eliminated (eliminated)
            ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci
            """;

    /**
     * Keyed on the uuid primary key, so one statement serves both cases: a new player is inserted
     * and an existing row has every column overwritten. last_updated is filled with the current
     * time, not with the timestamp held in PlayerData.
     */
    private static final String INSERT_OR_UPDATE = """
            INSERT INTO %s
            (uuid, player_name, hearts, kills, deaths, hearts_stolen, hearts_lost, eliminated, last_updated)
            VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)
            ON DUPLICATE KEY UPDATE
            player_name = VALUES(player_name),
            hearts = VALUES(hearts),
            kills = VALUES(kills),
            deaths = VALUES(deaths),
            hearts_stolen = VALUES(hearts_stolen),
            hearts_lost = VALUES(hearts_lost),
            eliminated = VALUES(eliminated),
            last_updated = VALUES(last_updated)
            """;

    /**
     * Each %s in these templates is filled with the table name "uls_players" by String.format when
     * the query runs, and every ? is bound as a parameter.
     */
    private static final String SELECT_BY_UUID = "SELECT * FROM %s WHERE uuid = ?";
    /**
     * Both sides go through LOWER, so "Steve" matches "steve". If several rows match, the callers
     * read only the first.
     */
    private static final String SELECT_BY_NAME = "SELECT * FROM %s WHERE LOWER(player_name) = LOWER(?)";
    private static final String SELECT_ELIMINATED = "SELECT uuid, player_name FROM %s WHERE eliminated = TRUE";
    private static final String UPDATE_HEARTS = "UPDATE %s SET hearts = ?, last_updated = ? WHERE uuid = ?";
    private static final String UPDATE_ELIMINATED = "UPDATE %s SET eliminated = ?, last_updated = ? WHERE uuid = ?";
    private static final String DELETE_PLAYER = "DELETE FROM %s WHERE uuid = ?";
    private static final String SELECT_TOP_KILLERS = "SELECT * FROM %s ORDER BY kills DESC LIMIT ?";
    private static final String SELECT_TOP_HEARTS = "SELECT * FROM %s ORDER BY hearts DESC LIMIT ?";
    /**
     * The 50-row cap applies before the Java-side prefix check in getPlayerNamesByPrefix, so that
     * method can return fewer than 50 names even when more names match.
     */
    private static final String SELECT_NAMES_BY_PREFIX = "SELECT player_name FROM %s WHERE LOWER(player_name) LIKE LOWER(?) LIMIT 50";
    private static final String COUNT_PLAYERS = "SELECT COUNT(*) FROM %s";
    private static final String COUNT_ELIMINATED = "SELECT COUNT(*) FROM %s WHERE eliminated = TRUE";

    /**
     * Creates a new MySQLDataManager.
     * 
     * @param plugin   The plugin instance
     * @param settings The settings instance
     */
    public MySQLDataManager(@NotNull FenraLix plugin, @NotNull Settings settings) {
        this.plugin = plugin;
        this.settings = settings;
        this.cache = new ConcurrentHashMap<>();
    }

    @Override
    public void initialize() {
        try {
            // Configure HikariCP
            HikariConfig config = new HikariConfig();

            // The %s for useSSL takes the boolean's text, so the URL gets useSSL=true or
            // useSSL=false.
            String jdbcUrl = String.format(
                    "jdbc:mysql://%s:%d/%s?useSSL=%s&autoReconnect=true&useUnicode=true&characterEncoding=UTF-8",
                    settings.getMysqlHost(),
                    settings.getMysqlPort(),
                    settings.getMysqlDatabase(),
                    settings.isMysqlUseSSL());

            config.setJdbcUrl(jdbcUrl);
            config.setUsername(settings.getMysqlUsername());
            config.setPassword(settings.getMysqlPassword());
            config.setMaximumPoolSize(settings.getMysqlPoolSize());
            // Hikari reads these durations in milliseconds: connections idle for 5 minutes may be
            // retired, a borrow waits up to 10 seconds, and no connection lives past 30 minutes.
            config.setMinimumIdle(2);
            config.setIdleTimeout(300000);
            config.setConnectionTimeout(10000);
            config.setMaxLifetime(1800000);

            // MySQL-specific optimizations
            config.addDataSourceProperty("cachePrepStmts", "true");
            config.addDataSourceProperty("prepStmtCacheSize", "250");
            config.addDataSourceProperty("prepStmtCacheSqlLimit", "2048");
            config.addDataSourceProperty("useServerPrepStmts", "true");
            config.addDataSourceProperty("useLocalSessionState", "true");
            config.addDataSourceProperty("rewriteBatchedStatements", "true");
            config.addDataSourceProperty("cacheResultSetMetadata", "true");
            config.addDataSourceProperty("cacheServerConfiguration", "true");
            config.addDataSourceProperty("elideSetAutoCommits", "true");
            config.addDataSourceProperty("maintainTimeStats", "false");

            config.setPoolName("FenraLix-Pool");

            // Building the data source opens the pool, so a bad host or bad credentials surface
            // here and fall into the catch below.
            dataSource = new HikariDataSource(config);

            // Create tables
            createTables();

            plugin.getLogger().info("MySQL database connected to " + settings.getMysqlHost() + ":"
                    + settings.getMysqlPort());

        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to initialize MySQL database!", e);
            // The original error is logged first and then rethrown wrapped, so the caller can stop
            // startup instead of running with no pool.
            throw new RuntimeException("Database initialization failed", e);
        }
    }

    private void createTables() throws SQLException {
        try (Connection conn = dataSource.getConnection();
                Statement stmt = conn.createStatement()) {

            // CREATE TABLE IF NOT EXISTS makes this harmless on every start. An existing table
            // keeps its columns, though, so a changed schema does not reach it.
            stmt.execute(String.format(CREATE_TABLE, "uls_players"));
        }
    }

    private Connection getConnection() throws SQLException {
        return dataSource.getConnection();
    }

    /**
     * Order matters here: saveAll needs open connections, so it runs before the pool closes, and
     * the cache is cleared last.
     */
    @Override
    public void close() {
        // Save all cached data
        saveAll();

        if (dataSource != null && !dataSource.isClosed()) {
            dataSource.close();
            plugin.getLogger().info("MySQL connection pool closed");
        }

        cache.clear();
    }

    @Override
    public boolean isConnected() {
        return dataSource != null && !dataSource.isClosed();
    }

    @Override
    public Optional<PlayerData> getPlayerData(@NotNull UUID uuid) {
        // Check cache first
        PlayerData cached = cache.get(uuid);
        // A cache hit returns the live object, so callers see and share any unsaved changes made
        // to it.
        if (cached != null) {
            return Optional.of(cached);
        }

        String sql = String.format(SELECT_BY_UUID, "uls_players");
        try (Connection conn = getConnection();
                PreparedStatement stmt = conn.prepareStatement(sql)) {

            // On a miss, or when the query fails, the result is empty; callers such as
            // isEliminated and getHearts then fall back to their defaults.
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
        return Optional.empty();
    }

    @Override
    public Optional<PlayerData> getPlayerDataByName(@NotNull String playerName) {
        String sql = String.format(SELECT_BY_NAME, "uls_players");
        try (Connection conn = getConnection();
                PreparedStatement stmt = conn.prepareStatement(sql)) {

            stmt.setString(1, playerName);
            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    PlayerData data = parseResultSet(rs);
                    // The row is cached under its own uuid, so later lookups by UUID hit the
                    // cache. A player already cached keeps the live object, with its unsaved
                    // changes.
                    PlayerData cached = cache.putIfAbsent(data.getUuid(), data);
                    return Optional.of(cached != null ? cached : data);
                }
            }
        } catch (SQLException e) {
            plugin.getLogger().log(Level.WARNING, "Error fetching player data for name " + playerName, e);
        }
        return Optional.empty();
    }

    @Override
    public CompletableFuture<Optional<PlayerData>> getPlayerDataAsync(@NotNull UUID uuid) {
        // Without an executor argument, supplyAsync runs the lookup on ForkJoinPool.commonPool().
        return CompletableFuture.supplyAsync(() -> getPlayerData(uuid));
    }

    @Override
    public void savePlayerData(@NotNull PlayerData data) {
        // The record goes into the cache before the write, so it stays cached even if the SQL
        // fails; the next saveAll retries it.
        cache.put(data.getUuid(), data);

        String sql = String.format(INSERT_OR_UPDATE, "uls_players");
        try (Connection conn = getConnection();
                PreparedStatement stmt = conn.prepareStatement(sql)) {

            stmt.setString(1, data.getUuid().toString());
            stmt.setString(2, data.getPlayerName());
            stmt.setInt(3, data.getHearts());
            stmt.setInt(4, data.getKills());
            stmt.setInt(5, data.getDeaths());
            stmt.setInt(6, data.getHeartsStolen());
            stmt.setInt(7, data.getHeartsLost());
            stmt.setBoolean(8, data.isEliminated());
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
        // A cache hit skips the database. Otherwise getPlayerData runs, which also caches the row
        // it finds.
        if (cache.containsKey(uuid)) {
            return true;
        }
        return getPlayerData(uuid).isPresent();
    }

    @Override
    public void deletePlayerData(@NotNull UUID uuid) {
        // The cache entry is dropped first, so a later getPlayerData reads the database instead of
        // returning the deleted object.
        cache.remove(uuid);

        String sql = String.format(DELETE_PLAYER, "uls_players");
        try (Connection conn = getConnection();
                PreparedStatement stmt = conn.prepareStatement(sql)) {

            stmt.setString(1, uuid.toString());
            stmt.executeUpdate();

        } catch (SQLException e) {
            plugin.getLogger().log(Level.WARNING, "Error deleting player data for " + uuid, e);
        }
    }

    @Override
    public PlayerData createPlayerData(@NotNull UUID uuid, @NotNull String playerName, int startingHearts) {
        // The new record starts with zero kills, deaths, hearts stolen and hearts lost and is not
        // eliminated. The save caches it and writes it at once.
        PlayerData data = new PlayerData(
                uuid, playerName, startingHearts, 0, 0, 0, 0, false, System.currentTimeMillis());

        savePlayerData(data);
        return data;
    }

    @Override
    public boolean isEliminated(@NotNull UUID uuid) {
        // Yields false both for an unknown player and when the lookup fails.
        return getPlayerData(uuid).map(PlayerData::isEliminated).orElse(false);
    }

    @Override
    public void setEliminated(@NotNull UUID uuid, boolean eliminated) {
        // The cached object is changed only if it is present; a player who is not cached has only
        // the row updated. An UPDATE that matches no uuid changes nothing and creates no row.
        PlayerData cached = cache.get(uuid);
        if (cached != null) {
            cached.setEliminated(eliminated);
        }

        String sql = String.format(UPDATE_ELIMINATED, "uls_players");
        try (Connection conn = getConnection();
                PreparedStatement stmt = conn.prepareStatement(sql)) {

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

        String sql = String.format(SELECT_ELIMINATED, "uls_players");
        try (Connection conn = getConnection();
                PreparedStatement stmt = conn.prepareStatement(sql);
                ResultSet rs = stmt.executeQuery()) {

            // Both eliminated-player methods run the same query and differ only in which column
            // they read. UUID.fromString throws IllegalArgumentException on a malformed value, and
            // this method does not catch that.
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

        String sql = String.format(SELECT_ELIMINATED, "uls_players");
        try (Connection conn = getConnection();
                PreparedStatement stmt = conn.prepareStatement(sql);
                ResultSet rs = stmt.executeQuery()) {

            while (rs.next()) {
                names.add(rs.getString("player_name"));
            }

        } catch (SQLException e) {
            plugin.getLogger().log(Level.WARNING, "Error fetching eliminated player names", e);
        }

        return names;
    }

    @Override
    public void updateKills(@NotNull UUID uuid, int kills) {
        // These four setters share one pattern: they mirror the new value onto the cached object,
        // if present, and then updateField writes only that column and last_updated.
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
        // Takes the same path as updateField but uses the prebuilt UPDATE_HEARTS statement.
        PlayerData cached = cache.get(uuid);
        if (cached != null) {
            cached.setHearts(hearts);
        }

        String sql = String.format(UPDATE_HEARTS, "uls_players");
        try (Connection conn = getConnection();
                PreparedStatement stmt = conn.prepareStatement(sql)) {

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
        // Returns -1 when no record is found, so callers can tell a missing player apart from one
        // with 0 hearts.
        return getPlayerData(uuid).map(PlayerData::getHearts).orElse(-1);
    }

    @Override
    public List<PlayerData> getTopKillers(int limit) {
        return getTopPlayers(SELECT_TOP_KILLERS, limit);
    }

    @Override
    public List<PlayerData> getTopHearts(int limit) {
        return getTopPlayers(SELECT_TOP_HEARTS, limit);
    }

    /**
     * Reads rows straight from the table and bypasses the cache, so the order follows stored
     * values; changes held only in the cache are not reflected until they are saved. Returns an
     * empty list on error.
     */
    private List<PlayerData> getTopPlayers(String sqlTemplate, int limit) {
        List<PlayerData> players = new ArrayList<>();

        String sql = String.format(sqlTemplate, "uls_players");
        try (Connection conn = getConnection();
                PreparedStatement stmt = conn.prepareStatement(sql)) {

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

    @Override
    public List<String> getPlayerNamesByPrefix(@NotNull String prefix) {
        List<String> names = new ArrayList<>();

        String sql = String.format(SELECT_NAMES_BY_PREFIX, "uls_players");
        try (Connection conn = getConnection();
                PreparedStatement stmt = conn.prepareStatement(sql)) {

            // A trailing % turns the prefix into a starts-with pattern: "ab" becomes "ab%".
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
        // Each save borrows its own connection. The count logged afterwards is the cache size,
        // whether or not every write succeeded.
        for (PlayerData data : cache.values()) {
            savePlayerData(data);
        }
        plugin.getLogger().info("Saved " + cache.size() + " player records to MySQL");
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
     * Returns 0 when the query fails or yields no row, so an error and an empty table look the
     * same.
     */
    private int getCount(String sqlTemplate) {
        String sql = String.format(sqlTemplate, "uls_players");
        try (Connection conn = getConnection();
                PreparedStatement stmt = conn.prepareStatement(sql);
                ResultSet rs = stmt.executeQuery()) {

            if (rs.next()) {
                return rs.getInt(1);
            }
        } catch (SQLException e) {
            plugin.getLogger().log(Level.WARNING, "Error getting count", e);
        }
        return 0;
    }

    private void updateField(@NotNull UUID uuid, @NotNull String field, int value) {
        // The column name is placed straight into the SQL text, not bound as a parameter. The
        // callers in this class pass only the fixed names kills, deaths, hearts_stolen and
        // hearts_lost.
        String sql = String.format(
                "UPDATE %s SET %s = ?, last_updated = ? WHERE uuid = ?",
                "uls_players", field);

        try (Connection conn = getConnection();
                PreparedStatement stmt = conn.prepareStatement(sql)) {

            stmt.setInt(1, value);
            stmt.setLong(2, System.currentTimeMillis());
            stmt.setString(3, uuid.toString());
            stmt.executeUpdate();

        } catch (SQLException e) {
            plugin.getLogger().log(Level.WARNING, "Error updating " + field + " for " + uuid, e);
        }
    }

    /**
     * The column labels must match CREATE_TABLE. This method builds every PlayerData read from the
     * database, for the UUID, name and leaderboard queries.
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
