// Stand-in for the Paper 1.21.1 API (org.bukkit): only the members FenraLix calls, backed by the stand-in server.
package org.bukkit;

import org.bukkit.block.Block;
import org.jetbrains.annotations.Nullable;

/** A position in a world. */
public class Location implements Cloneable {
    private final World world;
    private double x;
    private double y;
    private double z;

    public Location(@Nullable World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public @Nullable World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    public Location add(double dx, double dy, double dz) {
        x += dx;
        y += dy;
        z += dz;
        return this;
    }

    public Location subtract(double dx, double dy, double dz) { return add(-dx, -dy, -dz); }

    /**
     * Bukkit throws IllegalArgumentException when either world is null or the worlds differ; this
     * stub compares coordinates only.
     */
    public double distanceSquared(Location other) {
        return (x - other.x) * (x - other.x) + (y - other.y) * (y - other.y) + (z - other.z) * (z - other.z);
    }

    public double distance(Location other) { return Math.sqrt(distanceSquared(other)); }

    public Block getBlock() { return new Block(this); }

    @Override public Location clone() { return new Location(world, x, y, z); }
}
