/*
 * Sets an online player's heart count to an exact whole-number value. The amount must parse as an
 * int and be at least 1, and it may exceed the configured maximum only for senders holding the
 * bypass permission. The old count is read before the heart manager applies the new one, so the
 * success messages to the sender and, when someone else is the target, to that player show both
 * values; the change is also logged.
 */
package com.fenralix.commands.subcommands;

import com.fenralix.FenraLix;
import com.fenralix.config.Settings;
import com.fenralix.managers.HeartManager;
import com.fenralix.utils.MessageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subcommand to set a player's heart count.
 */
public class SetHeartsCommand implements SubCommand {

    private final FenraLix plugin;
    private final MessageUtils messageUtils;
    private final HeartManager heartManager;
    private final Settings settings;

    /**
     * Each collaborator is read from the plugin once, here, and kept for the life of the command.
     */
    public SetHeartsCommand(@NotNull FenraLix plugin) {
        this.plugin = plugin;
        this.messageUtils = plugin.getMessageUtils();
        this.heartManager = plugin.getHeartManager();
        this.settings = plugin.getSettings();
    }

    @Override
    @NotNull
    public String getName() {
        return "sethearts";
    }

    @Override
    @NotNull
    public String getDescription() {
        return "Set a player's heart count";
    }

    @Override
    @NotNull
    public String getSyntax() {
        return "sethearts <player> <amount>";
    }

    @Override
    @NotNull
    public String getPermission() {
        return "fenralix.sethearts";
    }

    @Override
    @NotNull
    public String[] getAliases() {
        return new String[]{"set", "hearts", "sh"};
    }

    @Override
    public int getMinArgs() {
        return 2;
    }

    @Override
    public int getMaxArgs() {
        return 2;
    }

    @Override
    public void execute(@NotNull CommandSender sender, @NotNull String[] args) {
        if (args.length < 2) {
            messageUtils.send(sender, "commands.usage", "usage", getFullUsage());
            return;
        }

        String targetName = args[0];
        // Only online players are looked up; an offline name gets the player-not-found message
        // instead of falling back to stored data.
        Player target = Bukkit.getPlayer(targetName);

        if (target == null) {
            messageUtils.send(sender, "commands.player-not-found", "player", targetName);
            return;
        }

        // Parse hearts amount
        int amount;
        try {
            // parseInt accepts only an optional sign and decimal digits within int range; "1.5",
            // "10h" and "3000000000" all throw and are reported as invalid numbers.
            amount = Integer.parseInt(args[1]);
        } catch (NumberFormatException e) {
            messageUtils.send(sender, "commands.invalid-number", "input", args[1]);
            return;
        }

        // Validate amount
        if (amount < 1) {
            // Zero and negative counts such as 0 or -3 parse fine but are refused here.
            messageUtils.send(sender, "sethearts.invalid-amount");
            return;
        }

        // Check against max hearts (bypass with permission)
        int maxHearts = settings.getMaxHearts();
        // The cap applies only without the bypass permission. With a max of 20, an amount of 25 is
        // refused unless the sender has fenralix.bypass.max.
        if (amount > maxHearts && !sender.hasPermission("fenralix.bypass.max")) {
            // Reaching here means the amount is strictly above the maximum; an amount equal to it,
            // such as 20 with a max of 20, passes.
            messageUtils.send(sender, "sethearts.exceeds-max",
                "amount", String.valueOf(amount),
                "max", String.valueOf(maxHearts)
            );
            return;
        }

        // Get old hearts for message
        int oldHearts = heartManager.getHearts(target);

        // Set the hearts
        boolean success = heartManager.setHearts(target, amount);

        // The sender is told and the change logged only when setHearts reports success; otherwise
        // only the failed message goes out.
        if (success) {
            messageUtils.send(sender, "sethearts.success",
                "player", target.getName(),
                "old-hearts", String.valueOf(oldHearts),
                "new-hearts", String.valueOf(amount)
            );

            // Notify the target player if different from sender
            if (!target.equals(sender)) {
                // Skipped when the sender is the target player, so a player setting their own
                // hearts gets a single message.
                messageUtils.send(target, "sethearts.notify",
                    "admin", sender.getName(),
                    "old-hearts", String.valueOf(oldHearts),
                    "new-hearts", String.valueOf(amount)
                );
            }

            plugin.getLogger().info(sender.getName() + " set " + target.getName() + "'s hearts from " + oldHearts + " to " + amount);
        } else {
            messageUtils.send(sender, "sethearts.failed", "player", target.getName());
        }
    }

    @Override
    @Nullable
    public List<String> tabComplete(@NotNull CommandSender sender, @NotNull String[] args) {
        List<String> completions = new ArrayList<>();

        if (args.length == 1) {
            // Complete player names
            String partial = args[0].toLowerCase();
            // Only online names are offered, matching the online-only lookup in execute.
            completions.addAll(Bukkit.getOnlinePlayers().stream()
                .map(Player::getName)
                .filter(name -> name.toLowerCase().startsWith(partial))
                .collect(Collectors.toList()));
        } else if (args.length == 2) {
            // Suggest some common heart amounts
            completions.add(String.valueOf(settings.getStartingHearts()));
            // These fixed values follow the configured starting hearts with no prefix filter,
            // duplicate check or maximum check, so a starting value of 10 shows 10 twice.
            completions.add("1");
            completions.add("5");
            completions.add("10");
            completions.add("15");
            completions.add("20");
        }

        // Three or more words get an empty list.
        return completions;
    }
}
