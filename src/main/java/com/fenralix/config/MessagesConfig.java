/*
 * Supplies chat and GUI text as MiniMessage strings looked up by dotted key, with placeholder
 * substitution. load() must run before any lookup: it picks the language file in the plugin's
 * languages folder (copying a bundled copy or falling back to en-US.yml), parses it and layers the
 * bundled resource under it as defaults. Lookups then fall through three tiers: the loaded file
 * with its defaults, the static DEFAULTS map, and finally a red "Missing message" line naming the
 * key. Each resolved message has its prefix tokens substituted and is kept in a per-instance cache
 * until the next load() or reload() clears it, while the %name% placeholders are filled in fresh
 * on every call.
 */
package com.fenralix.config;

import com.fenralix.FenraLix;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.jetbrains.annotations.NotNull;

/**
 * Message configuration handler with caching and MiniMessage support.
 * Messages are loaded from language files and use MiniMessage formatting.
 */
public class MessagesConfig {

    /**
     * Used for the data folder, the logger and resource access.
     */
    private final FenraLix plugin;
    /**
     * Chosen at construction and never changed, so switching language needs a new instance.
     */
    private final String languageCode;
    /**
     * Null until load() runs; every lookup method dereferences it, so calling them earlier fails.
     */
    private FileConfiguration messages;
    /**
     * May end up pointing at en-US.yml instead of the requested language after the fallback in
     * load(); save() writes to whichever file this holds.
     */
    private File messagesFile;
    /**
     * Prefix string substituted for the prefix tokens; load() resets it and sets it again in both
     * of its branches.
     */
    private String cachedPrefix;
    /**
     * Maps a key to its text with the prefix already substituted but the %name% placeholders still
     * unfilled. Missing-key markers are cached too.
     */
    private final Map<String, String> messageCache;

    // Default messages - used when a key is missing from the language file
    private static final Map<String, String> DEFAULTS = new HashMap<>();

