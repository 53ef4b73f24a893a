// Stand-in for the Paper 1.21.1 API (io.papermc.paper.plugin.configuration): what plugin.yml says of a plugin.
package io.papermc.paper.plugin.configuration;

import java.util.List;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A plugin's name, version, authors, description and main class, from its plugin.yml. */
public record PluginMeta(@NotNull String getName, @NotNull String getVersion, @NotNull List<String> getAuthors,
                         @Nullable String getDescription, @NotNull String getMainClass) {
}
