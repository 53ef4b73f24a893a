/*
 * Prints help in one of two forms: a paginated list of the sub-commands the sender may use, or a
 * detail card for one sub-command looked up by name through the command manager. execute tries the
 * first argument as a page number before treating it as a command name. Output is built from
 * tagged strings passed through plugin.parse and sent as Adventure components. Players also get
 * hover text, a clickable page bar and entries that suggest a command when clicked, while the
 * console gets the same lines without the page bar.
 */
package com.fenralix.commands.subcommands;

import com.fenralix.FenraLix;
import com.fenralix.commands.CommandManager;
import com.fenralix.utils.MessageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Sub-command for displaying help information.
 *
 * Alias: ?
 * Permission: fenralix.help
 */
public class HelpCommand implements SubCommand {

    private final FenraLix plugin;
    private final CommandManager commandManager;
    private final MessageUtils messageUtils;

    // Commands per page
    private static final int COMMANDS_PER_PAGE = 6;

    /**
     * The command manager supplies both the single sub-command lookup and the full map from which
     * pages and completions are built.
     */
    public HelpCommand(@NotNull FenraLix plugin, @NotNull CommandManager commandManager) {
        this.plugin = plugin;
        this.commandManager = commandManager;
        this.messageUtils = plugin.getMessageUtils();
    }

    @Override
    @NotNull
    public String getName() {
        return "help";
    }

    @Override
    @NotNull
    public String getDescription() {
        return "Show help information";
    }

    @Override
    @NotNull
    public String getSyntax() {
        return "help [page|command]";
    }

    @Override
    @NotNull
    public String getPermission() {
        return "fenralix.help";
    }

    @Override
    @NotNull
    public String[] getAliases() {
        return new String[]{"?", "h", "commands"};
    }

    @Override
    public void execute(@NotNull CommandSender sender, @NotNull String[] args) {
        // With no argument the first page is shown.
        if (args.length == 0) {
            showHelpPage(sender, 1);
            return;
        }

        String arg = args[0].toLowerCase();

        // Try to parse as page number
        try {
            // Any integer is accepted here, including zero or negative values, and showHelpPage
            // clamps it. So "help -3" shows page 1 and "help 99" shows the last page.
            int page = Integer.parseInt(arg);
            showHelpPage(sender, page);
            return;
        } catch (NumberFormatException ignored) {
            // Not a number, try as command name
        }

        // Find the specific command
        SubCommand subCommand = commandManager.getSubCommand(arg);
        // The lookup uses the lowercased argument, and the not-found message echoes that
        // lowercased form.
        if (subCommand != null) {
            showCommandHelp(sender, subCommand);
        } else {
            messageUtils.send(sender, "help.command-not-found",
                "command", arg);
        }
    }