    static {
        // Commands
        DEFAULTS.put("commands.no-permission", "<prefix><red>You don't have permission to do that!</red>");
        // Like most entries here, it starts with the <prefix> token that getMessage swaps for the
        // configured prefix. Placeholders use the %name% form that the varargs overloads fill in.
        DEFAULTS.put("commands.player-only", "<prefix><red>This command can only be used by players!</red>");
        DEFAULTS.put("commands.player-not-found", "<prefix><red>Player <yellow>%player%</yellow> not found!</red>");
        DEFAULTS.put("commands.invalid-number", "<prefix><red>Invalid number: <yellow>%input%</yellow></red>");
        DEFAULTS.put("commands.usage", "<prefix><red>Usage: <yellow>%usage%</yellow></red>");
        DEFAULTS.put("commands.unknown-subcommand", "<prefix><red>Unknown subcommand: <yellow>%subcommand%</yellow></red>");
        DEFAULTS.put("commands.error", "<prefix><red>An error occurred while executing this command.</red>");
        DEFAULTS.put("commands.cooldown", "<prefix><red>You must wait <yellow>%time%</yellow> before using this again!</red>");
        DEFAULTS.put("commands.world-disabled", "<prefix><red>This feature is disabled in this world!</red>");

        // Withdraw
        DEFAULTS.put("withdraw.usage", "<prefix><red>Usage: <yellow>/withdraw <amount></yellow></red>");
        DEFAULTS.put("withdraw.disabled", "<prefix><red>Heart withdrawing is currently disabled!</red>");
        DEFAULTS.put("withdraw.invalid-amount", "<prefix><red>Amount must be at least 1!</red>");
        DEFAULTS.put("withdraw.max-exceeded", "<prefix><red>You can only withdraw up to <yellow>%max%</yellow> hearts at once!</red>");
        DEFAULTS.put("withdraw.cooldown", "<prefix><red>You must wait <yellow>%time%</yellow> before withdrawing again!</red>");
        // Needs two replacement pairs, for example getMessage(key, "current", "3", "minimum",
        // "1"). Any placeholder without a pair stays in the output as literal text.
        DEFAULTS.put("withdraw.not-enough-hearts", "<prefix><red>You don't have enough hearts! You have <yellow>%current%</yellow> and need to keep at least <yellow>%minimum%</yellow>.</red>");
        DEFAULTS.put("withdraw.would-go-below-minimum", "<prefix><red>You can't withdraw <yellow>%amount%</yellow> hearts. Maximum you can withdraw: <yellow>%max-withdraw%</yellow></red>");
        DEFAULTS.put("withdraw.no-inventory-space", "<prefix><red>You don't have enough inventory space!</red>");
        DEFAULTS.put("withdraw.success", "<prefix><green>Successfully withdrew <yellow>%amount%</yellow> heart(s)! You now have <yellow>%new-hearts%</yellow> hearts.</green>");
        DEFAULTS.put("withdraw.failed", "<prefix><red>Failed to withdraw hearts!</red>");

        // SetHearts
        DEFAULTS.put("sethearts.usage", "<prefix><red>Usage: <yellow>/uls sethearts <player> <amount></yellow></red>");
        DEFAULTS.put("sethearts.invalid-amount", "<prefix><red>Heart amount must be at least 1!</red>");
        DEFAULTS.put("sethearts.exceeds-max", "<prefix><red>Amount <yellow>%amount%</yellow> exceeds maximum of <yellow>%max%</yellow>!</red>");
        DEFAULTS.put("sethearts.success", "<prefix><green>Set <yellow>%player%</yellow>'s hearts from <yellow>%old-hearts%</yellow> to <yellow>%new-hearts%</yellow>!</green>");
        DEFAULTS.put("sethearts.notify", "<prefix><yellow>%admin%</yellow> <green>set your hearts from <yellow>%old-hearts%</yellow> to <yellow>%new-hearts%</yellow>!</green>");
        DEFAULTS.put("sethearts.failed", "<prefix><red>Failed to set hearts for <yellow>%player%</yellow>!</red>");

        // GiveItem
        DEFAULTS.put("giveitem.usage", "<prefix><red>Usage: <yellow>/uls giveitem <heart|revive> [player] [amount]</yellow></red>");
        DEFAULTS.put("giveitem.invalid-type", "<prefix><red>Invalid item type: <yellow>%type%</yellow>! Valid types: <yellow>%valid-types%</yellow></red>");
        DEFAULTS.put("giveitem.specify-player", "<prefix><red>Please specify a player!</red>");
        DEFAULTS.put("giveitem.invalid-amount", "<prefix><red>Amount must be at least 1!</red>");
        // The limit appears only as fixed text here and is not a placeholder, so changing an
        // enforced limit elsewhere will not update this message.
        DEFAULTS.put("giveitem.amount-too-high", "<prefix><red>Amount is too high! Maximum: 2304</red>");
        DEFAULTS.put("giveitem.success", "<prefix><green>Gave <yellow>%amount%x %item%</yellow> to <yellow>%player%</yellow>!</green>");
        DEFAULTS.put("giveitem.success-with-drop", "<prefix><green>Gave <yellow>%amount%x %item%</yellow> to <yellow>%player%</yellow>! (<yellow>%dropped%</yellow> items dropped)</green>");
        DEFAULTS.put("giveitem.received", "<prefix><green>You received <yellow>%amount%x %item%</yellow> from <yellow>%sender%</yellow>!</green>");

        // Reload
        DEFAULTS.put("reload.starting", "<prefix><yellow>Reloading configuration...</yellow>");
        DEFAULTS.put("reload.success", "<prefix><green>Configuration reloaded successfully in <yellow>%time%ms</yellow>!</green>");
        DEFAULTS.put("reload.failed", "<prefix><red>Failed to reload configuration: <yellow>%error%</yellow></red>");

        // Revive
        DEFAULTS.put("revive.usage", "<prefix><red>Usage: <yellow>/uls revive <player></yellow></red>");
        DEFAULTS.put("revive.disabled", "<prefix><red>The revive system is currently disabled!</red>");
        DEFAULTS.put("revive.player-not-found", "<prefix><red>Player <yellow>%player%</yellow> not found in database!</red>");
        DEFAULTS.put("revive.not-eliminated", "<prefix><red>Player <yellow>%player%</yellow> is not eliminated!</red>");
        DEFAULTS.put("revive.no-eliminated-players", "<prefix><red>There are no eliminated players to revive!</red>");
        DEFAULTS.put("revive.no-crystal", "<prefix><red>You need a <green>Revive Crystal</green> to revive players!</red>");
        DEFAULTS.put("revive.cooldown", "<prefix><red>You must wait <yellow>%time%</yellow> before reviving another player!</red>");
        DEFAULTS.put("revive.cancelled", "<prefix><red>The revive was cancelled!</red>");
        DEFAULTS.put("revive.success", "<prefix><green>Successfully revived <yellow>%player%</yellow>!</green>");
        DEFAULTS.put("revive.failed", "<prefix><red>Failed to revive <yellow>%player%</yellow>! Please try again.</red>");
        DEFAULTS.put("revive.broadcast", "<prefix><green>✦</green> <yellow>%player%</yellow> <gray>has been</gray> <green>REVIVED</green> <gray>by</gray> <yellow>%reviver%</yellow><gray>!</gray>");

        // Reset
        DEFAULTS.put("reset.usage", "<prefix><red>Usage: <yellow>/uls reset <player></yellow></red>");
        DEFAULTS.put("reset.player-not-found", "<prefix><red>Player <yellow>%player%</yellow> not found!</red>");
        DEFAULTS.put("reset.no-data", "<prefix><red>No data found for <yellow>%player%</yellow>!</red>");
        // Embedded \n characters make this one value span several chat lines, and all four stats
        // are separate placeholders.
        DEFAULTS.put("reset.confirm-request", "<prefix><yellow>You are about to reset <gold>%player%</gold>'s data:</yellow>\n<gray>• Hearts: %hearts%</gray>\n<gray>• Kills: %kills%</gray>\n<gray>• Deaths: %deaths%</gray>\n<gray>• Eliminated: %eliminated%</gray>");
        DEFAULTS.put("reset.confirm-instruction", "<prefix><red>Type <yellow>/uls reset %player% confirm</yellow> within 30 seconds to confirm.</red>");
        DEFAULTS.put("reset.confirm-expired", "<prefix><red>Reset confirmation expired. Please try again.</red>");
        DEFAULTS.put("reset.no-pending", "<prefix><red>No pending reset confirmation. Use <yellow>/uls reset <player></yellow> first.</red>");
        DEFAULTS.put("reset.wrong-player", "<prefix><red>Expected to reset <yellow>%expected%</yellow> but got <yellow>%provided%</yellow>!</red>");
        DEFAULTS.put("reset.success", "<prefix><green>Successfully reset <yellow>%player%</yellow>'s data! Hearts set to <yellow>%hearts%</yellow>.</green>");

        // Help
        DEFAULTS.put("help.command-not-found", "<prefix><red>Command <yellow>%command%</yellow> not found! Use <yellow>/uls help</yellow> for a list.</red>");
        // No <prefix> token here, so the help header is shown without the prefix; %page% and
        // %max-page% must both be supplied.
        DEFAULTS.put("help.header", "\n<gradient:#ff6b6b:#ffa500><bold>FenraLix Help</bold></gradient> <dark_gray>-</dark_gray> <gray>Page %page%/%max-page%</gray>\n<dark_gray><strikethrough>                                            </strikethrough></dark_gray>");
        DEFAULTS.put("help.footer", "<dark_gray><strikethrough>                                            </strikethrough></dark_gray>\n<gray>Tip: Use <yellow>/uls help <command></yellow> for detailed info</gray>");
        DEFAULTS.put("help.entry", "<gold>/uls %command%</gold> <dark_gray>-</dark_gray> <gray>%description%</gray>");

        // Hearts
        DEFAULTS.put("hearts.gained", "<prefix><green>You gained <yellow>%amount%</yellow> heart(s)! Now at <red>%total% ❤</red></green>");
        DEFAULTS.put("hearts.lost", "<prefix><red>You lost <yellow>%amount%</yellow> heart(s)! Now at <red>%total% ❤</red></red>");
        DEFAULTS.put("hearts.stolen", "<prefix><green>You stole <yellow>%amount%</yellow> heart(s) from <yellow>%victim%</yellow>! <red>+%amount% ❤</red></green>");
        DEFAULTS.put("hearts.lost-to-player", "<prefix><red>You lost <yellow>%amount%</yellow> heart(s) to <yellow>%killer%</yellow>! <red>-%amount% ❤</red></red>");
        DEFAULTS.put("hearts.max-reached", "<prefix><yellow>You're already at maximum hearts! (<red>%max% ❤</red>)</yellow>");
        DEFAULTS.put("hearts.consumed", "<prefix><green>Consumed heart item! You now have <red>%total% ❤</red> hearts.</green>");
        DEFAULTS.put("hearts.decay", "<prefix><red>Your hearts have decayed! Lost <yellow>%amount%</yellow> heart(s). Now at <red>%total% ❤</red></red>");
        DEFAULTS.put("hearts.current", "<prefix><gray>Your hearts: <red>%hearts% ❤</red> / <red>%max% ❤</red></gray>");
        DEFAULTS.put("hearts.other", "<prefix><gray><yellow>%player%</yellow>'s hearts: <red>%hearts% ❤</red> / <red>%max% ❤</red></gray>");

        // Elimination
        DEFAULTS.put("elimination.eliminated", "\n<red><bold>YOU HAVE BEEN ELIMINATED!</bold></red>\n\n<gray>You lost all your hearts and have been eliminated.</gray>\n<gray>A teammate must use a <green>Revive Crystal</green> to bring you back.</gray>");
        DEFAULTS.put("elimination.broadcast", "<prefix><red>☠</red> <yellow>%player%</yellow> <gray>has been</gray> <red><bold>ELIMINATED</bold></red> <gray>by</gray> <yellow>%killer%</yellow><gray>!</gray>");
        DEFAULTS.put("elimination.broadcast-natural", "<prefix><red>☠</red> <yellow>%player%</yellow> <gray>has been</gray> <red><bold>ELIMINATED</bold></red><gray>!</gray>");
        // Title and subtitle entries carry no prefix, which keeps them short for on-screen titles.
        DEFAULTS.put("elimination.title", "<red><bold>ELIMINATED</bold></red>");
        DEFAULTS.put("elimination.subtitle", "<gray>You have lost all your hearts</gray>");
        // The kick or ban text has no prefix and no placeholders, so getMessage returns it exactly
        // as written.
        DEFAULTS.put("elimination.ban-message", "<red><bold>YOU ARE ELIMINATED</bold></red>\n\n<gray>You have been eliminated from the LifeSteal SMP.</gray>\n<gray>You must be revived by another player to rejoin.</gray>\n\n<dark_gray>FenraLix SMP</dark_gray>");

        // Items
        DEFAULTS.put("items.heart-used", "<prefix><green>You used a heart item and gained <yellow>%amount%</yellow> heart(s)! Now at <red>%total% ❤</red></green>");
        DEFAULTS.put("items.revive-crystal-used", "<prefix><green>Opening revive menu...</green>");
        DEFAULTS.put("items.disabled-world", "<prefix><red>You cannot use this item in this world!</red>");
        DEFAULTS.put("items.item-cooldown", "<prefix><red>You must wait <yellow>%time%</yellow> before using this again!</red>");

        // Join
        DEFAULTS.put("join.welcome", "\n<gradient:#ff6b6b:#ffa500><bold>Welcome to LifeSteal SMP!</bold></gradient>\n\n<gray>You start with <red>%hearts% ❤</red> hearts.</gray>\n<gray>Kill players to steal their hearts!</gray>\n<gray>If you reach 0 hearts, you'll be eliminated.</gray>\n\n<yellow>Good luck and have fun!</yellow>");
        DEFAULTS.put("join.returning", "<prefix><gray>Welcome back! You have <red>%hearts% ❤</red> hearts.</gray>");

        // Game Rules
        DEFAULTS.put("game-rules.crystal-disabled", "<prefix><red>End Crystal placement is disabled on this server!</red>");
        DEFAULTS.put("game-rules.totem-disabled", "<prefix><red>Totems of Undying are disabled on this server!</red>");
        DEFAULTS.put("game-rules.same-player-cooldown", "<prefix><red>You cannot gain hearts from <yellow>%player%</yellow> yet! Cooldown: <yellow>%time%</yellow></red>");
        DEFAULTS.put("game-rules.max-from-player", "<prefix><red>You have reached the maximum hearts you can gain from <yellow>%player%</yellow> today!</red>");

        // GUI
        DEFAULTS.put("gui.recipe-viewer.title", "<gradient:#ff6b6b:#ffa500><bold>Custom Recipes</bold></gradient>");
        DEFAULTS.put("gui.revive-selector.title", "<gradient:#00ff87:#60efff><bold>Revive a Player</bold></gradient>");
        DEFAULTS.put("gui.revive-selector.no-players", "<red>No eliminated players found!</red>");
        DEFAULTS.put("gui.confirmation.title", "<gold><bold>Confirm Action</bold></gold>");
        DEFAULTS.put("gui.confirmation.confirm", "<green><bold>✔ CONFIRM</bold></green>");
        DEFAULTS.put("gui.confirmation.cancel", "<red><bold>✖ CANCEL</bold></red>");
        DEFAULTS.put("gui.buttons.close", "<red><bold>✖ Close</bold></red>");
        DEFAULTS.put("gui.buttons.back", "<yellow>← Back</yellow>");
        DEFAULTS.put("gui.buttons.next-page", "<green>Next Page →</green>");
        DEFAULTS.put("gui.buttons.prev-page", "<green>← Previous Page</green>");

        // Errors
        DEFAULTS.put("errors.database", "<prefix><red>A database error occurred. Please contact an administrator.</red>");
        DEFAULTS.put("errors.config", "<prefix><red>A configuration error occurred. Please contact an administrator.</red>");
        DEFAULTS.put("errors.unknown", "<prefix><red>An unknown error occurred. Please try again later.</red>");
        DEFAULTS.put("errors.not-available", "<prefix><red>This feature is not currently available.</red>");
        DEFAULTS.put("errors.insufficient-funds", "<prefix><red>You don't have enough money! Required: <yellow>$%amount%</yellow></red>");

        // Admin
        DEFAULTS.put("admin.elimination-notify", "<prefix><gray>[Admin]</gray> <yellow>%player%</yellow> was eliminated by <yellow>%killer%</yellow>");
        DEFAULTS.put("admin.revive-notify", "<prefix><gray>[Admin]</gray> <yellow>%player%</yellow> was revived by <yellow>%reviver%</yellow>");
        DEFAULTS.put("admin.suspicious", "<prefix><red>[Warning]</red> <gray>Suspicious activity detected from <yellow>%player%</yellow>: %reason%</gray>");

        // Placeholders
        DEFAULTS.put("placeholders.yes", "Yes");
        DEFAULTS.put("placeholders.no", "No");
        DEFAULTS.put("placeholders.unknown", "Unknown");
        DEFAULTS.put("placeholders.na", "N/A");
        DEFAULTS.put("placeholders.never", "Never");

        // Time
        DEFAULTS.put("time.seconds", "%time%s");
        DEFAULTS.put("time.minutes", "%minutes%m %seconds%s");
        DEFAULTS.put("time.hours", "%hours%h %minutes%m");
        DEFAULTS.put("time.days", "%days%d %hours%h");
        DEFAULTS.put("time.just-now", "Just now");
        DEFAULTS.put("time.ago", "%time% ago");

        // Items display names
        DEFAULTS.put("item-display.heart.name", "<gradient:#ff6b6b:#ff8e53>❤ Heart</gradient>");
        DEFAULTS.put("item-display.revive-crystal.name", "<gradient:#00ff87:#60efff>✦ Revive Crystal</gradient>");
        DEFAULTS.put("item-display.heart-fragment.name", "<gradient:#ff9a9e:#fad0c4>❤ Heart Fragment</gradient>");
        DEFAULTS.put("item-display.soul-fragment.name", "<gradient:#a8edea:#fed6e3>✧ Soul Fragment</gradient>");
    }

