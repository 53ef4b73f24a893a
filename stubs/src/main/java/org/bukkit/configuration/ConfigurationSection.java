// Stand-in for the Paper 1.21.1 API (org.bukkit.configuration): YAML configuration on SnakeYAML, only the members FenraLix calls.
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A section of a configuration: values and subsections under dotted paths. */
public interface ConfigurationSection {
    @NotNull Set<String> getKeys(boolean deep);
    @Nullable String getString(@NotNull String path);
    @Nullable String getString(@NotNull String path, @Nullable String def);
    int getInt(@NotNull String path, int def);
    boolean getBoolean(@NotNull String path, boolean def);
    @NotNull List<String> getStringList(@NotNull String path);
    @Nullable ConfigurationSection getConfigurationSection(@NotNull String path);
}
