// Stand-in for the Paper 1.21.1 API (org.bukkit.entity): only the members FenraLix calls, backed by the stand-in server.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.jetbrains.annotations.NotNull;

/** An end crystal standing at a location. */
public class EnderCrystal implements Entity {
    private final UUID uuid = UUID.randomUUID();
    private final Location location;

    public EnderCrystal(@NotNull Location location) { this.location = location; }

    @Override public @NotNull UUID getUniqueId() { return uuid; }
    @Override public @NotNull Location getLocation() { return location.clone(); }
    @Override public @NotNull World getWorld() { return location.getWorld(); }
}