    /**
     * Creates a new MessagesConfig instance.
     *
     * @param plugin The plugin instance
     * @param languageCode The language code (e.g., "en-US")
     */
    public MessagesConfig(@NotNull FenraLix plugin, @NotNull String languageCode) {
        // The constructor only stores its arguments and reads no files; load() must be called
        // before any message is requested.
        this.plugin = plugin;
        this.languageCode = languageCode;
        this.messageCache = new HashMap<>();
    }

    /**
     * Loads the messages from file or falls back to internal defaults.
     */
    public void load() {
        // The cache and prefix are cleared first, so no text from the previous file survives a
        // reload, even if the new file fails to load.
        messageCache.clear();
        cachedPrefix = null;

        // Create the languages directory if it doesn't exist
        File languagesFolder = new File(plugin.getDataFolder(), "languages");
        // The folder is created so that saveResource and later saves have somewhere to write.
        if (!languagesFolder.exists()) {
            languagesFolder.mkdirs();
        }

        // For example, languageCode "de-DE" resolves to languages/de-DE.yml under the plugin's
        // data folder.
        messagesFile = new File(languagesFolder, languageCode + ".yml");

        // Save default file from resources if it doesn't exist
        String resourcePath = "languages/" + languageCode + ".yml";
        // The bundled file is copied only when no file exists yet, so edits in the data folder
        // survive reloads. The false flag also keeps saveResource from overwriting. The resource
        // is looked up by URL, which opens no stream.
        if (!messagesFile.exists() && FenraLix.class.getClassLoader().getResource(resourcePath) != null) {
            // saveResource copies the jar entry to the same relative path in the data folder,
            // which is exactly where messagesFile points.
            plugin.saveResource(resourcePath, false);
        }

        // If still doesn't exist, try to use en-US as fallback
        if (!messagesFile.exists()) {
            // Reached when neither a user file nor a bundled resource exists for the requested
            // code.
            plugin.getLogger().warning("Language file " + languageCode + ".yml not found, using en-US");
            // From here on messagesFile refers to the en-US file, and save() will also write
            // there.
            messagesFile = new File(languagesFolder, "en-US.yml");
            // As with the requested language, the bundled en-US file is copied only if it exists
            // in the jar and no user copy exists yet.
            if (!messagesFile.exists() && FenraLix.class.getClassLoader().getResource("languages/en-US.yml") != null) {
                plugin.saveResource("languages/en-US.yml", false);
            }
        }

        // Load the file or use internal defaults
        if (messagesFile.exists()) {
            // Bukkit's loadConfiguration logs parse or read errors and returns an empty
            // configuration, so a broken file still gets the defaults set below.
            messages = YamlConfiguration.loadConfiguration(messagesFile);
            // This must come after the assignment above, because setDefaults attaches the bundled
            // values to this particular configuration object.
            setDefaults();

            // Cache the prefix
            cachedPrefix = messages.getString("prefix", "<gradient:#ff6b6b:#ffa500>FenraLix</gradient> <dark_gray>»</dark_gray> ");

            // The log names the requested code even when the en-US fallback file was loaded.
            plugin.getLogger().info("Loaded language: " + languageCode);
        } else {
            // Reached only when no file exists on disk and the jar has no usable resource either.
            plugin.getLogger().warning("No language files found, using internal defaults");
            // An empty in-memory configuration with no defaults, so every getString returns null
            // and lookups go straight to the DEFAULTS map.
            messages = new YamlConfiguration();
            // The same literal as the fallback in getPrefix, so the prefix looks the same whether
            // or not a file was found.
            cachedPrefix = "<gradient:#ff6b6b:#ffa500>FenraLix</gradient> <dark_gray>»</dark_gray> ";
        }
    }

