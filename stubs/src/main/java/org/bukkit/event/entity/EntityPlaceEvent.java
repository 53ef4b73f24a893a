// Stand-in for the Paper 1.21.1 API (org.bukkit.event): only the members FenraLix calls, fired by the stand-in server.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** An entity item (an end crystal, for one) is being placed. */
public class EntityPlaceEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Entity entity;
    private final Player player;
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }

    public EntityPlaceEvent(@NotNull Entity entity, @Nullable Player player) {
        this.entity = entity;
        this.player = player;
    }

    public @NotNull Entity getEntity() { return entity; }
    public @Nullable Player getPlayer() { return player; }
    @Override public @NotNull HandlerList getHandlers() { return HANDLERS; }
    public static @NotNull HandlerList getHandlerList() { return HANDLERS; }
}
