// Stand-in for the Paper 1.21.1 API (org.bukkit): only the members FenraLix calls, backed by the stand-in server.
package org.bukkit;

import java.util.Date;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A list of banned players, by name or by the list's own target type. */
public interface BanList<T> {
    /** The kinds of ban list. */
    enum Type { NAME, PROFILE }

    void addBan(@NotNull String target, @Nullable String reason, @Nullable Date expires, @Nullable String source);
    void addBan(@NotNull T target, @Nullable String reason, @Nullable Date expires, @Nullable String source);
    boolean isBanned(@NotNull String target);
    boolean isBanned(@NotNull T target);
    void pardon(@NotNull String target);
    void pardon(@NotNull T target);
}
