package com.fenralix.hooks;

import com.fenralix.FenraLix;
import com.fenralix.data.DataManager;
import com.fenralix.data.PlayerData;
import com.fenralix.managers.HeartManager;
import com.fenralix.utils.Constants;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hook for PlaceholderAPI integration.
 *
 * <p>Provides placeholders for heart count, kills, deaths,
 * KDR, and various other statistics.</p>
 *
 * <h3>Available Placeholders:</h3>
 * <ul>
 *   <li>%fenralix_hearts% - Current hearts</li>
 *   <li>%fenralix_max_hearts% - Maximum hearts from config</li>
 *   <li>%fenralix_min_hearts% - Minimum hearts from config</li>
 *   <li>%fenralix_kills% - Total kills</li>
 *   <li>%fenralix_deaths% - Total deaths</li>
 *   <li>%fenralix_kdr% - Kill/Death ratio</li>
 *   <li>%fenralix_hearts_stolen% - Total hearts stolen</li>
 *   <li>%fenralix_hearts_lost% - Total hearts lost</li>
 *   <li>%fenralix_net_hearts% - Net hearts gained</li>
 *   <li>%fenralix_eliminated% - Elimination status (Yes/No)</li>
 *   <li>%fenralix_rank_kills% - Rank by kills</li>
 *   <li>%fenralix_rank_hearts% - Rank by hearts</li>
 *   <li>%fenralix_top_kills_<rank>_name% - Top player names by kills</li>
 *   <li>%fenralix_top_kills_<rank>_value% - Top player values by kills</li>
 *   <li>%fenralix_top_hearts_<rank>_name% - Top player names by hearts</li>
 *   <li>%fenralix_top_hearts_<rank>_value% - Top player values by hearts</li>
 * </ul>
 *
 * @see me.clip.placeholderapi.expansion.PlaceholderExpansion
 */
public class PlaceholderAPIHook {

    private final FenraLix plugin;
    private final HeartManager heartManager;
    private final DataManager dataManager;

    /**
     * Typed as Object and driven by reflection, so this class's fields and method signatures name
     * no PlaceholderAPI type. PlaceholderExpansionImpl is only instantiated inside register().
     */
    private Object expansion;
    private boolean registered = false;

    /**
     * Creates a new PlaceholderAPI hook.
     *
     * @param plugin the main plugin instance
     * @param heartManager the heart manager
     * @param dataManager the data manager
     */
    public PlaceholderAPIHook(@NotNull FenraLix plugin, @NotNull HeartManager heartManager,
                              @NotNull DataManager dataManager) {
        this.plugin = plugin;
        this.heartManager = heartManager;
        this.dataManager = dataManager;
    }

    /**
     * Registers the PlaceholderAPI expansion.
     *
     * @return true if registration was successful
     */
    public boolean register() {
        // Checked again here so register() also works when called without HookManager.
        if (!Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            return false;
        }

        try {
            expansion = new PlaceholderExpansionImpl();
            Method registerMethod = expansion.getClass().getMethod("register");
            Object result = registerMethod.invoke(expansion);
            // A null or non-Boolean result counts as failure.
            registered = result instanceof Boolean && (Boolean) result;
            return registered;
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to register PlaceholderAPI expansion: " + e.getMessage());
            return false;
        }
    }

    /**
     * Unregisters the PlaceholderAPI expansion.
     */
    public void unregister() {
        if (expansion != null && registered) {
            try {
                Method unregisterMethod = expansion.getClass().getMethod("unregister");
                unregisterMethod.invoke(expansion);
                registered = false;
            } catch (Exception e) {
                plugin.getLogger().warning("Failed to unregister PlaceholderAPI expansion: " + e.getMessage());
            }
        }
    }

    /**
     * Checks if the expansion is registered.
     *
     * @return true if registered
     */
    public boolean isRegistered() {
        return registered;
    }

