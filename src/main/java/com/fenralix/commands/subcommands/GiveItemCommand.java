/*
 * Handles the giveitem sub-command. It resolves a loosely written item type through a fixed alias
 * table and decides whether the second argument names a target player or an amount. It then checks
 * the amount, builds one stack through the item manager and puts it in the target's inventory.
 * Items that do not fit are dropped at the target's location, and the sender, the target (when
 * different) and the server log are told the result. The alias table is filled once in the
 * constructor and only read afterwards. Tab completion suggests types, online player names and
 * fixed amounts by argument position.
 */
package com.fenralix.commands.subcommands;

import com.fenralix.FenraLix;
import com.fenralix.items.CustomItemType;
import com.fenralix.items.ItemManager;
import com.fenralix.utils.MessageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Sub-command for giving custom items to players.
 *
 * Usage: /uls giveitem <heart|revive> [player] [amount]
 * Permission: fenralix.giveitem
 */
public class GiveItemCommand implements SubCommand {

    private final FenraLix plugin;
    private final MessageUtils messageUtils;
    private final ItemManager itemManager;

    // Mapping of user-friendly names to item types
    private final Map<String, CustomItemType> typeAliases;

    public GiveItemCommand(@NotNull FenraLix plugin) {
        this.plugin = plugin;
        this.messageUtils = plugin.getMessageUtils();
        this.itemManager = plugin.getItemManager();

        // Initialize type aliases
        this.typeAliases = new HashMap<>();
        // Keys must be lower-case with no underscores, because execute lowers the argument and
        // strips underscores before the lookup. For example "Revive_Crystal" becomes
        // "revivecrystal" and resolves to REVIVE_CRYSTAL, while a key holding a capital or an
        // underscore could never match.
        typeAliases.put("heart", CustomItemType.HEART);
        typeAliases.put("hearts", CustomItemType.HEART);
        typeAliases.put("h", CustomItemType.HEART);
        typeAliases.put("revive", CustomItemType.REVIVE_CRYSTAL);
        typeAliases.put("revivecrystal", CustomItemType.REVIVE_CRYSTAL);
        typeAliases.put("crystal", CustomItemType.REVIVE_CRYSTAL);
        typeAliases.put("rc", CustomItemType.REVIVE_CRYSTAL);
        typeAliases.put("heartfragment", CustomItemType.HEART_FRAGMENT);
        typeAliases.put("hf", CustomItemType.HEART_FRAGMENT);
        typeAliases.put("soulfragment", CustomItemType.SOUL_FRAGMENT);
        typeAliases.put("sf", CustomItemType.SOUL_FRAGMENT);
        typeAliases.put("soul", CustomItemType.SOUL_FRAGMENT);
    }

    @Override
    @NotNull
    public String getName() {
        return "giveitem";
    }

    @Override
    @NotNull
    public String getDescription() {
        return "Give custom items to a player";
    }

    @Override
    @NotNull
    public String getSyntax() {
        return "giveitem <heart|revive> [player] [amount]";
    }

    @Override
    @NotNull
    public String getPermission() {
        return "fenralix.giveitem";
    }

    @Override
    @NotNull
    public String[] getAliases() {
        return new String[]{"give", "item", "gi"};
    }

    @Override
    public int getMinArgs() {
        return 1;
    }

    @Override
    public void execute(@NotNull CommandSender sender, @NotNull String[] args) {
        // This guards the args[0] access below, so an empty array gets the full usage text instead
        // of an exception.
        if (args.length < 1) {
            messageUtils.send(sender, "commands.usage",
                "usage", getFullUsage());
            return;
        }

        // Parse item type
        String typeArg = args[0].toLowerCase().replace("_", "");
        CustomItemType itemType = typeAliases.get(typeArg);

        // Unknown types stop here; the message echoes the raw argument, not the normalised key,
        // and lists only the four canonical names.
        if (itemType == null) {
            messageUtils.send(sender, "giveitem.invalid-type",
                "type", args[0],
                "valid-types", "heart, revive, heartfragment, soulfragment");
            return;
        }

        // Determine target and amount
        Player target;
        int amountArgIndex;

        // An online player whose name is exactly the second argument always takes priority; a
        // mere prefix does not, so an amount is never read as a name. Otherwise that argument is
        // read as the amount for the sender, and a console sender without a matching player is
        // refused.
        if (args.length >= 2 && Bukkit.getPlayerExact(args[1]) != null) {
            // /giveitem <type> <player> [amount]
            target = Bukkit.getPlayerExact(args[1]);
            // With a named target, the amount, if given, is the third argument.
            amountArgIndex = 2;
        } else if (sender instanceof Player) {
            // /giveitem <type> [amount] (for self)
            target = (Player) sender;
            // When no online player exactly matches, the sender is the target and the second
            // argument is read as the amount. So an offline name from a player sender is rejected
            // as an invalid number, not as an unknown player.
            amountArgIndex = 1;
        } else {
            messageUtils.send(sender, "giveitem.specify-player");
            return;
        }

        // Parse amount
        int amount = 1;
        // The amount defaults to 1 when its position is absent, so "giveitem heart" from a player
        // gives that player one heart.
        if (args.length > amountArgIndex) {
            try {
                amount = Integer.parseInt(args[amountArgIndex]);
            } catch (NumberFormatException e) {
                messageUtils.send(sender, "commands.invalid-number",
                    "input", args[amountArgIndex]);
                return;
            }
        }

        // Zero and negative values are refused; with the upper bound checked next, the accepted
        // range is 1 to 2304.
        if (amount < 1) {
            messageUtils.send(sender, "giveitem.invalid-amount");
            return;
        }

        // Max 2304 items (36 stacks * 64)
        if (amount > 64 * 36) {
            messageUtils.send(sender, "giveitem.amount-too-high");
            return;
        }

        // Give items
        giveItems(sender, target, itemType, amount);
    }

