// Stand-in for the Paper 1.21.1 API (org.bukkit.entity): only the members FenraLix calls, backed by the stand-in server.
package org.bukkit.entity;

import org.bukkit.Location;
import org.jetbrains.annotations.NotNull;

/** An end crystal standing at a location. */
public class EnderCrystal implements Entity {
    public EnderCrystal(@NotNull Location location) { }
}