    /**
     * Sets the bundled language resource as defaults for the loaded configuration.
     */
    private void setDefaults() {
        // Try to load defaults from the corresponding resource file
        String resourcePath = "languages/" + languageCode + ".yml";
        // getResource returns null when the jar has no such entry, which the fallback below
        // handles.
        InputStream defaultStream = plugin.getResource(resourcePath);

        // A user file for a language with no bundled counterpart still gets en-US values for any
        // keys it lacks.
        if (defaultStream == null) {
            // Fall back to en-US
            defaultStream = plugin.getResource("languages/en-US.yml");
        }

        // If neither resource exists, no defaults are set and missing keys fall through to the
        // DEFAULTS map.
        if (defaultStream != null) {
            // Read as UTF-8 so that symbols such as the heart and skull characters in the bundled
            // text survive parsing.
            YamlConfiguration defaultMessages = YamlConfiguration.loadConfiguration(
                    new InputStreamReader(defaultStream, StandardCharsets.UTF_8)
            );
            // Bukkit's defaults layer makes getString(key) return the bundled value when the user
            // file lacks the key. This is why DEFAULTS is consulted only for keys missing from
            // both.
            messages.setDefaults(defaultMessages);
        }
    }

    /**
     * Gets the message prefix.
     */
    @NotNull
    public String getPrefix() {
        // After load() this is always set, so the lazy path runs only if getPrefix is called
        // before load(), when messages is still null.
        if (cachedPrefix == null) {
            cachedPrefix = messages != null
                    ? messages.getString("prefix", "<gradient:#ff6b6b:#ffa500>FenraLix</gradient> <dark_gray>»</dark_gray> ")
                    : "<gradient:#ff6b6b:#ffa500>FenraLix</gradient> <dark_gray>»</dark_gray> ";
        }
        return cachedPrefix;
    }

