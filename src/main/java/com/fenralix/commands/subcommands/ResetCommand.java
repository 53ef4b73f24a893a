/*
 * Resets a player's stored lifesteal record in two steps: a first call with only a name looks the
 * player up, stores a pending request keyed by the sender's UUID and shows the current hearts,
 * kills, deaths and elimination state; a second call with "confirm" and the same name carries it
 * out. A pending request ends when it is confirmed, when a later request from the same sender
 * replaces it, when the 600-tick timer finds it still in place, or when it is found to be over 30
 * seconds old. The reset lifts any elimination, saves a fresh record with the configured starting
 * hearts, and applies those hearts at once if the player is online.
 */
package com.fenralix.commands.subcommands;

import com.fenralix.FenraLix;
import com.fenralix.config.Settings;
import com.fenralix.data.DataManager;
import com.fenralix.data.PlayerData;
import com.fenralix.managers.EliminationManager;
import com.fenralix.managers.HeartManager;
import com.fenralix.utils.MessageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subcommand to reset a player's lifesteal data.
 */
public class ResetCommand implements SubCommand {

    private final FenraLix plugin;
    private final MessageUtils messageUtils;
    private final DataManager dataManager;
    private final HeartManager heartManager;
    private final EliminationManager eliminationManager;
    private final Settings settings;

    // Track pending confirmations (admin UUID -> confirmation data)
    private final Map<UUID, ResetConfirmation> pendingConfirmations;

    // Confirmation timeout in milliseconds (30 seconds)
    private static final long CONFIRMATION_TIMEOUT = 30000L;

    /**
     * Each collaborator is read from the plugin once, here, and kept for the life of the command.
     */
    public ResetCommand(@NotNull FenraLix plugin) {
        this.plugin = plugin;
        this.messageUtils = plugin.getMessageUtils();
        this.dataManager = plugin.getDataManager();
        this.heartManager = plugin.getHeartManager();
        this.eliminationManager = plugin.getEliminationManager();
        this.settings = plugin.getSettings();
        // The expiry timer relies on remove(key, value), which a ConcurrentHashMap performs
        // atomically on a single entry.
        this.pendingConfirmations = new ConcurrentHashMap<>();
    }

    @Override
    @NotNull
    public String getName() {
        return "reset";
    }

    @Override
    @NotNull
    public String getDescription() {
        return "Reset a player's lifesteal data";
    }

    @Override
    @NotNull
    public String getSyntax() {
        return "reset <player> [confirm]";
    }

    @Override
    @NotNull
    public String getPermission() {
        return "fenralix.reset";
    }

    @Override
    @NotNull
    public String[] getAliases() {
        return new String[]{"resetplayer", "cleardata", "wipe"};
    }

    @Override
    public int getMinArgs() {
        return 1;
    }

