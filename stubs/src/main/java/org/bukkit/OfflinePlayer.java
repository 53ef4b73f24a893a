// Stand-in for the Paper 1.21.1 API (org.bukkit): only the members FenraLix calls, backed by the stand-in server.
package org.bukkit;

import com.destroystokyo.paper.profile.PlayerProfile;
import java.util.UUID;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A player who may or may not be online. */
public interface OfflinePlayer {
    @NotNull UUID getUniqueId();
    @Nullable String getName();
    boolean isOnline();
    boolean hasPlayedBefore();
    @Nullable Player getPlayer();
    @NotNull PlayerProfile getPlayerProfile();
}