    /**
     * Gets a message by key.
     * Returns the MiniMessage formatted string.
     *
     * @param key The message key
     * @return The message, or an error message if not found
     */
    @NotNull
    public String getMessage(@NotNull String key) {
        // Check cache first
        if (messageCache.containsKey(key)) {
            // A hit returns the stored text, so file edits or changes through getConfig() show up
            // for this key only after load().
            return messageCache.get(key);
        }

        // Try to get from config
        String message = messages.getString(key);

        // Second and third tiers: the static map, then a visible marker. For example, "foo.bar"
        // becomes the prefix followed by red "Missing message: foo.bar".
        if (message == null) {
            // Try defaults map
            message = DEFAULTS.getOrDefault(key, getPrefix() + "<red>Missing message: " + key + "</red>");
        }

        // Replace prefix placeholder
        message = message.replace("<prefix>", getPrefix());
        // Three spellings of the prefix token are accepted, so files written in any of these
        // styles render the same prefix.
        message = message.replace("%prefix%", getPrefix());
        // Replacing them in this order means a prefix value that itself contains one of the tokens
        // may be substituted again by a later replace.
        message = message.replace("{prefix}", getPrefix());

        // Cache the processed message
        messageCache.put(key, message);

        // The returned text still holds its %name% placeholders; only the overload with
        // replacements fills them.
        return message;
    }

