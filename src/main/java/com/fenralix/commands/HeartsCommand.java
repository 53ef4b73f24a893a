/*
 * Handles /hearts. With no argument it shows the sender's own current and maximum hearts; with a
 * name it first checks permission, then reads an online target through HeartManager or falls back
 * to stored player data looked up by name for offline players. Tab completion offers online player
 * names only to senders holding one of the two permissions.
 */
package com.fenralix.commands;

import com.fenralix.FenraLix;
import com.fenralix.data.PlayerData;
import com.fenralix.managers.HeartManager;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Command to show heart count.
 * <p>
 * Usage: {@code /hearts [player]}
 * <p>
 * Permission for viewing other players: {@code fenralix.hearts.others}
 * or {@code fenralix.admin}
 */
public class HeartsCommand implements CommandExecutor, TabCompleter {

    private final FenraLix plugin;
    private final HeartManager heartManager;

    /**
     * Creates a new HeartsCommand.
     *
     * @param plugin The plugin instance
     */
    public HeartsCommand(@NotNull FenraLix plugin) {
        this.plugin = plugin;
        // Only the online paths use this cached manager; offline lookups go through
        // plugin.getDataManager() on each call.
        this.heartManager = plugin.getHeartManager();
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command,
                             @NotNull String label, @NotNull String[] args) {
        
        // Check if viewing own or other's hearts
        if (args.length >= 1) {
            // Viewing other player's hearts
            if (!sender.hasPermission("fenralix.hearts.others") &&
                !sender.hasPermission("fenralix.admin")) {
                sender.sendMessage(plugin.parse("<red>You don't have permission to check other players' hearts!</red>"));
                return true;
            }
            
            String targetName = args[0];
            // A null result means no online match, which sends the lookup to stored data rather
            // than straight to "not found".
            Player target = Bukkit.getPlayer(targetName);
            
            if (target != null) {
                // Player is online
                int hearts = heartManager.getHearts(target);
                int maxHearts = heartManager.getMaxHeartsFor(target);
                // The display uses target.getName() rather than the typed name, so the player's
                // actual name is shown.
                sender.sendMessage(plugin.parse("<gold>" + target.getName() + "'s hearts: <red>❤ " + hearts + "/" + maxHearts + "</red></gold>"));
            } else {
                // Player is offline - try to get hearts from stored player data
                Optional<PlayerData> dataOpt = plugin.getDataManager().getPlayerDataByName(targetName);
                if (dataOpt.isEmpty()) {
                    sender.sendMessage(plugin.parse("<red>Player '" + targetName + "' not found!</red>"));
                    return true;
                }
                
                // The offline reply has no maximum, because getMaxHeartsFor takes an online
                // Player, and it echoes the name exactly as typed.
                int hearts = dataOpt.get().getHearts();
                sender.sendMessage(plugin.parse("<gold>" + targetName + "'s hearts: <red>❤ " + hearts + "</red> <gray>(offline)</gray></gold>"));
            }
        } else {
            // Viewing own hearts
            if (!(sender instanceof Player player)) {
                // Only a console or other non-player sender with no argument reaches this usage
                // hint.
                sender.sendMessage(plugin.parse("<red>Usage: /hearts <player></red>"));
                return true;
            }
            
            int hearts = heartManager.getHearts(player);
            int maxHearts = heartManager.getMaxHeartsFor(player);
            player.sendMessage(plugin.parse("<gold>Your hearts: <red>❤ " + hearts + "/" + maxHearts + "</red></gold>"));
        }
        
        // Every branch returns true, so Bukkit never prints the command's usage string from
        // plugin.yml.
        return true;
    }

    @Nullable
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command,
                                      @NotNull String alias, @NotNull String[] args) {
        if (args.length == 1) {
            if (sender.hasPermission("fenralix.hearts.others") ||
                sender.hasPermission("fenralix.admin")) {
                // Both sides are lowercased, so the prefix "st" matches "Steve".
                String prefix = args[0].toLowerCase();
                return Bukkit.getOnlinePlayers().stream()
                        .map(Player::getName)
                        .filter(name -> name.toLowerCase().startsWith(prefix))
                        .collect(Collectors.toList());
            }
            // Returning an empty list instead of null stops Bukkit from falling back to its
            // default player-name suggestions.
            return Collections.emptyList();
        }
        
        return Collections.emptyList();
    }
}
