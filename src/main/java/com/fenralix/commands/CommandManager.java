package com.fenralix.commands;

import com.fenralix.FenraLix;
import com.fenralix.commands.subcommands.GiveItemCommand;
import com.fenralix.commands.subcommands.HelpCommand;
import com.fenralix.commands.subcommands.ReloadCommand;
import com.fenralix.commands.subcommands.ResetCommand;
import com.fenralix.commands.subcommands.ReviveCommand;
import com.fenralix.commands.subcommands.SetHeartsCommand;
import com.fenralix.commands.subcommands.SubCommand;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.jetbrains.annotations.NotNull;

/**
 * Manages registration and organization of all commands.
 */
public class CommandManager {

    private final FenraLix plugin;
    /**
     * Keys are lower-cased names and aliases, so several keys can map to the same SubCommand
     * instance.
     */
    private final Map<String, SubCommand> subCommands;
    
    // Main command executors (owned by this manager)
    private ULSCommand ulsCommand;
    private WithdrawCommand withdrawCommand;
    private HeartsCommand heartsCommand;
    private RecipesCommand recipesCommand;

    /**
     * Creates a new CommandManager.
     *
     * @param plugin The plugin instance
     */
    public CommandManager(@NotNull FenraLix plugin) {
        this.plugin = plugin;
        this.subCommands = new HashMap<>();
    }

    /**
     * Registers all commands with the plugin.
     * Should be called during plugin startup.
     */
    public void registerCommands() {
        // Initialize subcommands first
        initializeSubCommands();
        
        // Register main commands
        registerULSCommand();
        // Each registration stands alone. A command missing from plugin.yml only logs a warning,
        // and the remaining commands still register.
        registerWithdrawCommand();
        registerHeartsCommand();
        registerRecipesCommand();
        
        // The count is the number of map keys, so aliases are included. For example, 6 commands
        // with 2 aliases in total logs 8.
        plugin.getLogger().info("Registered " + subCommands.size() + " subcommands");
    }

    /**
     * Initializes and registers all subcommands.
     */
    private void initializeSubCommands() {
        // Help command (shows all commands)
        registerSubCommand(new HelpCommand(plugin, this));
        
        // Admin subcommands
        registerSubCommand(new SetHeartsCommand(plugin));
        registerSubCommand(new GiveItemCommand(plugin));
        registerSubCommand(new ReloadCommand(plugin));
        registerSubCommand(new ReviveCommand(plugin));
        registerSubCommand(new ResetCommand(plugin));
    }

    /**
     * Registers a subcommand.
     *
     * @param subCommand The subcommand to register
     */
    public void registerSubCommand(@NotNull SubCommand subCommand) {
        // A put with an existing key silently replaces the earlier entry. A later name or alias
        // can therefore take over a key from another subcommand.
        subCommands.put(subCommand.getName().toLowerCase(), subCommand);
        
        // Also register aliases
        for (String alias : subCommand.getAliases()) {
            subCommands.put(alias.toLowerCase(), subCommand);
        }
    }

    /**
     * Registers the main /uls command.
     */
    private void registerULSCommand() {
        // Bukkit returns null when plugin.yml does not declare this command. The executor field
        // then stays null.
        PluginCommand cmd = plugin.getCommand("uls");
        if (cmd != null) {
            ulsCommand = new ULSCommand(plugin, this);
            cmd.setExecutor(ulsCommand);
            cmd.setTabCompleter(ulsCommand);
            plugin.getLogger().info("Registered /uls command");
        } else {
            plugin.getLogger().warning("Failed to register /uls command!");
        }
    }

    /**
     * Registers the /withdraw command.
     */
    private void registerWithdrawCommand() {
        PluginCommand cmd = plugin.getCommand("withdraw");
        if (cmd != null) {
            withdrawCommand = new WithdrawCommand(plugin);
            cmd.setExecutor(withdrawCommand);
            cmd.setTabCompleter(withdrawCommand);
            plugin.getLogger().info("Registered /withdraw command");
        } else {
            plugin.getLogger().warning("Failed to register /withdraw command!");
        }
    }

    /**
     * Registers the /hearts command.
     */
    private void registerHeartsCommand() {
        PluginCommand cmd = plugin.getCommand("hearts");
        if (cmd != null) {
            heartsCommand = new HeartsCommand(plugin);
            cmd.setExecutor(heartsCommand);
            cmd.setTabCompleter(heartsCommand);
            plugin.getLogger().info("Registered /hearts command");
        } else {
            plugin.getLogger().warning("Failed to register /hearts command!");
        }
    }

    /**
     * Registers the /recipes command.
     */
    private void registerRecipesCommand() {
        PluginCommand cmd = plugin.getCommand("recipes");
        if (cmd != null) {
            recipesCommand = new RecipesCommand(plugin);
            cmd.setExecutor(recipesCommand);
            cmd.setTabCompleter(recipesCommand);
            plugin.getLogger().info("Registered /recipes command");
        } else {
            plugin.getLogger().warning("Failed to register /recipes command!");
        }
    }

    /**
     * Gets a subcommand by name.
     *
     * @param name The subcommand name or alias
     * @return The SubCommand, or null if not found
     */
    public SubCommand getSubCommand(@NotNull String name) {
        // The name is lower-cased to match the keys stored by registerSubCommand, which makes
        // lookup case-insensitive.
        return subCommands.get(name.toLowerCase());
    }

    /**
     * Gets all registered subcommands.
     *
     * @return Map of command names to SubCommand instances
     */
    @NotNull
    public Map<String, SubCommand> getSubCommands() {
        // Return unique commands only (no aliases)
        Map<String, SubCommand> unique = new HashMap<>();
        // Duplicates are removed by instance, so each command appears once under getName. These
        // keys keep their original case, unlike the registry keys. If two separate instances share
        // a name, the later one replaces the earlier. A fresh map is built on every call, so
        // editing it never changes the registry.
        for (SubCommand cmd : subCommands.values()) {
            if (!unique.containsValue(cmd)) {
                unique.put(cmd.getName(), cmd);
            }
        }
        return unique;
    }

    /**
     * Gets all subcommand names and aliases.
     *
     * @return Array of all command names and aliases
     */
    @NotNull
    public String[] getAllSubCommandNames() {
        // This includes every alias, not only the primary names.
        return subCommands.keySet().toArray(new String[0]);
    }

    /**
     * Checks if a command exists.
     *
     * @param name The command name or alias
     * @return true if the command exists
     */
    public boolean hasSubCommand(@NotNull String name) {
        return subCommands.containsKey(name.toLowerCase());
    }

    /**
     * Unregisters all commands.
     * Should be called during plugin shutdown.
     */
    public void unregisterCommands() {
        // Only the lookup map is cleared. The executors set on each PluginCommand stay in place,
        // so /uls still runs but reports every subcommand as unknown.
        subCommands.clear();
    }

    // ===================================================================================================
    // GETTERS
    // ===================================================================================================

    @NotNull
    public FenraLix getPlugin() {
        return plugin;
    }
}
