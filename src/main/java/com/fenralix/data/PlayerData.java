package com.fenralix.data;

import java.util.Objects;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Represents player data stored in the database.
 */
public class PlayerData {

    /** UUID is immutable after creation */
    private final UUID uuid;

    /** Player's current name, may be updated */
    private String playerName;

    /** Current heart count */
    private int hearts;

    /**
     * The setters clamp these counters at 0, while the constructor and the add methods store
     * whatever they are given.
     */
    private int kills;
    private int deaths;
    private int heartsStolen;
    private int heartsLost;

    /** Whether the player is eliminated */
    private boolean eliminated;

    /** Timestamp of last update */
    private long lastUpdated;

    /**
     * Creates a new PlayerData instance with all fields.
     *
     * @param uuid          Player's unique identifier
     * @param playerName    Player's current name
     * @param hearts        Current heart count
     * @param kills         Total kills
     * @param deaths        Total deaths
     * @param heartsStolen  Total hearts stolen
     * @param heartsLost    Total hearts lost
     * @param eliminated    Whether player is eliminated
     * @param lastUpdated   Last update timestamp
     */
    public PlayerData(
            @NotNull UUID uuid,
            @NotNull String playerName,
            int hearts,
            int kills,
            int deaths,
            int heartsStolen,
            int heartsLost,
            boolean eliminated,
            long lastUpdated) {
        // Only the UUID and name are checked, each throwing NullPointerException when null. Counts
        // and the timestamp are stored unvalidated, so values read from storage are kept as they
        // are.
        this.uuid = Objects.requireNonNull(uuid, "UUID cannot be null");
        this.playerName = Objects.requireNonNull(playerName, "Player name cannot be null");
        this.hearts = hearts;
        this.kills = kills;
        this.deaths = deaths;
        this.heartsStolen = heartsStolen;
        this.heartsLost = heartsLost;
        this.eliminated = eliminated;
        this.lastUpdated = lastUpdated;
    }

    /**
     * Creates a new PlayerData with default values for a new player.
     *
     * @param uuid          Player's unique identifier
     * @param playerName    Player's name
     * @param startingHearts Starting heart count
     * @return New PlayerData instance
     */
    @NotNull
    public static PlayerData createDefault(
            @NotNull UUID uuid,
            @NotNull String playerName,
            int startingHearts) {
        // Counters start at 0 and lastUpdated at the creation time; startingHearts is taken as
        // given.
        return new PlayerData(
                uuid,
                playerName,
                startingHearts,
                0, 0, 0, 0,
                false,
                System.currentTimeMillis());
    }

    // ==================== Getters ====================

    @NotNull
    public UUID getUuid() {
        return uuid;
    }

    @NotNull
    public String getPlayerName() {
        return playerName;
    }

    public int getHearts() {
        return hearts;
    }

    public int getKills() {
        return kills;
    }

    public int getDeaths() {
        return deaths;
    }

    public int getHeartsStolen() {
        return heartsStolen;
    }

    public int getHeartsLost() {
        return heartsLost;
    }

