// Stand-in for the Paper 1.21.1 API (org.bukkit.plugin.java): the plugin base class, set up by the stand-in server's loader.
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.configuration.PluginMeta;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A plugin loaded from a jar: its data folder is plugins/<name>/ and its resources come from the jar. */
public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginMeta meta;
    private File dataFolder;
    private Logger logger;
    private ClassLoader classLoader;
    private Map<String, PluginCommand> commands;
    private boolean enabled;

    /** Called by the server's loader before onEnable. */
    public final void init(@NotNull Server server, @NotNull PluginMeta meta, @NotNull File dataFolder, @NotNull Logger logger,
                           @NotNull ClassLoader classLoader, @NotNull Map<String, PluginCommand> commands) {
        this.server = server;
        this.meta = meta;
        this.dataFolder = dataFolder;
        this.logger = logger;
        this.classLoader = classLoader;
        this.commands = commands;
    }

    @Override public void onEnable() { }
    @Override public void onDisable() { }

    @Override public final @NotNull String getName() { return meta.getName(); }
    public final @NotNull PluginMeta getPluginMeta() { return meta; }
    @Override public final @NotNull Server getServer() { return server; }
    @Override public final @NotNull Logger getLogger() { return logger; }
    @Override public final @NotNull File getDataFolder() { return dataFolder; }
    @Override public final boolean isEnabled() { return enabled; }

    /** Enables or disables the plugin; disabling drops its event handlers and tasks. */
    public final void setEnabled(boolean enable) {
        if (enabled == enable) return;
        enabled = enable;
        if (enable) {
            try {
                onEnable();
            } catch (Throwable t) {
                logger.log(Level.SEVERE, "Error occurred while enabling " + getName(), t);
                Bukkit.getPluginManager().disablePlugin(this);
            }
        } else {
            try {
                onDisable();
            } catch (Throwable t) {
                logger.log(Level.SEVERE, "Error occurred while disabling " + getName(), t);
            }
            HandlerList.unregisterAll(this);
            server.getScheduler().cancelTasks(this);
        }
    }

    /** The command plugin.yml declares under this name or alias, or null. */
    public @Nullable PluginCommand getCommand(@NotNull String name) { return commands.get(name.toLowerCase()); }

    /** A resource of the plugin's own jar, or null. */
    public @Nullable InputStream getResource(@NotNull String filename) {
        try {
            URL url = classLoader instanceof URLClassLoader jar ? jar.findResource(filename) : classLoader.getResource(filename);
            return url == null ? null : url.openStream();
        } catch (IOException e) {
            return null;
        }
    }

    /** Copies a resource of the jar into the data folder, keeping an existing file unless replace. */
    public void saveResource(@NotNull String resourcePath, boolean replace) {
        String path = resourcePath.replace('\\', '/');
        try (InputStream in = getResource(path)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found in " + getName());
            File out = new File(dataFolder, path);
            if (out.exists() && !replace) {
                logger.warning("Could not save " + out.getName() + " to " + out + " because " + out.getName() + " already exists.");
                return;
            }
            Files.createDirectories(out.getParentFile().toPath());
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save " + path, e);
        }
    }
}
