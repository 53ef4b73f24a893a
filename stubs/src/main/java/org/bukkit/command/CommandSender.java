// Stand-in for the Paper 1.21.1 API (org.bukkit.command): only the members FenraLix calls, backed by the stand-in server.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import org.jetbrains.annotations.NotNull;

/** Who runs a command: a player or the console. Messages arrive as Adventure components. */
public interface CommandSender extends Audience {
    @NotNull String getName();
    boolean hasPermission(@NotNull String permission);
    boolean isOp();
    void sendMessage(@NotNull String message);
}
