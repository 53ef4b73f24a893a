/*
 * Dispatches /uls to subcommands. The first argument is lowercased and resolved through
 * CommandManager by name or alias. Permission is checked, then the player-only rule, and the
 * remaining arguments are passed on. Exceptions from a subcommand are logged and answered with a
 * message key instead of propagating. Tab completion follows the same lookup: the first argument
 * completes permitted subcommand names, and later arguments are handed to the subcommand with its
 * name stripped. With no arguments a fixed help menu is shown.
 */
package com.fenralix.commands;

import com.fenralix.FenraLix;
import com.fenralix.commands.subcommands.SubCommand;
import com.fenralix.utils.MessageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Main command handler for /uls.
 * Handles subcommand dispatching and tab completion.
 */
public class ULSCommand implements CommandExecutor, TabCompleter {

    private final FenraLix plugin;
    private final CommandManager commandManager;
    private final MessageUtils messageUtils;

    /**
     * Creates a new ULSCommand.
     *
     * @param plugin The plugin instance
     * @param commandManager The CommandManager instance
     */
    public ULSCommand(@NotNull FenraLix plugin, @NotNull CommandManager commandManager) {
        this.plugin = plugin;
        this.commandManager = commandManager;
        // MessageUtils is fetched once at construction; plugin.reload() re-reads its messages in
        // place.
        this.messageUtils = plugin.getMessageUtils();
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command,
                             @NotNull String label, @NotNull String[] args) {
        
        // No arguments - show help
        if (args.length == 0) {
            showMainHelp(sender);
            return true;
        }
        
        // Get the subcommand
        String subCommandName = args[0].toLowerCase();
        // getSubCommand lowercases again and also matches aliases, because registration stores
        // every alias as its own key.
        SubCommand subCommand = commandManager.getSubCommand(subCommandName);
        
        if (subCommand == null) {
            // The "subcommand" placeholder is filled with the lowercased text the sender typed.
            messageUtils.send(sender, "commands.unknown-subcommand", "subcommand", subCommandName);
            return true;
        }
        
        // Check permission
        if (!sender.hasPermission(subCommand.getPermission())) {
            // Permission is checked before the player-only rule, so a console without permission
            // sees the no-permission message.
            messageUtils.send(sender, "commands.no-permission");
            return true;
        }
        
        // Check player requirement
        if (subCommand.isPlayerOnly() && !(sender instanceof Player)) {
            messageUtils.send(sender, "commands.player-only");
            return true;
        }
        
        // Extract arguments (remove subcommand name)
        String[] subArgs = new String[args.length - 1];
        // For "/uls sethearts Steve 5", args is [sethearts, Steve, 5] and subArgs becomes [Steve,
        // 5]. args.length is at least 1 here, so the array size is never negative.
        System.arraycopy(args, 1, subArgs, 0, args.length - 1);
        
        // Execute
        try {
            subCommand.execute(sender, subArgs);
        } catch (Exception e) {
            // Only the exception message and subcommand name reach the plugin logger; the stack
            // trace goes to standard error.
            plugin.getLogger().severe("Error executing subcommand '" + subCommandName + "': " + e.getMessage());
            e.printStackTrace();
            messageUtils.send(sender, "commands.error");
        }
        
        // This is reached after success and after a caught error alike, so Bukkit's usage text
        // never appears.
        return true;
    }

    @Nullable
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command,
                                      @NotNull String alias, @NotNull String[] args) {
        List<String> completions = new ArrayList<>();
        
        if (args.length == 1) {
            // Complete subcommand names
            String partial = args[0].toLowerCase();
            
            // getSubCommands builds a fresh map with one entry per subcommand, so aliases are
            // never suggested. Because it is a HashMap, the suggestions come out in no fixed
            // order.
            for (Map.Entry<String, SubCommand> entry : commandManager.getSubCommands().entrySet()) {
                SubCommand subCmd = entry.getValue();
                
                // Check permission
                if (!sender.hasPermission(subCmd.getPermission())) {
                    continue;
                }
                
                // Match by name (not aliases to avoid duplicates)
                String name = subCmd.getName();
                // Only main names are matched, so typing the start of an alias suggests nothing
                // unless the main name starts the same way.
                if (name.toLowerCase().startsWith(partial)) {
                    completions.add(name);
                }
            }
        } else if (args.length > 1) {
            // Delegate to subcommand tab completer
            String subCommandName = args[0].toLowerCase();
            SubCommand subCommand = commandManager.getSubCommand(subCommandName);
            
            // An unknown or unpermitted subcommand yields no suggestions, so typing ahead cannot
            // reveal arguments the sender can't use.
            if (subCommand != null && sender.hasPermission(subCommand.getPermission())) {
                // Extract args for subcommand
                String[] subArgs = new String[args.length - 1];
                // For "/uls giveitem h", subArgs is ["h"], so each subcommand sees its own first
                // argument at index 0.
                System.arraycopy(args, 1, subArgs, 0, args.length - 1);
                
                List<String> subCompletions = subCommand.tabComplete(sender, subArgs);
                // A null from the subcommand is treated as having no suggestions.
                if (subCompletions != null) {
                    completions.addAll(subCompletions);
                }
            }
        }
        
        // The result is never null, which keeps Bukkit's default player-name completion out of
        // /uls.
        return completions;
    }

    /**
     * Shows the main help menu.
     *
     * @param sender The command sender
     */
    private void showMainHelp(@NotNull CommandSender sender) {
        sender.sendMessage(Component.empty());
        sender.sendMessage(plugin.parse("<gradient:#ff6b6b:#ffa500><bold>FenraLix</bold></gradient> <dark_gray>-</dark_gray> <gray>v" + plugin.getPluginMeta().getVersion()));
        sender.sendMessage(plugin.parse("<dark_gray><strikethrough>                                        </strikethrough></dark_gray>"));
        sender.sendMessage(plugin.parse("<gold>Commands:</gold>"));
        sender.sendMessage(plugin.parse("<gray>• <yellow>/uls help</yellow> - Show detailed help"));
        sender.sendMessage(plugin.parse("<gray>• <yellow>/withdraw <amount></yellow> - Withdraw hearts"));
        
        // The admin section depends only on fenralix.admin, not on each subcommand's own
        // permission, so this list can differ from what dispatch actually allows.
        if (sender.hasPermission("fenralix.admin")) {
            sender.sendMessage(Component.empty());
            sender.sendMessage(plugin.parse("<gold>Admin Commands:</gold>"));
            sender.sendMessage(plugin.parse("<gray>• <yellow>/uls sethearts <player> <amount></yellow>"));
            sender.sendMessage(plugin.parse("<gray>• <yellow>/uls giveitem <type> [player] [amount]</yellow>"));
            sender.sendMessage(plugin.parse("<gray>• <yellow>/uls revive <player></yellow>"));
            sender.sendMessage(plugin.parse("<gray>• <yellow>/uls reset <player></yellow>"));
            sender.sendMessage(plugin.parse("<gray>• <yellow>/uls reload</yellow>"));
        }
        
        sender.sendMessage(plugin.parse("<dark_gray><strikethrough>                                        </strikethrough></dark_gray>"));
        sender.sendMessage(Component.empty());
    }

    /**
     * Gets the CommandManager instance.
     *
     * @return CommandManager
     */
    @NotNull
    public CommandManager getCommandManager() {
        return commandManager;
    }
}
