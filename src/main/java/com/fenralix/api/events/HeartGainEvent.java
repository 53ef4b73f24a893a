package com.fenralix.api.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fired when a player gains hearts (from kills, items, etc.).
 * <p>
 * This event fires BEFORE hearts are actually added to the player.
 * You can cancel this event or modify the heart gain amount.
 */
public class HeartGainEvent extends Event implements Cancellable {
    
    /**
     * Bukkit finds listeners through the static getHandlerList, so every instance shares this one
     * list. getHandlers must return the same object.
     */
    private static final HandlerList HANDLERS = new HandlerList();
    
    private final Player player;
    private final Player victim;
    private final GainReason reason;
    private final int previousHearts;
    /**
     * This field is not final so listeners can change the amount before it is applied. Read it
     * back after the event has been called.
     */
    private int heartsGained;
    private boolean cancelled;

    /**
     * Creates a new HeartGainEvent.
     *
     * @param player The player who will gain hearts
     * @param victim The victim (for player kills, null otherwise)
     * @param reason The reason for gaining hearts
     * @param previousHearts The player's hearts before gain
     * @param heartsGained The number of hearts being gained
     */
    public HeartGainEvent(@NotNull Player player, @Nullable Player victim, 
                          @NotNull GainReason reason, int previousHearts, int heartsGained) {
        this.player = player;
        this.victim = victim;
        this.reason = reason;
        this.previousHearts = previousHearts;
        this.heartsGained = heartsGained;
        this.cancelled = false;
    }

    /**
     * Gets the player who will gain hearts.
     *
     * @return The player
     */
    @NotNull
    public Player getPlayer() {
        return player;
    }

    /**
     * Gets the victim who will lose hearts (for player kills).
     *
     * @return The victim, or null if not a player kill
     */
    @Nullable
    public Player getVictim() {
        return victim;
    }

    /**
     * Checks if this heart gain is from killing another player.
     *
     * @return true if there is a victim
     */
    public boolean hasVictim() {
        return victim != null;
    }

    /**
     * Gets the reason for gaining hearts.
     *
     * @return The gain reason
     */
    @NotNull
    public GainReason getReason() {
        return reason;
    }

    /**
     * Gets the player's hearts before this gain.
     *
     * @return The previous hearts
     */
    public int getPreviousHearts() {
        return previousHearts;
    }

    /**
     * Gets the number of hearts being gained.
     *
     * @return The hearts to gain
     */
    public int getHeartsGained() {
        return heartsGained;
    }

    /**
     * Sets the number of hearts to gain.
     * Setting to 0 effectively cancels the gain while keeping the event.
     *
     * @param heartsGained The new hearts gained amount
     */
    public void setHeartsGained(int heartsGained) {
        // Zero is accepted and leaves the event uncancelled. Only this setter rejects negative
        // values; the constructor stores whatever it is given.
        if (heartsGained < 0) {
            throw new IllegalArgumentException("Hearts gained cannot be negative");
        }
        this.heartsGained = heartsGained;
    }

    /**
     * Gets the player's hearts after this gain.
     *
     * @return The hearts after gain
     */
    public int getNewHearts() {
        // This is worked out on each call from the current amount, so it reflects any listener
        // change. For example, 10 previous plus 2 gained gives 12. The result is not clamped to
        // any maximum here.
        return previousHearts + heartsGained;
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
     * Reasons why a player might gain hearts.
     */
    public enum GainReason {
        /**
         * Player killed another player.
         */
        PLAYER_KILL,
        
        /**
         * Used a Heart item.
         */
        HEART_ITEM,
        
        /**
         * Hearts were set by an administrator.
         */
        ADMIN,
        
        /**
         * Hearts were added by another plugin via API.
         */
        API,
        
        /**
         * Other or unknown reason.
         */
        OTHER
    }
}
