// Stand-in for WorldGuard (com.sk89q.worldguard): an empty marker, so that the class is found as when WorldGuard is installed.
package com.sk89q.worldguard;

/** Marks WorldGuard as present. */
public final class WorldGuard {
    private WorldGuard() {
    }
}