    /**
     * Processes and returns the value for a placeholder.
     *
     * @param player the player (may be null)
     * @param params the placeholder parameters
     * @return the placeholder value, or null if invalid
     */
    @Nullable
    public String processPlaceholder(@Nullable OfflinePlayer player, @NotNull String params) {
        // A null player yields an empty string for every key but the server-wide ones, such as
        // max_hearts and the top lists, which need no player.
        if (player == null && !params.toLowerCase().matches("(max|min|starting)_hearts|total_.*|top_.*")) {
            return "";
        }

        Optional<PlayerData> dataOpt = player == null ? Optional.empty() : dataManager.getPlayerData(player.getUniqueId());
        // Live values take priority for online players. health and max_health exist only here; for
        // an offline player they fall through to the top-list handler and return null.
        if (player != null && player.isOnline() && player.getPlayer() != null) {
            Player onlinePlayer = player.getPlayer();

            switch (params.toLowerCase()) {
                case "hearts" -> { return String.valueOf(heartManager.getHearts(onlinePlayer)); }
                // Casting truncates, so 19.5 health shows as 19.
                case "health" -> { return String.valueOf((int) onlinePlayer.getHealth()); }
                case "max_health" -> { return String.valueOf((int) onlinePlayer.getMaxHealth()); }
            }
        }

        // Keys here are compared lower-cased, and handleTopPlaceholder receives them lower-cased
        // too.
        return switch (params.toLowerCase()) {
            case "hearts" -> dataOpt.map(d -> String.valueOf(d.getHearts())).orElse("0");
            case "max_hearts" -> String.valueOf(plugin.getSettings().getMaxHearts());
            case "min_hearts" -> String.valueOf(plugin.getSettings().getMinHearts());
            case "starting_hearts" -> String.valueOf(plugin.getSettings().getStartingHearts());

            case "kills" -> dataOpt.map(d -> String.valueOf(d.getKills())).orElse("0");
            case "deaths" -> dataOpt.map(d -> String.valueOf(d.getDeaths())).orElse("0");
            // String.format uses the default locale, so the decimal separator may be a comma.
            case "kdr" -> dataOpt.map(d -> String.format("%.2f", d.getKDR())).orElse("0.00");

            case "hearts_stolen" -> dataOpt.map(d -> String.valueOf(d.getHeartsStolen())).orElse("0");
            case "hearts_lost" -> dataOpt.map(d -> String.valueOf(d.getHeartsLost())).orElse("0");
            case "net_hearts" -> dataOpt.map(d -> String.valueOf(d.getNetHearts())).orElse("0");

            case "eliminated" -> dataOpt.map(d -> d.isEliminated() ? "Yes" : "No").orElse("No");
            case "eliminated_bool" -> dataOpt.map(d -> String.valueOf(d.isEliminated())).orElse("false");

            case "rank_kills" -> String.valueOf(getRankByKills(player.getUniqueId()));
            case "rank_hearts" -> String.valueOf(getRankByHearts(player.getUniqueId()));

            case "total_players" -> String.valueOf(dataManager.getPlayerCount());
            case "total_eliminated" -> String.valueOf(dataManager.getEliminatedCount());

            default -> handleTopPlaceholder(params.toLowerCase());
        };
    }

    /**
     * Handles top player placeholders.
     *
     * @param params the placeholder parameters
     * @return the value or null
     */
    @Nullable
    private String handleTopPlaceholder(@NotNull String params) {
        // Handle %fenralix_top_kills_<rank>_<field>%
        // Handle %fenralix_top_hearts_<rank>_<field>%

        if (params.startsWith("top_kills_")) {
            // 10 and 11 are the lengths of "top_kills_" and "top_hearts_". Example:
            // "top_kills_3_name" becomes "3_name".
            return handleTopKillsPlaceholder(params.substring(10));
        } else if (params.startsWith("top_hearts_")) {
            return handleTopHeartsPlaceholder(params.substring(11));
        }

        return null;
    }

