// Stand-in for the Paper 1.21.1 API (org.bukkit.command): only the members FenraLix calls, backed by the stand-in server.
package org.bukkit.command;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A command that a plugin declares in its plugin.yml. */
public final class PluginCommand extends Command {
    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public PluginCommand(@NotNull String usage, @Nullable String permission) {
        super(usage, permission);
    }

    public @Nullable CommandExecutor getExecutor() { return executor; }
    public void setExecutor(@Nullable CommandExecutor executor) { this.executor = executor; }
    public @Nullable TabCompleter getTabCompleter() { return tabCompleter; }
    public void setTabCompleter(@Nullable TabCompleter completer) { this.tabCompleter = completer; }
}
