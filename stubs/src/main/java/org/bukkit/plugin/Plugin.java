// Stand-in for the Paper 1.21.1 API: only the members FenraLix calls, backed by the stand-in server.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.jetbrains.annotations.NotNull;

/** A plugin the server has loaded. */
public interface Plugin {
    @NotNull String getName();
    boolean isEnabled();
    @NotNull Server getServer();
    @NotNull Logger getLogger();
    @NotNull File getDataFolder();
    void onEnable();
    void onDisable();
}