    @Override
    public void execute(@NotNull CommandSender sender, @NotNull String[] args) {
        // Checked here as well as through getMinArgs, so an empty array never reaches args[0].
        if (args.length < 1) {
            messageUtils.send(sender, "commands.usage", "usage", getFullUsage());
            return;
        }

        String targetName = args[0];
        // Any second word other than confirm, in any case, is ignored, so "reset Steve foo" starts
        // a new request just like "reset Steve".
        boolean hasConfirm = args.length >= 2 && args[1].equalsIgnoreCase("confirm");

        // Get sender UUID (use nil UUID for console)
        UUID senderUuid = sender instanceof Player player ? player.getUniqueId() : new UUID(0L, 0L);

        // Check if this is a confirmation
        if (hasConfirm) {
            // Confirmation skips the player lookup; the UUID to reset comes from the stored
            // request, so a name that now resolves to someone else does not change the target.
            handleConfirmation(sender, senderUuid, targetName);
            return;
        }

        // Find target player
        OfflinePlayer target = findPlayer(targetName);
        // findPlayer returns null only when no online player, stored record or previously seen
        // offline player matches.
        if (target == null) {
            messageUtils.send(sender, "reset.player-not-found", "player", targetName);
            return;
        }

        // Check if player has data
        if (!dataManager.hasPlayerData(target.getUniqueId())) {
            // OfflinePlayer.getName can be null for a player the server has no name for, so the
            // typed name is shown instead.
            messageUtils.send(sender, "reset.no-data", "player", target.getName() != null ? target.getName() : targetName);
            return;
        }

        // Get current data for display
        Optional<PlayerData> currentData = dataManager.getPlayerData(target.getUniqueId());
        // The record is fetched separately after hasPlayerData; an empty Optional here gets the
        // same message rather than failing at get().
        if (currentData.isEmpty()) {
            messageUtils.send(sender, "reset.no-data", "player", target.getName() != null ? target.getName() : targetName);
            return;
        }

        PlayerData data = currentData.get();

        // Store pending confirmation
        ResetConfirmation confirmation = new ResetConfirmation(
            target.getUniqueId(),
            target.getName() != null ? target.getName() : targetName,
            System.currentTimeMillis()
        );
        // A new request replaces any earlier one from the same sender, so only the latest target
        // can be confirmed.
        pendingConfirmations.put(senderUuid, confirmation);

        // Send confirmation message
        messageUtils.send(sender, "reset.confirm-request",
            "player", data.getPlayerName(),
            "hearts", String.valueOf(data.getHearts()),
            "kills", String.valueOf(data.getKills()),
            "deaths", String.valueOf(data.getDeaths()),
            "eliminated", String.valueOf(eliminationManager.isEliminated(target.getUniqueId()))
        );
        // Both messages go out before the timer is scheduled; nothing is changed until a matching
        // confirm arrives.
        messageUtils.send(sender, "reset.confirm-instruction", "player", data.getPlayerName());

        // Auto-expire confirmation after 30 seconds
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // The entry is cleared only if it is still this request, so a later request, for the
            // same player or another, outlives this timer.
            if (pendingConfirmations.remove(senderUuid, confirmation)) {
                // Only a player who is still online gets the expiry notice; a console request
                // expires silently.
                if (sender instanceof Player p && p.isOnline()) {
                    messageUtils.send(sender, "reset.confirm-expired");
                }
            }
        }, 600L); // 30 seconds = 600 ticks
    }

    /**
     * Handle the confirmation of a reset.
     */
    private void handleConfirmation(@NotNull CommandSender sender, @NotNull UUID senderUuid, @NotNull String targetName) {
        // The lookup is by sender, so one admin cannot confirm another's request.
        ResetConfirmation confirmation = pendingConfirmations.get(senderUuid);

        if (confirmation == null) {
            messageUtils.send(sender, "reset.no-pending");
            return;
        }

        // Check if the target matches
        if (!confirmation.targetName.equalsIgnoreCase(targetName)) {
            // A mismatch leaves the request pending; after "reset Alex", typing "reset Sam
            // confirm" keeps Alex's request open until it expires.
            messageUtils.send(sender, "reset.wrong-player",
                "expected", confirmation.targetName,
                "provided", targetName
            );
            return;
        }

        // Check if confirmation expired
        if (System.currentTimeMillis() - confirmation.timestamp > CONFIRMATION_TIMEOUT) {
            // This elapsed-time check also catches a request whose timer has not yet run; at 30001
            // ms old it is dropped and reported as expired.
            pendingConfirmations.remove(senderUuid);
            messageUtils.send(sender, "reset.confirm-expired");
            return;
        }

        // Perform the reset
        pendingConfirmations.remove(senderUuid);
        // The request is removed before the reset runs, so repeating the confirm gets the
        // no-pending message instead of a second reset.
        performReset(sender, confirmation.targetUuid, confirmation.targetName);
    }

    /**
     * Actually perform the data reset.
     */
    private void performReset(@NotNull CommandSender sender, @NotNull UUID targetUuid, @NotNull String targetName) {
        // Remove from eliminated if they are
        if (eliminationManager.isEliminated(targetUuid)) {
            // The elimination state is read live here, not taken from the request, so a player
            // eliminated after the request was made is still lifted.
            eliminationManager.uneliminate(targetUuid);
        }

        // Reset to default data
        PlayerData newData = new PlayerData(
            targetUuid,
            targetName,
            settings.getStartingHearts(),
            0,
            0,
            0,
            0,
            false,
            System.currentTimeMillis()
        );

        // Save the new data
        dataManager.savePlayerData(newData);

        // If player is online, update their hearts
        Player onlinePlayer = Bukkit.getPlayer(targetUuid);
        // An offline player gets only the saved record; an online player also has the starting
        // hearts applied through the heart manager.
        if (onlinePlayer != null) {
            heartManager.setHearts(onlinePlayer, settings.getStartingHearts());
        }

        // Send success message
        messageUtils.send(sender, "reset.success",
            "player", targetName,
            "hearts", String.valueOf(settings.getStartingHearts())
        );

        // Log the action
        plugin.getLogger().info(sender.getName() + " reset " + targetName + "'s lifesteal data");
    }

    /**
     * Resolves a name in three steps, each tried only when the previous one found nothing: an
     * online player, a stored record found by name and mapped to its UUID, then the server's
     * offline-player cache.
     */
    @Nullable
    private OfflinePlayer findPlayer(@NotNull String name) {
        // Try online player first
        Player online = Bukkit.getPlayer(name);
        if (online != null) {
            return online;
        }

        // Try by name from database
        Optional<PlayerData> data = dataManager.getPlayerDataByName(name);
        if (data.isPresent()) {
            return Bukkit.getOfflinePlayer(data.get().getUuid());
        }

        // Try offline player cache
        OfflinePlayer offline = Bukkit.getOfflinePlayer(name);
        // Bukkit.getOfflinePlayer(String) returns an object even for names that never joined, so
        // hasPlayedBefore decides whether the lookup fails with null.
        if (offline.hasPlayedBefore()) {
            return offline;
        }

        return null;
    }

    @Override
    @Nullable
    public List<String> tabComplete(@NotNull CommandSender sender, @NotNull String[] args) {
        List<String> completions = new ArrayList<>();

        // For the first word, online names matching the typed prefix in any case come first;
        // stored names are added only once at least two characters are typed. For the second word,
        // confirm is offered while the typed text is a prefix of it.
        if (args.length == 1) {
            // Complete player names - show both online and offline matches
            String partial = args[0].toLowerCase();
            
            // First add online players
            completions.addAll(Bukkit.getOnlinePlayers().stream()
                .map(Player::getName)
                .filter(name -> name.toLowerCase().startsWith(partial))
                .collect(Collectors.toList()));
            
            // Then add offline players from database
            if (partial.length() >= 2) {
                // The prefix is passed in lowercase; how it is matched against stored names is up
                // to getPlayerNamesByPrefix.
                List<String> dbPlayers = dataManager.getPlayerNamesByPrefix(partial);
                for (String name : dbPlayers) {
                    // contains compares exact strings, so a stored name that differs only in case
                    // from an online one is listed twice.
                    if (!completions.contains(name)) {
                        completions.add(name);
                    }
                }
            }
        } else if (args.length == 2) {
            // Complete with "confirm"
            if ("confirm".startsWith(args[1].toLowerCase())) {
                // Typing "co" offers confirm; typing "x" offers nothing.
                completions.add("confirm");
            }
        }

        // Three or more words get an empty list, not null.
        return completions;
    }

    /**
     * Record for tracking pending reset confirmations.
     */
    private record ResetConfirmation(UUID targetUuid, String targetName, long timestamp) {}

    /**
     * Clean up expired confirmations.
     */
    public void cleanupExpiredConfirmations() {
        // Removes every sender's request older than 30 seconds in one pass; a single timestamp is
        // taken first so all entries are judged against the same moment.
        long now = System.currentTimeMillis();
        pendingConfirmations.entrySet().removeIf(entry ->
            now - entry.getValue().timestamp > CONFIRMATION_TIMEOUT
        );
    }
}
