package com.fenralix.utils;

import com.fenralix.FenraLix;
import com.fenralix.config.MessagesConfig;

import java.time.Duration;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Utility class for sending formatted messages to players and console.
 * Supports MiniMessage formatting for modern text styling.
 */
public class MessageUtils {

    private final FenraLix plugin;
    private final MessagesConfig messagesConfig;
    private final MiniMessage miniMessage;

    public MessageUtils(@NotNull FenraLix plugin, @NotNull MessagesConfig messagesConfig) {
        this.plugin = plugin;
        this.messagesConfig = messagesConfig;
        // One MiniMessage instance is shared by every parse call on this object.
        this.miniMessage = MiniMessage.miniMessage();
    }

    // ==================== SEND TO PLAYER ====================

    /**
     * Sends a message from the configuration to a command sender.
     *
     * @param sender The recipient (player or console)
     * @param key The message key from config
     * @param replacements Key-value pairs for placeholders (key1, value1, key2, value2, ...)
     */
    public void send(@NotNull CommandSender sender, @NotNull String key, @NotNull String... replacements) {
        // The key/value pairs are handed to MessagesConfig, which does the placeholder filling in
        // this overload.
        String message = messagesConfig.getMessage(key, replacements);
        Component component = parse(message);
        sender.sendMessage(component);
    }

    /**
     * Sends a raw message (not from config) to a command sender.
     *
     * @param sender The recipient
     * @param message The MiniMessage formatted string
     */
    public void sendRaw(@NotNull CommandSender sender, @NotNull String message) {
        Component component = parse(message);
        sender.sendMessage(component);
    }

    /**
     * Sends a message with a map of replacements.
     *
     * @param sender The recipient
     * @param key The message key
     * @param replacements Map of placeholder to replacement values
     */
    public void send(@NotNull CommandSender sender, @NotNull String key, @NotNull Map<String, String> replacements) {
        // Unlike the varargs overload, this one fills placeholders here, wrapping each map key as
        // %key%.
        String message = messagesConfig.getMessage(key);
        for (Map.Entry<String, String> entry : replacements.entrySet()) {
            // String.replace swaps every occurrence. Entries apply one after another in map order,
            // so a value that contains another %key% may itself be replaced by a later entry.
            message = message.replace("%" + entry.getKey() + "%", entry.getValue());
        }
        // Replacement happens before parsing, so MiniMessage tags inside a replacement value are
        // rendered as formatting.
        Component component = parse(message);
        sender.sendMessage(component);
    }

    // ==================== SEND TO ALL ====================

    /**
     * Broadcasts a message to all online players and console.
     *
     * @param key The message key from config
     * @param replacements Key-value pairs for placeholders
     */
    public void broadcast(@NotNull String key, @NotNull String... replacements) {
        String message = messagesConfig.getMessage(key, replacements);
        // Parsed once and the same component is reused for every recipient.
        Component component = parse(message);

        for (Player player : Bukkit.getOnlinePlayers()) {
            player.sendMessage(component);
        }
        // The console always gets the broadcast too, even when no player is online.
        Bukkit.getConsoleSender().sendMessage(component);
    }

    /**
     * Broadcasts a raw message to all online players and console.
     *
     * @param message The MiniMessage formatted string
     */
    public void broadcastRaw(@NotNull String message) {
        Component component = parse(message);

        for (Player player : Bukkit.getOnlinePlayers()) {
            player.sendMessage(component);
        }
        Bukkit.getConsoleSender().sendMessage(component);
    }

