package com.fenralix.api.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fired when a player is eliminated (banned for running out of hearts).
 * <p>
 * This event fires BEFORE the player is actually banned.
 * You can cancel this event to prevent the elimination.
 * You can also modify the ban message.
 */
public class PlayerEliminatedEvent extends Event implements Cancellable {
    
    /**
     * Bukkit finds listeners through the static getHandlerList, so every instance shares this one
     * list. getHandlers must return the same object.
     */
    private static final HandlerList HANDLERS = new HandlerList();
    
    private final Player player;
    private final Player killer;
    private final EliminationReason reason;
    /**
     * This field is not final so listeners can replace the message. Read it back after the event
     * fires, not before.
     */
    private String banMessage;
    private boolean cancelled;

    /**
     * Creates a new PlayerEliminatedEvent.
     *
     * @param player The player being eliminated
     * @param killer The killer (for PvP eliminations, null otherwise)
     * @param reason The reason for elimination
     * @param banMessage The ban message to display
     */
    public PlayerEliminatedEvent(@NotNull Player player, @Nullable Player killer, 
                                  @NotNull EliminationReason reason, @NotNull String banMessage) {
        // Nothing here ties the reason to the killer. A PLAYER_KILL reason may arrive with a null
        // killer, so check hasKiller rather than the reason.
        this.player = player;
        this.killer = killer;
        this.reason = reason;
        this.banMessage = banMessage;
        this.cancelled = false;
    }

    /**
     * Gets the player being eliminated.
     *
     * @return The player
     */
    @NotNull
    public Player getPlayer() {
        return player;
    }

    /**
     * Gets the killer (for PvP eliminations).
     *
     * @return The killer, or null if not a PvP elimination
     */
    @Nullable
    public Player getKiller() {
        return killer;
    }

    /**
     * Checks if this elimination was caused by another player.
     *
     * @return true if there is a killer
     */
    public boolean hasKiller() {
        return killer != null;
    }

    /**
     * Gets the reason for elimination.
     *
     * @return The elimination reason
     */
    @NotNull
    public EliminationReason getReason() {
        return reason;
    }

    /**
     * Gets the ban message that will be displayed.
     *
     * @return The ban message
     */
    @NotNull
    public String getBanMessage() {
        return banMessage;
    }

    /**
     * Sets the ban message to display when the player is eliminated.
     *
     * @param banMessage The new ban message
     */
    public void setBanMessage(@NotNull String banMessage) {
        // The value is stored as given. @NotNull is only an annotation and performs no runtime
        // check.
        this.banMessage = banMessage;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    @NotNull
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    @NotNull
    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    /**
     * Reasons why a player might be eliminated.
     */
    public enum EliminationReason {
        /**
         * Player was killed by another player and has no hearts left.
         */
        PLAYER_KILL,
        
        /**
         * Player died naturally and has no hearts left.
         */
        NATURAL_DEATH,
        
        /**
         * Player withdrew their last heart(s) voluntarily.
         */
        WITHDRAW,
        
        /**
         * Player was eliminated by an administrator.
         */
        ADMIN,
        
        /**
         * Player was eliminated due to heart decay reaching zero.
         */
        DECAY,
        
        /**
         * Other or unknown reason.
         */
        OTHER
    }
}
