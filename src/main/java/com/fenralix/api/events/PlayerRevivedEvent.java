package com.fenralix.api.events;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fired when a player is revived (unbanned from elimination).
 * <p>
 * This event fires BEFORE the player is actually unbanned.
 * You can cancel this event or modify the number of hearts granted on revival.
 */
public class PlayerRevivedEvent extends Event implements Cancellable {
    
    /**
     * Bukkit finds listeners through the static getHandlerList, so every instance shares this one
     * list. getHandlers must return the same object.
     */
    private static final HandlerList HANDLERS = new HandlerList();
    
    /**
     * The revived player is held by UUID and name rather than as a Player. This lets the event be
     * built without that player being online.
     */
    private final UUID revivedPlayerUUID;
    private final String revivedPlayerName;
    private final Player reviver;
    private final ReviveMethod method;
    /**
     * This field is not final so listeners can change the amount before it is granted. Read it
     * back after the event fires.
     */
    private int heartsToSet;
    private boolean cancelled;

    /**
     * Creates a new PlayerRevivedEvent.
     *
     * @param revivedPlayerUUID The UUID of the player being revived
     * @param revivedPlayerName The name of the player being revived
     * @param reviver The player who revived (null if not revived by a player)
     * @param method The method used for revival
     * @param heartsToSet The number of hearts the player will receive
     */
    public PlayerRevivedEvent(@NotNull UUID revivedPlayerUUID, @NotNull String revivedPlayerName,
                               @Nullable Player reviver, @NotNull ReviveMethod method, int heartsToSet) {
        this.revivedPlayerUUID = revivedPlayerUUID;
        this.revivedPlayerName = revivedPlayerName;
        this.reviver = reviver;
        this.method = method;
        this.heartsToSet = heartsToSet;
        this.cancelled = false;
    }

    /**
     * Gets the UUID of the player being revived.
     *
     * @return The revived player's UUID
     */
    @NotNull
    public UUID getRevivedPlayerUUID() {
        return revivedPlayerUUID;
    }

    /**
     * Gets the name of the player being revived.
     *
     * @return The revived player's name
     */
    @NotNull
    public String getRevivedPlayerName() {
        return revivedPlayerName;
    }

    /**
     * Gets the player who initiated the revival.
     *
     * @return The reviver, or null if not revived by a player
     */
    @Nullable
    public Player getReviver() {
        return reviver;
    }

    /**
     * Checks if this revival was initiated by a player.
     *
     * @return true if there is a reviver
     */
    public boolean hasReviver() {
        return reviver != null;
    }

    /**
     * Gets the method used for revival.
     *
     * @return The revive method
     */
    @NotNull
    public ReviveMethod getMethod() {
        return method;
    }

    /**
     * Gets the number of hearts the revived player will receive.
     *
     * @return The hearts to set
     */
    public int getHeartsToSet() {
        return heartsToSet;
    }

    /**
     * Sets the number of hearts the revived player will receive.
     *
     * @param heartsToSet The new hearts amount (must be at least 1)
     */
    public void setHeartsToSet(int heartsToSet) {
        // The lower bound here is 1, unlike the gain and lose setters, which accept 0. The
        // constructor does not apply this check.
        if (heartsToSet < 1) {
            throw new IllegalArgumentException("Hearts must be at least 1");
        }
        this.heartsToSet = heartsToSet;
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
     * Methods used to revive a player.
     */
    public enum ReviveMethod {
        /**
         * Player used a Revive Crystal item.
         */
        REVIVE_CRYSTAL,
        
        /**
         * Administrator used /uls revive command.
         */
        ADMIN_COMMAND,
        
        /**
         * Player was revived through the GUI.
         */
        GUI,
        
        /**
         * Player was revived via the API.
         */
        API,
        
        /**
         * Other or unknown method.
         */
        OTHER
    }
}
