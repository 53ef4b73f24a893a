/*
 * Lifts a player's elimination by name: the target is resolved through online players, stored
 * records and the server's offline cache, checked to be eliminated, then passed to the revive
 * manager with the sender's UUID, or null for the console. The revive completes asynchronously,
 * and its result is handed back to the main server thread before the sender is told, an optional
 * server-wide broadcast goes out and the action is logged. Tab completion prefers eliminated
 * players' names and falls back to every player the server knows.
 */
package com.fenralix.commands.subcommands;

import com.fenralix.FenraLix;
import com.fenralix.data.DataManager;
import com.fenralix.data.PlayerData;
import com.fenralix.managers.EliminationManager;
import com.fenralix.managers.ReviveManager;
import com.fenralix.utils.MessageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subcommand to revive an eliminated player.
 */
public class ReviveCommand implements SubCommand {

    private final FenraLix plugin;
    private final MessageUtils messageUtils;
    private final ReviveManager reviveManager;
    private final EliminationManager eliminationManager;
    private final DataManager dataManager;

    /**
     * Each collaborator is read from the plugin once, here, and kept for the life of the command.
     */
    public ReviveCommand(@NotNull FenraLix plugin) {
        this.plugin = plugin;
        this.messageUtils = plugin.getMessageUtils();
        this.reviveManager = plugin.getReviveManager();
        this.eliminationManager = plugin.getEliminationManager();
        this.dataManager = plugin.getDataManager();
    }

    @Override
    @NotNull
    public String getName() {
        return "revive";
    }

    @Override
    @NotNull
    public String getDescription() {
        return "Revive an eliminated player";
    }

    @Override
    @NotNull
    public String getSyntax() {
        return "revive <player>";
    }

    @Override
    @NotNull
    public String getPermission() {
        return "fenralix.revive";
    }

    @Override
    @NotNull
    public String[] getAliases() {
        return new String[]{"unban", "uneliminate", "res", "resurrect"};
    }

    @Override
    public int getMinArgs() {
        return 1;
    }

    @Override
    public int getMaxArgs() {
        return 1;
    }

    @Override
    public void execute(@NotNull CommandSender sender, @NotNull String[] args) {
        if (args.length < 1) {
            messageUtils.send(sender, "commands.usage", "usage", getFullUsage());
            return;
        }

        String targetName = args[0];

        // Find target player
        OfflinePlayer target = findPlayer(targetName);
        // null means no online player, stored record, or cached player who has played before or is
        // online matched the name.
        if (target == null) {
            messageUtils.send(sender, "revive.player-not-found", "player", targetName);
            return;
        }

        // From here on the UUID, not the typed name, identifies the player.
        UUID targetUuid = target.getUniqueId();

        // Check if player is eliminated
        if (!eliminationManager.isEliminated(targetUuid)) {
            // A player who is not eliminated is turned away before any revive starts.
            messageUtils.send(sender, "revive.not-eliminated", "player", target.getName() != null ? target.getName() : targetName);
            return;
        }

        // Get reviver UUID (null for console)
        UUID reviverUuid = sender instanceof Player player ? player.getUniqueId() : null;

        // Revive the player (async)
        reviveManager.revive(targetUuid, reviverUuid).thenAccept(success -> {
            // Run on main thread for messaging
            Bukkit.getScheduler().runTask(plugin, () -> {
                // success is the value the revive manager's future completes with; on false only
                // the failed message goes out, with no broadcast or log line.
                if (success) {
                    // target was resolved before the revive began; its name is read here after
                    // completion, with the typed name used when it is null.
                    String playerName = target.getName() != null ? target.getName() : targetName;
                    messageUtils.send(sender, "revive.success", "player", playerName);

                    // Broadcast if enabled
                    if (plugin.getSettings().isBroadcastRevive()) {
                        // The console has no reviver UUID but still has a name, so the broadcast
                        // and the log line both work for console revives.
                        messageUtils.broadcast("revive.broadcast", "player", playerName, "reviver", sender.getName());
                    }

                    plugin.getLogger().info(sender.getName() + " revived " + playerName);
                } else {
                    messageUtils.send(sender, "revive.failed", "player", target.getName() != null ? target.getName() : targetName);
                }
            });
        });
    }

    /**
     * Same three-step lookup as in the reset command, except a cached entry is also accepted when
     * that player is online right now.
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
        if (offline.hasPlayedBefore() || offline.isOnline()) {
            return offline;
        }

        return null;
    }

    @Override
    @Nullable
    public List<String> tabComplete(@NotNull CommandSender sender, @NotNull String[] args) {
        List<String> completions = new ArrayList<>();

        if (args.length == 1) {
            String partial = args[0].toLowerCase();
            // Suggest eliminated players
            List<String> eliminatedNames = eliminationManager.getEliminatedPlayerNames();
            // Eliminated names are matched by prefix in any case; typing "st" matches both Steve
            // and STAN.
            completions.addAll(eliminatedNames.stream()
                .filter(name -> name.toLowerCase().startsWith(partial))
                .collect(Collectors.toList()));

            // Also suggest all known players as fallback
            if (completions.isEmpty()) {
                // Every player the server has seen is scanned only when no eliminated name
                // matched, so typing the start of a player who is not eliminated still completes.
                for (OfflinePlayer player : Bukkit.getOfflinePlayers()) {
                    String name = player.getName();
                    // Cached players can lack a name, so null names are skipped.
                    if (name != null && name.toLowerCase().startsWith(partial)) {
                        completions.add(name);
                    }
                }
            }
        }

        // Nothing is suggested past the first word.
        return completions;
    }
}
