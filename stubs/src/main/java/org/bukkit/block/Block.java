// Stand-in for the Paper 1.21.1 API (org.bukkit): only the members FenraLix calls, backed by the stand-in server.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

/** A block of the stand-in's flat world: stone below y 64, air from there up. */
public class Block {
    private final Location location;

    public Block(Location location) { this.location = location; }

    public Material getType() { return location.getY() < 64 ? Material.STONE : Material.AIR; }
    public boolean isPassable() { return getType() == Material.AIR; }
    public boolean isLiquid() { return getType() == Material.WATER || getType() == Material.LAVA; }
}
