// Stand-in for the Paper 1.21.1 API (org.bukkit.configuration): YAML configuration on SnakeYAML, only the members FenraLix calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.jetbrains.annotations.NotNull;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** A YAML file configuration. */
public class YamlConfiguration extends FileConfiguration {

    /** Replaces this configuration's values with those of the YAML text. */
    public void loadFromString(@NotNull String contents) {
        map.clear();
        Object data = new Yaml().load(contents);
        if (data instanceof Map<?, ?> values) {
            values.forEach((k, v) -> set(String.valueOf(k), v));
        } else if (data != null) {
            // A top level that is not a map gives IllegalArgumentException here, and bad YAML
            // gives whatever SnakeYAML throws, where Bukkit throws the checked
            // InvalidConfigurationException.
            throw new IllegalArgumentException("Top level is not a map");
        }
    }

    @Override public @NotNull String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        return map.isEmpty() ? "" : new Yaml(options).dump(toMap());
    }

    /** Reads the file; a missing or broken file gives an empty configuration, the problem logged. */
    public static @NotNull YamlConfiguration loadConfiguration(@NotNull File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            // A missing file is logged here as well; Bukkit's loadConfiguration ignores a file
            // that is not found.
            Logger.getLogger("Server").log(Level.SEVERE, "Cannot load " + file, e);
        }
        return config;
    }

    public static @NotNull YamlConfiguration loadConfiguration(@NotNull Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            StringBuilder text = new StringBuilder();
            char[] buffer = new char[4096];
            for (int n; (n = reader.read(buffer)) > 0; ) text.append(buffer, 0, n);
            config.loadFromString(text.toString());
        } catch (IOException | RuntimeException e) {
            Logger.getLogger("Server").log(Level.SEVERE, "Cannot load configuration from stream", e);
        }
        return config;
    }
}