    /**
     * Handles top kills placeholder.
     *
     * @param suffix the parameter suffix (e.g., "1_name", "5_value")
     * @return the value or null
     */
    @Nullable
    private String handleTopKillsPlaceholder(@NotNull String suffix) {
        // "3" gives ["3"], which returns the name. "3_value" gives ["3", "value"]. Further parts
        // are ignored. An empty suffix yields [""], which fails parseInt and returns null.
        String[] parts = suffix.split("_");

        try {
            int rank = Integer.parseInt(parts[0]);
            // Ranks outside 1-100 return null. Exactly rank entries are requested, so a shorter
            // list means the rank is unfilled and returns "N/A".
            if (rank < 1 || rank > Constants.MAX_LEADERBOARD_ENTRIES) {
                return null;
            }

            List<PlayerData> topKillers = dataManager.getTopKillers(rank);
            if (topKillers.size() < rank) {
                return "N/A";
            }

            PlayerData player = topKillers.get(rank - 1);

            if (parts.length == 1) {
                // Just rank, return name
                return player.getPlayerName();
            }

            return switch (parts[1]) {
                case "name" -> player.getPlayerName();
                // For this list "value" means kills.
                case "value", "kills" -> String.valueOf(player.getKills());
                case "hearts" -> String.valueOf(player.getHearts());
                default -> null;
            };
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Handles top hearts placeholder.
     *
     * @param suffix the parameter suffix (e.g., "1_name", "5_value")
     * @return the value or null
     */
    @Nullable
    private String handleTopHeartsPlaceholder(@NotNull String suffix) {
        String[] parts = suffix.split("_");

        try {
            int rank = Integer.parseInt(parts[0]);
            if (rank < 1 || rank > Constants.MAX_LEADERBOARD_ENTRIES) {
                return null;
            }

            List<PlayerData> topHearts = dataManager.getTopHearts(rank);
            if (topHearts.size() < rank) {
                return "N/A";
            }

            PlayerData player = topHearts.get(rank - 1);

            if (parts.length == 1) {
                // Just rank, return name
                return player.getPlayerName();
            }

            return switch (parts[1]) {
                case "name" -> player.getPlayerName();
                // For this list "value" means hearts.
                case "value", "hearts" -> String.valueOf(player.getHearts());
                case "kills" -> String.valueOf(player.getKills());
                default -> null;
            };
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Gets the rank of a player by their kills.
     *
     * @param uuid the player's UUID
     * @return the rank (1-based), or one past the last rank if not found
     */
    private int getRankByKills(@NotNull UUID uuid) {
        // Only the first 1000 entries are searched. A player outside them, or without data, gets
        // size + 1. For example, with 1000 entries returned that is 1001.
        List<PlayerData> topKillers = dataManager.getTopKillers(1000);
        for (int i = 0; i < topKillers.size(); i++) {
            if (topKillers.get(i).getUuid().equals(uuid)) {
                return i + 1;
            }
        }
        return topKillers.size() + 1;
    }

    /**
     * Gets the rank of a player by their hearts.
     *
     * @param uuid the player's UUID
     * @return the rank (1-based), or one past the last rank if not found
     */
    private int getRankByHearts(@NotNull UUID uuid) {
        List<PlayerData> topHearts = dataManager.getTopHearts(1000);
        for (int i = 0; i < topHearts.size(); i++) {
            if (topHearts.get(i).getUuid().equals(uuid)) {
                return i + 1;
            }
        }
        return topHearts.size() + 1;
    }

    /**
     * Internal PlaceholderExpansion implementation.
     */
    private class PlaceholderExpansionImpl extends PlaceholderExpansion {

        @Override
        public @NotNull String getIdentifier() {
            // Becomes the prefix of every placeholder, as in %fenralix_kills%.
            return "fenralix";
        }

        @Override
        public @NotNull String getAuthor() {
            return String.join(", ", plugin.getPluginMeta().getAuthors());
        }

        @Override
        public @NotNull String getVersion() {
            return plugin.getPluginMeta().getVersion();
        }

        @Override
        public boolean persist() {
            // Tells PlaceholderAPI to keep this expansion registered across its own reloads.
            return true;
        }

        @Override
        public boolean canRegister() {
            // No dependency check here; register() has already confirmed PlaceholderAPI is
            // enabled.
            return true;
        }

        @Override
        public @Nullable String onRequest(OfflinePlayer player, @NotNull String params) {
            return processPlaceholder(player, params);
        }
    }
}
