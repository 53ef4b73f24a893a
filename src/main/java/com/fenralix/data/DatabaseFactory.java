package com.fenralix.data;

import com.fenralix.FenraLix;
import com.fenralix.config.Settings;

import org.jetbrains.annotations.NotNull;

/**
 * Factory class for creating DataManager instances.
 * 
 * <p>
 * Determines the appropriate DataManager implementation
 * based on configuration settings.
 * 
 */
public final class DatabaseFactory {

    /**
     * Throwing here also blocks creation through reflection. The class holds only static methods.
     */
    private DatabaseFactory() {
        throw new UnsupportedOperationException("Factory class cannot be instantiated");
    }

    /**
     * Creates the appropriate DataManager based on configuration.
     * 
     * <p>
     * Priority:
     * <ol>
     * <li>MySQL/MariaDB (if configured)</li>
     * <li>SQLite (fallback)</li>
     * </ol>
     * 
     * @param plugin   The plugin instance
     * @param settings The settings instance
     * @return The created DataManager
     */
    @NotNull
    public static DataManager create(@NotNull FenraLix plugin, @NotNull Settings settings) {
        // Lower-casing lets values such as "MySQL" or "SQLITE" in the config match the cases
        // below. MariaDB uses the same manager as MySQL.
        String type = settings.getDatabaseType().toLowerCase();

        DataManager manager;

        switch (type) {
            case "mysql":
            case "mariadb":
                plugin.getLogger().info("Using MySQL/MariaDB database");
                manager = new MySQLDataManager(plugin, settings);
                break;

            case "sqlite":
                plugin.getLogger().info("Using SQLite database");
                manager = new SQLiteDataManager(plugin);
                break;

            // Any other value falls back to SQLite with a warning, so this method never returns
            // null.
            default:
                plugin.getLogger().warning("Unknown database type '" + type + "', falling back to SQLite");
                manager = new SQLiteDataManager(plugin);
                break;
        }

        return manager;
    }

    /**
     * Creates a DataManager specifically for SQLite.
     * 
     * @param plugin The plugin instance
     * @return The SQLiteDataManager
     */
    @NotNull
    public static DataManager createSQLite(@NotNull FenraLix plugin) {
        return new SQLiteDataManager(plugin);
    }

    /**
     * Creates a DataManager specifically for MySQL.
     * 
     * @param plugin   The plugin instance
     * @param settings The settings instance
     * @return The MySQLDataManager
     */
    @NotNull
    public static DataManager createMySQL(@NotNull FenraLix plugin, @NotNull Settings settings) {
        return new MySQLDataManager(plugin, settings);
    }

    /**
     * Checks if MySQL driver is available.
     * 
     * @return true if MySQL driver is available
     */
    public static boolean isMySQLAvailable() {
        try {
            // The MySQL driver is tried first. The MariaDB driver is looked up only when that
            // class is missing, and finding either one counts as available.
            Class.forName("com.mysql.cj.jdbc.Driver");
            return true;
        } catch (ClassNotFoundException e) {
            try {
                Class.forName("org.mariadb.jdbc.Driver");
                return true;
            } catch (ClassNotFoundException e2) {
                return false;
            }
        }
    }

    /**
     * Checks if HikariCP is available for connection pooling.
     * 
     * @return true if HikariCP is available
     */
    public static boolean isHikariAvailable() {
        try {
            // This is the package that MySQLDataManager imports HikariCP from, so the check looks
            // for that copy of the pool classes.
            Class.forName("com.fenralix.libs.hikari.HikariDataSource");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