    /**
     * Gets a message with placeholder replacements.
     *
     * @param key The message key
     * @param replacements Pairs of placeholder name and value (e.g., "amount", "5")
     * @return The formatted message
     */
    @NotNull
    public String getMessage(@NotNull String key, @NotNull String... replacements) {
        // A call with no replacement arguments binds to the single-argument overload, since Java
        // prefers a fixed-arity method. Filling is done on a copy, so the cached base text keeps
        // its placeholders.
        String message = getMessage(key);

        // Apply replacements in pairs
        if (replacements.length >= 2) {
            // The bound length - 1 ignores a trailing unpaired argument. For example, with three
            // arguments only i = 0 runs, and the third is dropped.
            for (int i = 0; i < replacements.length - 1; i += 2) {
                String placeholder = "%" + replacements[i] + "%";
                String value = replacements[i + 1];
                // Pairs are applied one after another to the growing result, so a value that
                // contains a later placeholder such as %amount% is itself replaced by a later
                // pair.
                message = message.replace(placeholder, value);
            }
        }

        return message;
    }

    /**
     * Gets a message without caching.
     *
     * @param key The message key
     * @param replacements Pairs of placeholder name and value
     * @return The formatted message
     */
    @NotNull
    public String getMessageNoCache(@NotNull String key, @NotNull String... replacements) {
        // The cache is neither read nor written here, so values changed through getConfig() are
        // seen at once. The prefix still comes from cachedPrefix.
        String message = messages.getString(key);

        if (message == null) {
            // This uses the same fallback chain and missing-key marker as getMessage, so both
            // methods agree on which text a key resolves to.
            message = DEFAULTS.getOrDefault(key, getPrefix() + "<red>Missing message: " + key + "</red>");
        }

        // Replace prefix placeholder
        message = message.replace("<prefix>", getPrefix());
        message = message.replace("%prefix%", getPrefix());
        message = message.replace("{prefix}", getPrefix());

        // Apply replacements
        if (replacements.length >= 2) {
            // This is the same pairwise loop as the overload above, including ignoring an odd
            // trailing argument.
            for (int i = 0; i < replacements.length - 1; i += 2) {
                String placeholder = "%" + replacements[i] + "%";
                String value = replacements[i + 1];
                message = message.replace(placeholder, value);
            }
        }

        return message;
    }

