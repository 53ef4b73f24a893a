// Stand-in for the Paper 1.21.1 API (org.bukkit): only the members FenraLix calls, backed by the stand-in server.
package org.bukkit;

import java.util.List;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/** A flat world: solid ground below y 64, air above. */
public class World {
    private final String name;

    public World(@NotNull String name) { this.name = name; }

    public @NotNull String getName() { return name; }

    public @NotNull Location getSpawnLocation() { return new Location(this, 0.5, 64, 0.5); }

    public @NotNull List<Player> getPlayers() {
        return Bukkit.getOnlinePlayers().stream().filter(p -> p.getWorld() == this).map(p -> (Player) p).toList();
    }

    /** Drops an item at the location; the stand-in server reports it. */
    public void dropItemNaturally(@NotNull Location location, @NotNull ItemStack item) {
        standin.StandInServer.get().print("[" + name + "] dropped " + standin.StandInServer.describe(item)
                + " at " + (int) location.getX() + " " + (int) location.getY() + " " + (int) location.getZ());
    }
}
