// Stand-in for the Paper 1.21.1 API (org.bukkit.entity): only the members FenraLix calls, backed by the stand-in server.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.jetbrains.annotations.NotNull;

/** Something in a world. */
public interface Entity {
    @NotNull UUID getUniqueId();
    @NotNull Location getLocation();
    @NotNull World getWorld();
}