    /**
     * Shows a page of the help menu.
     */
    private void showHelpPage(@NotNull CommandSender sender, int page) {
        // Only sub-commands whose permission the sender holds are counted, so page totals can
        // differ between senders.
        List<SubCommand> availableCommands = new ArrayList<>();

        // Filter commands by permission
        for (SubCommand cmd : commandManager.getSubCommands().values()) {
            if (sender.hasPermission(cmd.getPermission())) {
                availableCommands.add(cmd);
            }
        }

        // Sort commands alphabetically
        availableCommands.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));

        // Calculate pagination
        int totalPages = (int) Math.ceil((double) availableCommands.size() / COMMANDS_PER_PAGE);
        // Without this, an empty list would clamp the page to 0, giving a "Page 0/0" header and a
        // start index of -6.
        if (totalPages == 0) totalPages = 1;

        // The clamps run in this order, so afterwards page lies within 1..totalPages.
        if (page < 1) page = 1;
        if (page > totalPages) page = totalPages;

        // Example: 13 permitted commands give ceil(13/6) = 3 pages. Page 3 starts at index 12, and
        // endIndex is capped at 13, so it shows a single entry.
        int startIndex = (page - 1) * COMMANDS_PER_PAGE;
        int endIndex = Math.min(startIndex + COMMANDS_PER_PAGE, availableCommands.size());

        // Header
        sender.sendMessage(Component.empty());
        sender.sendMessage(plugin.parse("<gradient:#ff6b6b:#ffa500><bold>FenraLix Help</bold></gradient> <dark_gray>-</dark_gray> <gray>Page " + page + "/" + totalPages + "</gray>"));
        sender.sendMessage(plugin.parse("<dark_gray><strikethrough>                                            </strikethrough></dark_gray>"));

        // Commands
        if (availableCommands.isEmpty()) {
            sender.sendMessage(plugin.parse("<gray>No commands available.</gray>"));
        } else {
            for (int i = startIndex; i < endIndex; i++) {
                SubCommand cmd = availableCommands.get(i);
                sendCommandEntry(sender, cmd);
            }
        }

        // Footer
        sender.sendMessage(plugin.parse("<dark_gray><strikethrough>                                            </strikethrough></dark_gray>"));

        // Navigation
        if (sender instanceof Player) {
            // The bar is built only for players. Each side is a clickable gold link that runs /uls
            // help with the neighbouring page number, or an inert grey label on the first or last
            // page.
            Component navigation = Component.empty();

            if (page > 1) {
                navigation = navigation.append(plugin.parse("<gold>[<< Previous]</gold>")
                    .clickEvent(ClickEvent.runCommand("/uls help " + (page - 1)))
                    .hoverEvent(HoverEvent.showText(plugin.parse("<gray>Go to page " + (page - 1) + "</gray>"))));
            } else {
                navigation = navigation.append(plugin.parse("<dark_gray>[<< Previous]</dark_gray>"));
            }

            navigation = navigation.append(plugin.parse(" <dark_gray>|</dark_gray> "));

            if (page < totalPages) {
                navigation = navigation.append(plugin.parse("<gold>[Next >>]</gold>")
                    .clickEvent(ClickEvent.runCommand("/uls help " + (page + 1)))
                    .hoverEvent(HoverEvent.showText(plugin.parse("<gray>Go to page " + (page + 1) + "</gray>"))));
            } else {
                navigation = navigation.append(plugin.parse("<dark_gray>[Next >>]</dark_gray>"));
            }

            sender.sendMessage(navigation);
        }

        sender.sendMessage(plugin.parse("<gray>Tip: Use <yellow>/uls help <command></yellow> for detailed info</gray>"));
        sender.sendMessage(Component.empty());
    }

    /**
     * Sends a single command entry.
     */
    private void sendCommandEntry(@NotNull CommandSender sender, @NotNull SubCommand cmd) {
        // Each entry shows the syntax, with hover text listing the permission and aliases. The
        // click action is added only for players; it fills the chat box with "/uls <name> " rather
        // than running it.
        Component entry = plugin.parse("<gold>/uls " + cmd.getSyntax() + "</gold>")
            .hoverEvent(HoverEvent.showText(plugin.parse(
                "<yellow>Permission:</yellow> <gray>" + cmd.getPermission() + "</gray>\n" +
                "<yellow>Aliases:</yellow> <gray>" + String.join(", ", cmd.getAliases()) + "</gray>\n" +
                "\n" +
                "<gray>Click to run</gray>")));

        if (sender instanceof Player) {
            entry = entry.clickEvent(ClickEvent.suggestCommand("/uls " + cmd.getName() + " "));
        }

        entry = entry.append(plugin.parse(" <dark_gray>-</dark_gray> <gray>" + cmd.getDescription() + "</gray>"));

        sender.sendMessage(entry);
    }

    /**
     * Shows detailed help for a specific command.
     */
    private void showCommandHelp(@NotNull CommandSender sender, @NotNull SubCommand cmd) {
        sender.sendMessage(Component.empty());
        sender.sendMessage(plugin.parse("<gradient:#ff6b6b:#ffa500><bold>Command:</bold></gradient> <yellow>/uls " + cmd.getName() + "</yellow>"));
        sender.sendMessage(plugin.parse("<dark_gray><strikethrough>                                            </strikethrough></dark_gray>"));
        sender.sendMessage(plugin.parse("<gold>Description:</gold> <gray>" + cmd.getDescription() + "</gray>"));
        sender.sendMessage(plugin.parse("<gold>Usage:</gold> <yellow>" + cmd.getFullUsage() + "</yellow>"));
        sender.sendMessage(plugin.parse("<gold>Permission:</gold> <gray>" + cmd.getPermission() + "</gray>"));

        // The aliases line is left out when the sub-command declares none.
        String[] aliases = cmd.getAliases();
        if (aliases.length > 0) {
            sender.sendMessage(plugin.parse("<gold>Aliases:</gold> <gray>" + String.join(", ", aliases) + "</gray>"));
        }

        sender.sendMessage(plugin.parse("<gold>Player Only:</gold> <gray>" + (cmd.isPlayerOnly() ? "Yes" : "No") + "</gray>"));

        // A maximum of -1 is treated as no upper limit. The Arguments line appears when the
        // minimum is above 0 or a maximum is set, and Max is printed only in the second case; for
        // example, min 1 with max -1 prints "Min: 1".
        if (cmd.getMinArgs() > 0 || cmd.getMaxArgs() != -1) {
            String argInfo = "Min: " + cmd.getMinArgs();
            if (cmd.getMaxArgs() != -1) {
                argInfo += ", Max: " + cmd.getMaxArgs();
            }
            sender.sendMessage(plugin.parse("<gold>Arguments:</gold> <gray>" + argInfo + "</gray>"));
        }

        sender.sendMessage(plugin.parse("<dark_gray><strikethrough>                                            </strikethrough></dark_gray>"));
        sender.sendMessage(Component.empty());
    }

    @Override
    @Nullable
    public List<String> tabComplete(@NotNull CommandSender sender, @NotNull String[] args) {
        if (args.length == 1) {
            String partial = args[0].toLowerCase();
            List<String> completions = new ArrayList<>();

            // Add page numbers
            completions.add("1");
            // Page numbers 1 and 2 are always offered, without checking the typed prefix or how
            // many pages exist.
            completions.add("2");

            // Add command names
            for (SubCommand cmd : commandManager.getSubCommands().values()) {
                // Only primary names of permitted sub-commands are suggested, matched by
                // case-insensitive prefix; aliases are not offered.
                if (sender.hasPermission(cmd.getPermission()) &&
                    cmd.getName().toLowerCase().startsWith(partial)) {
                    completions.add(cmd.getName());
                }
            }

            return completions;
        }

        // Positions after the first get an empty list rather than null.
        return Collections.emptyList();
    }
}
