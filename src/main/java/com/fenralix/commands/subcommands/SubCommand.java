package com.fenralix.commands.subcommands;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Interface for all command handlers.
 * Each subcommand implements this interface.
 */
public interface SubCommand {

    /**
     * Get the command name (without the /uls prefix).
     */
    @NotNull
    String getName();

    /**
     * Get the description shown in help menus.
     */
    @NotNull
    String getDescription();

    /**
     * Get the usage syntax for this command.
     */
    @NotNull
    String getSyntax();

    /**
     * Get the required permission node for this command.
     */
    @NotNull
    String getPermission();

    /**
     * Get alternative names/aliases for this command.
     */
    @NotNull
    default String[] getAliases() {
        // A fresh empty array is returned, so callers can iterate it without a null check.
        return new String[0];
    }

    /**
     * Check if this command can only be run by players (not console).
     */
    default boolean isPlayerOnly() {
        return false;
    }

    /**
     * Get the minimum number of arguments required.
     * Used for basic validation.
     */
    default int getMinArgs() {
        return 0;
    }

    /**
     * Get the maximum number of arguments allowed.
     * Use -1 for unlimited.
     */
    default int getMaxArgs() {
        // -1 is the only value treated as no upper bound; isValidArgCount relies on it.
        return -1;
    }

    /**
     * Execute the command.
     *
     * @param sender The command sender (player or console)
     * @param args   The arguments passed to this subcommand (not including the subcommand name itself)
     */
    void execute(@NotNull CommandSender sender, @NotNull String[] args);

    /**
     * Tab completion for this command.
     *
     * @param sender The command sender
     * @param args   The current arguments being typed
     * @return List of completion suggestions
     */
    @Nullable
    default List<String> tabComplete(@NotNull CommandSender sender, @NotNull String[] args) {
        // The default is an empty list, not null, even though the return is marked nullable.
        return Collections.emptyList();
    }

    /**
     * Check if the sender has permission to use this command.
     */
    default boolean hasPermission(@NotNull CommandSender sender) {
        // The node comes from getPermission, so overriding that method is enough to change the
        // check.
        return sender.hasPermission(getPermission());
    }

    /**
     * Get the full usage string for display.
     */
    @NotNull
    default String getFullUsage() {
        return "/uls " + getSyntax();
    }

    /**
     * Validate that the correct number of arguments was provided.
     */
    default boolean isValidArgCount(int argCount) {
        // With min 2 and max 2, counts 1 and 3 fail and 2 passes. With max -1, any count at or
        // above min passes.
        if (argCount < getMinArgs()) {
            return false;
        }
        int maxArgs = getMaxArgs();
        return maxArgs == -1 || argCount <= maxArgs;
    }
}
