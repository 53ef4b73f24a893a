// Stand-in for the Paper 1.21.1 API (org.bukkit.command): only the members FenraLix calls, backed by the stand-in server.
package org.bukkit.command;

import java.util.List;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Suggests a command's arguments. */
public interface TabCompleter {
    @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args);
}
