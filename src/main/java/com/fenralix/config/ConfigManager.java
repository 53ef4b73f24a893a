package com.fenralix.config;

import com.fenralix.FenraLix;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.jetbrains.annotations.NotNull;

/**
 * Loads config.yml from the plugin data folder and exposes typed lookups with defaults.
 * Settings is the only reader; it turns these lookups into typed fields.
 */
public class ConfigManager {

    private static final String FILE_NAME = "config.yml";

    private final FenraLix plugin;
    /**
     * Empty until loadConfig() runs, so lookups made before that return their defaults.
     */
    private FileConfiguration config;

    /**
     * Creates a new ConfigManager. Nothing is read here; call loadConfig() first.
     *
     * @param plugin The plugin instance
     */
    public ConfigManager(@NotNull FenraLix plugin) {
        this.plugin = plugin;
        this.config = new YamlConfiguration();
    }

    /**
     * Copies the bundled config.yml into the data folder if it is not there yet, then reads the
     * data folder's copy. Each call re-reads the file, so a reload picks up edits made on disk.
     */
    public void loadConfig() {
        File file = new File(plugin.getDataFolder(), FILE_NAME);
        // The false flag keeps saveResource from overwriting; the exists check avoids its warning.
        if (!file.exists()) {
            plugin.saveResource(FILE_NAME, false);
        }
        // Bukkit logs an unreadable or invalid file and returns an empty configuration, so every
        // lookup then falls back to its default.
        config = YamlConfiguration.loadConfiguration(file);
    }

    /**
     * Gets an integer.
     *
     * @param path The dotted config path
     * @param def The value returned when the path is missing or not a number
     * @return The configured value, or def
     */
    public int getInt(@NotNull String path, int def) {
        return config.getInt(path, def);
    }

    /**
     * Gets a boolean.
     *
     * @param path The dotted config path
     * @param def The value returned when the path is missing or not a boolean
     * @return The configured value, or def
     */
    public boolean getBoolean(@NotNull String path, boolean def) {
        return config.getBoolean(path, def);
    }

    /**
     * Gets a string. A non-string value, such as a number, is returned in its string form.
     *
     * @param path The dotted config path
     * @param def The value returned when the path is missing
     * @return The configured value, or def
     */
    @NotNull
    public String getString(@NotNull String path, @NotNull String def) {
        String value = config.getString(path, def);
        return value != null ? value : def;
    }

    /**
     * Gets a double. Integer values in the file are accepted and widened.
     *
     * @param path The dotted config path
     * @param def The value returned when the path is missing or not a number
     * @return The configured value, or def
     */
    public double getDouble(@NotNull String path, double def) {
        return config.getDouble(path, def);
    }

    /**
     * Gets a list of strings.
     *
     * @param path The dotted config path
     * @return The configured list, or an empty list when the path is missing
     */
    @NotNull
    public List<String> getStringList(@NotNull String path) {
        List<String> value = config.getStringList(path);
        return value != null ? value : new ArrayList<>();
    }
}
