package com.fenralix.commands.subcommands;

import com.fenralix.FenraLix;

import java.util.logging.Level;

import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

/**
 * Subcommand to reload the plugin configuration.
 * <p>
 * Takes no arguments; tab completion is the empty list from {@link SubCommand#tabComplete}.
 */
public class ReloadCommand implements SubCommand {

    private final FenraLix plugin;

    /**
     * Creates a new ReloadCommand.
     *
     * @param plugin The plugin instance
     */
    public ReloadCommand(@NotNull FenraLix plugin) {
        // MessageUtils is fetched on each use; plugin.reload() re-reads the language file into it,
        // so the result messages come from the reloaded file.
        this.plugin = plugin;
    }

    @Override
    @NotNull
    public String getName() {
        return "reload";
    }

    @Override
    @NotNull
    public String getDescription() {
        return "Reload the plugin configuration";
    }

    @Override
    @NotNull
    public String getSyntax() {
        return "reload";
    }

    @Override
    @NotNull
    public String getPermission() {
        return "fenralix.reload";
    }

    @Override
    public void execute(@NotNull CommandSender sender, @NotNull String[] args) {
        plugin.getMessageUtils().send(sender, "reload.starting");

        long start = System.nanoTime();

        try {
            plugin.reload();

            long elapsedMs = (System.nanoTime() - start) / 1_000_000L;
            plugin.getMessageUtils().send(sender, "reload.success", "time", String.valueOf(elapsedMs));
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to reload configuration", e);
            // getMessage() can be null, for example for a NullPointerException without detail
            String error = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
            plugin.getMessageUtils().send(sender, "reload.failed", "error", error);
        }
    }
}