    /**
     * Broadcasts a message to players with a specific permission.
     *
     * @param permission The permission to check
     * @param key The message key from config
     * @param replacements Key-value pairs for placeholders
     */
    public void broadcastWithPermission(@NotNull String permission, @NotNull String key,
                                        @NotNull String... replacements) {
        String message = messagesConfig.getMessage(key, replacements);
        Component component = parse(message);

        // Only players are checked here, so unlike broadcast the console never receives this
        // message.
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.hasPermission(permission)) {
                player.sendMessage(component);
            }
        }
    }

    // ==================== TITLES ====================

    /**
     * Sends a title to a player.
     *
     * @param player The player to send to
     * @param titleKey The title message key
     * @param subtitleKey The subtitle message key (can be null)
     * @param replacements Key-value pairs for placeholders
     */
    public void sendTitle(@NotNull Player player, @NotNull String titleKey, @Nullable String subtitleKey,
                          @NotNull String... replacements) {
        String titleMessage = messagesConfig.getMessage(titleKey, replacements);
        Component title = parse(titleMessage);

        // With no subtitle key, an empty component is used, so only the title line shows.
        Component subtitle = Component.empty();
        if (subtitleKey != null) {
            // The same replacement pairs fill both the title and the subtitle.
            String subtitleMessage = messagesConfig.getMessage(subtitleKey, replacements);
            subtitle = parse(subtitleMessage);
        }

        // 0.5 s fade in, 3 s hold and 1 s fade out, about 4.5 s on screen in total.
        Title.Times times = Title.Times.times(
                Duration.ofMillis(500),
                Duration.ofMillis(3000),
                Duration.ofMillis(1000)
        );

        player.showTitle(Title.title(title, subtitle, times));
    }

    /**
     * Sends a title to a player with custom timing.
     *
     * @param player The player to send to
     * @param title The title component
     * @param subtitle The subtitle component
     * @param fadeIn Fade in time in milliseconds
     * @param stay Stay time in milliseconds
     * @param fadeOut Fade out time in milliseconds
     */
    public void sendTitle(@NotNull Player player, @NotNull Component title, @NotNull Component subtitle,
                          long fadeIn, long stay, long fadeOut) {
        // All three arguments are milliseconds, e.g. 500, 3000, 1000 matches the keyed overload
        // above.
        Title.Times times = Title.Times.times(
                Duration.ofMillis(fadeIn),
                Duration.ofMillis(stay),
                Duration.ofMillis(fadeOut)
        );

        player.showTitle(Title.title(title, subtitle, times));
    }

    // ==================== ACTION BAR ====================

    /**
     * Sends an action bar message to a player.
     *
     * @param player The player to send to
     * @param key The message key from config
     * @param replacements Key-value pairs for placeholders
     */
    public void sendActionBar(@NotNull Player player, @NotNull String key, @NotNull String... replacements) {
        String message = messagesConfig.getMessage(key, replacements);
        Component component = parse(message);
        player.sendActionBar(component);
    }

    /**
     * Sends a raw action bar message to a player.
     *
     * @param player The player to send to
     * @param message The MiniMessage formatted string
     */
    public void sendActionBarRaw(@NotNull Player player, @NotNull String message) {
        Component component = parse(message);
        player.sendActionBar(component);
    }

    // ==================== SOUNDS ====================

    /**
     * Plays a sound for a player.
     *
     * @param player The player to play the sound for
     * @param sound The sound to play
     * @param volume The volume (0.0 - 1.0+)
     * @param pitch The pitch (0.5 - 2.0)
     */
    public void playSound(@NotNull Player player, @NotNull Sound sound, float volume, float pitch) {
        player.playSound(player.getLocation(), sound, volume, pitch);
    }

    /**
     * Plays a success sound for a player.
     *
     * @param player The player
     */
    public void playSuccessSound(@NotNull Player player) {
        // A pitch of 1.2 plays the level-up sound slightly higher than normal.
        playSound(player, Sound.ENTITY_PLAYER_LEVELUP, 0.7f, 1.2f);
    }

    /**
     * Plays an error sound for a player.
     *
     * @param player The player
     */
    public void playErrorSound(@NotNull Player player) {
        playSound(player, Sound.ENTITY_VILLAGER_NO, 0.7f, 1.0f);
    }

    /**
     * Plays a click sound for a player.
     *
     * @param player The player
     */
    public void playClickSound(@NotNull Player player) {
        playSound(player, Sound.UI_BUTTON_CLICK, 0.5f, 1.0f);
    }

    // ==================== PARSING ====================

    /**
     * Parses a MiniMessage string into a Component.
     *
     * @param message The MiniMessage formatted string
     * @return The parsed Component
     */
    @NotNull
    public Component parse(@NotNull String message) {
        return miniMessage.deserialize(message);
    }

    /**
     * Parses a MiniMessage string with placeholder replacements.
     *
     * @param message The MiniMessage formatted string
     * @param replacements Key-value pairs for placeholders
     * @return The parsed Component
     */
    @NotNull
    public Component parse(@NotNull String message, @NotNull String... replacements) {
        String processed = message;
        // With fewer than two arguments nothing is replaced and the message is parsed as given.
        if (replacements.length >= 2) {
            // The loop stops at length - 1, so an odd trailing key with no value is ignored:
            // ("player", "Steve", "hearts") fills only %player%.
            for (int i = 0; i < replacements.length - 1; i += 2) {
                String placeholder = "%" + replacements[i] + "%";
                String value = replacements[i + 1];
                // Replacements run in order, so text inserted by an earlier pair can be matched by
                // a later placeholder.
                processed = processed.replace(placeholder, value);
            }
        }
        // Values are inserted before deserializing, so any tags they contain are parsed as
        // MiniMessage.
        return miniMessage.deserialize(processed);
    }

    /**
     * Strips all MiniMessage formatting from a string.
     *
     * @param message The formatted string
     * @return The plain text string
     */
    @NotNull
    public String stripFormatting(@NotNull String message) {
        // Removes MiniMessage tags only; placeholders such as %player% are left in the text.
        return miniMessage.stripTags(message);
    }

    // ==================== HELPER METHODS ====================

    /**
     * Gets a raw message from the config without parsing.
     *
     * @param key The message key
     * @param replacements Key-value pairs for placeholders
     * @return The raw message string
     */
    @NotNull
    public String getMessage(@NotNull String key, @NotNull String... replacements) {
        return messagesConfig.getMessage(key, replacements);
    }

    /**
     * Gets the MiniMessage instance.
     *
     * @return The MiniMessage instance
     */
    @NotNull
    public MiniMessage getMiniMessage() {
        return miniMessage;
    }

    /**
     * Gets the messages config.
     *
     * @return The MessagesConfig instance
     */
    @NotNull
    public MessagesConfig getMessagesConfig() {
        return messagesConfig;
    }
}
