package com.fenralix.api.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fired when a player loses hearts (from death, withdrawal, etc.).
 * <p>
 * This event fires BEFORE hearts are actually subtracted from the player.
 * You can cancel this event or modify the heart loss amount.
 */
public class HeartLoseEvent extends Event implements Cancellable {
    
    /**
     * Bukkit finds listeners through the static getHandlerList, so every instance shares this one
     * list. getHandlers must return the same object.
     */
    private static final HandlerList HANDLERS = new HandlerList();
    
    private final Player player;
    private final Player killer;
    private final LoseReason reason;
    private final int previousHearts;
    /**
     * This field is not final so listeners can change the amount before it is subtracted. Read it
     * back after the event has been called.
     */
    private int heartsLost;
    private boolean cancelled;

    /**
     * Creates a new HeartLoseEvent.
     *
     * @param player The player who will lose hearts
     * @param killer The killer (for player kills, null otherwise)
     * @param reason The reason for losing hearts
     * @param previousHearts The player's hearts before loss
     * @param heartsLost The number of hearts being lost
     */
    public HeartLoseEvent(@NotNull Player player, @Nullable Player killer, 
                          @NotNull LoseReason reason, int previousHearts, int heartsLost) {
        this.player = player;
        this.killer = killer;
        this.reason = reason;
        this.previousHearts = previousHearts;
        this.heartsLost = heartsLost;
        this.cancelled = false;
    }

    /**
     * Gets the player who will lose hearts.
     *
     * @return The player
     */
    @NotNull
    public Player getPlayer() {
        return player;
    }

    /**
     * Gets the killer who will gain hearts.
     *
     * @return The killer, or null if not a player kill
     */
    @Nullable
    public Player getKiller() {
        return killer;
    }

    /**
     * Checks if this heart loss is from being killed by another player.
     *
     * @return true if there is a killer
     */
    public boolean hasKiller() {
        return killer != null;
    }

    /**
     * Gets the reason for losing hearts.
     *
     * @return The lose reason
     */
    @NotNull
    public LoseReason getReason() {
        return reason;
    }

    /**
     * Gets the player's hearts before this loss.
     *
     * @return The previous hearts
     */
    public int getPreviousHearts() {
        return previousHearts;
    }

    /**
     * Gets the number of hearts being lost.
     *
     * @return The hearts to lose
     */
    public int getHeartsLost() {
        return heartsLost;
    }

    /**
     * Sets the number of hearts to lose.
     * Setting to 0 effectively cancels the loss while keeping the event.
     *
     * @param heartsLost The new hearts lost amount
     */
    public void setHeartsLost(int heartsLost) {
        // Zero is accepted and leaves the event uncancelled. Only this setter rejects negative
        // values; the constructor stores whatever it is given.
        if (heartsLost < 0) {
            throw new IllegalArgumentException("Hearts lost cannot be negative");
        }
        this.heartsLost = heartsLost;
    }

    /**
     * Gets the player's hearts after this loss.
     *
     * @return The hearts after loss
     */
    public int getNewHearts() {
        // The result is not clamped at zero. For example, 3 previous minus 5 lost gives -2.
        return previousHearts - heartsLost;
    }

    /**
     * Checks if this loss would result in elimination.
     *
     * @return true if the player would be eliminated
     */
    public boolean willCauseElimination() {
        // This uses the current heartsLost, so a listener that lowers the amount can change the
        // answer. Exactly zero counts: 2 previous minus 2 lost gives 0, which means elimination.
        return getNewHearts() <= 0;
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
     * Reasons why a player might lose hearts.
     */
    public enum LoseReason {
        /**
         * Player was killed by another player.
         */
        PLAYER_KILL,
        
        /**
         * Player died from environmental/mob causes.
         */
        NATURAL_DEATH,
        
        /**
         * Player withdrew hearts voluntarily.
         */
        WITHDRAW,
        
        /**
         * Hearts were set/removed by an administrator.
         */
        ADMIN,
        
        /**
         * Hearts were lost due to heart decay feature.
         */
        DECAY,
        
        /**
         * Hearts were removed by another plugin via API.
         */
        API,
        
        /**
         * Other or unknown reason.
         */
        OTHER
    }
}
