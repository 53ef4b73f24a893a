// Stand-in for the Paper 1.21.1 API (org.bukkit.event): only the members FenraLix calls, fired by the stand-in server.
package org.bukkit.event.entity;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A player died; getEntity().getKiller() is the killer in a PvP kill. */
public class PlayerDeathEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Player player;
    private Component deathMessage;

    public PlayerDeathEvent(@NotNull Player player, @Nullable Component deathMessage) {
        this.player = player;
        this.deathMessage = deathMessage;
    }

    public @NotNull Player getEntity() { return player; }
    public @Nullable Component deathMessage() { return deathMessage; }
    @Override public @NotNull HandlerList getHandlers() { return HANDLERS; }
    public static @NotNull HandlerList getHandlerList() { return HANDLERS; }
}