    /**
     * Checks if a message key exists.
     *
     * @param key The message key
     * @return true if the message exists
     */
    public boolean hasMessage(@NotNull String key) {
        // True if either the loaded configuration or the static map knows the key; getMessage
        // never returns the missing-key marker for such a key.
        return messages.contains(key) || DEFAULTS.containsKey(key);
    }

    /**
     * Reloads the messages.
     */
    public void reload() {
        // A full load(), so the cache and prefix are rebuilt and the file choice is made again.
        load();
    }

    /**
     * Gets the language code.
     */
    @NotNull
    public String getLanguageCode() {
        return languageCode;
    }

    /**
     * Saves the configuration to file.
     */
    public void save() {
        // Both fields are null before load(), so a save at that point silently does nothing.
        if (messages != null && messagesFile != null) {
            try {
                // Writes the in-memory configuration to messagesFile; failures are logged rather
                // than thrown.
                messages.save(messagesFile);
            } catch (IOException e) {
                plugin.getLogger().severe("Failed to save messages: " + e.getMessage());
            }
        }
    }

    /**
     * Gets the internal configuration object.
     */
    @NotNull
    public FileConfiguration getConfig() {
        // Returns the live configuration, which is null before load(). Keys already cached by
        // getMessage keep their old text after set() calls on it, until the next load().
        return messages;
    }
}
