// Stand-in for the Paper 1.21.1 API (org.bukkit.event): only the members FenraLix calls, fired by the stand-in server.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A player clicked with an item in hand; cancelling stops the item's vanilla use. */
public class PlayerInteractEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Player player;
    private final Action action;
    private final ItemStack item;
    private final EquipmentSlot hand;
    private boolean cancelled;

    /**
     * A plain flag in this stub; in Paper setCancelled(true) denies both the block use and the
     * item use, and isCancelled reads the block use.
     */
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }

    public PlayerInteractEvent(@NotNull Player player, @NotNull Action action, @Nullable ItemStack item, @Nullable EquipmentSlot hand) {
        this.player = player;
        this.action = action;
        this.item = item;
        this.hand = hand;
    }

    public @NotNull Player getPlayer() { return player; }
    public @NotNull Action getAction() { return action; }
    public @Nullable ItemStack getItem() { return item; }
    public @Nullable EquipmentSlot getHand() { return hand; }
    @Override public @NotNull HandlerList getHandlers() { return HANDLERS; }
    public static @NotNull HandlerList getHandlerList() { return HANDLERS; }
}
