// Stand-in for the Paper 1.21.1 API (org.bukkit.command): only the members FenraLix calls, backed by the stand-in server.
package org.bukkit.command;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A command with its usage and permission. */
public abstract class Command {
    private final String usage;
    private final String permission;

    protected Command(@NotNull String usage, @Nullable String permission) {
        this.usage = usage;
        this.permission = permission;
    }

    public @NotNull String getUsage() { return usage; }
    public @Nullable String getPermission() { return permission; }
}
