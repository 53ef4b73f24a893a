// Stand-in for the Paper 1.21.1 API (org.bukkit.command): only the members FenraLix calls, backed by the stand-in server.
package org.bukkit.command;

import org.jetbrains.annotations.NotNull;

/** Runs a command. */
public interface CommandExecutor {
    boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args);
}