    /**
     * Gives items to the target player.
     */
    private void giveItems(@NotNull CommandSender sender, @NotNull Player target,
                           @NotNull CustomItemType type, int amount) {
        // Create items
        UUID creatorUuid = (sender instanceof Player) ? ((Player) sender).getUniqueId() : null;
        // Console senders have no UUID, so null is passed as the creator; the whole amount is
        // requested as a single ItemStack.
        ItemStack items = itemManager.createItem(type, amount, creatorUuid);

        // Give to player
        HashMap<Integer, ItemStack> overflow = target.getInventory().addItem(items);

        // Drop excess items
        int dropped = 0;
        // addItem returns the parts that did not fit; each is dropped at the target's location and
        // its count is summed so the message can report how many landed on the ground.
        for (ItemStack excess : overflow.values()) {
            target.getWorld().dropItemNaturally(target.getLocation(), excess);
            dropped += excess.getAmount();
        }

        // Get display name for message
        String itemName = getDisplayName(type);

        // Send success message
        if (dropped > 0) {
            messageUtils.send(sender, "giveitem.success-with-drop",
                "amount", String.valueOf(amount),
                "item", itemName,
                "player", target.getName(),
                "dropped", String.valueOf(dropped));
        } else {
            messageUtils.send(sender, "giveitem.success",
                "amount", String.valueOf(amount),
                "item", itemName,
                "player", target.getName());
        }

        // Notify target if different from sender
        if (!target.equals(sender)) {
            // equals holds only when the sender is the target player itself, so a self-give
            // produces just the success message.
            messageUtils.send(target, "giveitem.received",
                "amount", String.valueOf(amount),
                "item", itemName,
                "sender", sender.getName());
        }

        // Log the action
        plugin.getLogger().info(sender.getName() + " gave " + amount + "x " + type.getId() + " to " + target.getName());
    }

    /**
     * Gets the display name for an item type.
     */
    @NotNull
    private String getDisplayName(@NotNull CustomItemType type) {
        // The switch expression has no default branch, so it compiles only while it names every
        // CustomItemType constant; a new constant needs a case here.
        return switch (type) {
            case HEART -> "Heart";
            case REVIVE_CRYSTAL -> "Revive Crystal";
            case HEART_FRAGMENT -> "Heart Fragment";
            case SOUL_FRAGMENT -> "Soul Fragment";
        };
    }

    @Override
    @Nullable
    public List<String> tabComplete(@NotNull CommandSender sender, @NotNull String[] args) {
        List<String> completions = new ArrayList<>();

        // Completions depend on position. The first argument gets canonical type names that start
        // with the typed prefix (aliases are not offered), and the second gets online player names
        // matched case-insensitively. The third gets fixed amounts, even though a self-give places
        // its amount in the second position.
        if (args.length == 1) {
            String partial = args[0].toLowerCase();
            List<String> types = List.of("heart", "revive", "heartfragment", "soulfragment");
            completions.addAll(types.stream()
                .filter(t -> t.startsWith(partial))
                .collect(Collectors.toList()));
        } else if (args.length == 2) {
            String partial = args[1].toLowerCase();
            completions.addAll(Bukkit.getOnlinePlayers().stream()
                .map(Player::getName)
                .filter(name -> name.toLowerCase().startsWith(partial))
                .collect(Collectors.toList()));
        } else if (args.length == 3) {
            // Suggest common amounts
            completions.addAll(List.of("1", "5", "10", "16", "32", "64"));
        }

        return completions;
    }
}