    public boolean isEliminated() {
        return eliminated;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    // ==================== Setters ====================

    /**
     * Updates the player's name.
     * 
     * @param playerName New player name
     */
    public void setPlayerName(@NotNull String playerName) {
        // requireNonNull throws before any assignment, so a null name leaves both the name and
        // lastUpdated unchanged.
        this.playerName = Objects.requireNonNull(playerName);
        this.lastUpdated = System.currentTimeMillis();
    }

    /**
     * Sets the player's heart count.
     * 
     * @param hearts New heart count
     */
    public void setHearts(int hearts) {
        this.hearts = Math.max(0, hearts); // Ensure non-negative
        // Every mutator stamps lastUpdated with the wall-clock time, even when the new value
        // equals the old one.
        this.lastUpdated = System.currentTimeMillis();
    }

    /**
     * Sets the player's kill count.
     * 
     * @param kills New kill count
     */
    public void setKills(int kills) {
        this.kills = Math.max(0, kills);
        this.lastUpdated = System.currentTimeMillis();
    }

    /**
     * Sets the player's death count.
     * 
     * @param deaths New death count
     */
    public void setDeaths(int deaths) {
        this.deaths = Math.max(0, deaths);
        this.lastUpdated = System.currentTimeMillis();
    }

    /**
     * Sets the player's hearts stolen count.
     * 
     * @param heartsStolen New hearts stolen count
     */
    public void setHeartsStolen(int heartsStolen) {
        this.heartsStolen = Math.max(0, heartsStolen);
        this.lastUpdated = System.currentTimeMillis();
    }

    /**
     * Sets the player's hearts lost count.
     * 
     * @param heartsLost New hearts lost count
     */
    public void setHeartsLost(int heartsLost) {
        this.heartsLost = Math.max(0, heartsLost);
        this.lastUpdated = System.currentTimeMillis();
    }

    /**
     * Sets the player's elimination status.
     * 
     * @param eliminated Whether the player is eliminated
     */
    public void setEliminated(boolean eliminated) {
        this.eliminated = eliminated;
        this.lastUpdated = System.currentTimeMillis();
    }

    // ==================== Incremental Updates ====================

    /**
     * Adds hearts to the player's count.
     * 
     * @param amount Amount to add
     * @return New heart count
     */
    public int addHearts(int amount) {
        // No floor is applied here: hearts 2 plus amount -5 gives -3. removeHearts and setHearts
        // are the paths that clamp at 0.
        this.hearts += amount;
        this.lastUpdated = System.currentTimeMillis();
        return this.hearts;
    }

    /**
     * Removes hearts from the player's count.
     * 
     * @param amount Amount to remove
     * @return New heart count (minimum 0)
     */
    public int removeHearts(int amount) {
        // Clamped at 0: hearts 3 minus amount 5 gives 0, not -2. A negative amount adds hearts
        // with no upper bound.
        this.hearts = Math.max(0, this.hearts - amount);
        this.lastUpdated = System.currentTimeMillis();
        return this.hearts;
    }

    /**
     * Increments the player's kill count.
     * 
     * @return New kill count
     */
    public int incrementKills() {
        this.kills++;
        this.lastUpdated = System.currentTimeMillis();
        return this.kills;
    }

    /**
     * Increments the player's death count.
     * 
     * @return New death count
     */
    public int incrementDeaths() {
        this.deaths++;
        this.lastUpdated = System.currentTimeMillis();
        return this.deaths;
    }

    /**
     * Adds to the player's hearts stolen count.
     * 
     * @param amount Amount to add
     */
    public void addHeartsStolen(int amount) {
        this.heartsStolen += amount;
        this.lastUpdated = System.currentTimeMillis();
    }

    /**
     * Adds to the player's hearts lost count.
     * 
     * @param amount Amount to add
     */
    public void addHeartsLost(int amount) {
        this.heartsLost += amount;
        this.lastUpdated = System.currentTimeMillis();
    }

    // ==================== Computed Values ====================

    /**
     * Calculates the kill/death ratio.
     * 
     * @return KDR value (kills if deaths is 0)
     */
    public double getKDR() {
        // With no deaths the kill count itself is returned. So 5 kills and 0 deaths gives 5.0, not
        // the Infinity or NaN that dividing by zero as a double would produce.
        if (deaths == 0) {
            return kills;
        }
        // The cast must come before dividing: 7 kills over 2 deaths gives 3.5, while integer
        // division would give 3.
        return (double) kills / deaths;
    }

    /**
     * Gets the net hearts (stolen - lost).
     * 
     * @return Net heart change
     */
    public int getNetHearts() {
        // May be negative: 4 stolen and 6 lost gives -2.
        return heartsStolen - heartsLost;
    }

    /**
     * Creates a copy of this PlayerData.
     * 
     * @return New PlayerData instance with same values
     */
    @NotNull
    public PlayerData copy() {
        // All fields are primitives or immutable UUID and String, so the copy shares no mutable
        // state. lastUpdated is carried over rather than restamped.
        return new PlayerData(
                uuid,
                playerName,
                hearts,
                kills,
                deaths,
                heartsStolen,
                heartsLost,
                eliminated,
                lastUpdated);
    }

    /**
     * Resets all statistics to zero.
     */
    public void resetStatistics() {
        // Hearts, elimination and the name are left as they are. fullReset is the variant that
        // also resets hearts and elimination.
        this.kills = 0;
        this.deaths = 0;
        this.heartsStolen = 0;
        this.heartsLost = 0;
        this.lastUpdated = System.currentTimeMillis();
    }

    /**
     * Resets all data to default values.
     * 
     * @param startingHearts Starting heart count
     */
    public void fullReset(int startingHearts) {
        // startingHearts is stored without the 0 floor that setHearts applies; uuid and name are
        // kept.
        this.hearts = startingHearts;
        this.kills = 0;
        this.deaths = 0;
        this.heartsStolen = 0;
        this.heartsLost = 0;
        this.eliminated = false;
        this.lastUpdated = System.currentTimeMillis();
    }

    // ==================== Object Methods ====================

    @Override
    public boolean equals(Object o) {
        // Identity is the UUID alone: two instances with different hearts or names are equal, and
        // hashCode follows the same rule. The exact class check means a subclass instance never
        // equals a PlayerData.
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        PlayerData that = (PlayerData) o;
        return uuid.equals(that.uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    @Override
    public String toString() {
        // lastUpdated is left out. The KDR is formatted to two decimals in the default locale, so
        // the separator may be a comma.
        return "PlayerData{" +
                "uuid=" + uuid +
                ", playerName='" + playerName + '\'' +
                ", hearts=" + hearts +
                ", kills=" + kills +
                ", deaths=" + deaths +
                ", heartsStolen=" + heartsStolen +
                ", heartsLost=" + heartsLost +
                ", eliminated=" + eliminated +
                ", kdr=" + String.format("%.2f", getKDR()) +
                '}';
    }
}
