/*
 * Holds the fixed values the plugin shares: MiniMessage chat prefixes, heart and health defaults,
 * permission nodes, storage table names, GUI inventory sizes, command aliases, colors and message
 * templates. Seven persistent-data NamespacedKeys are built from the plugin instance the first
 * time their getter is called and are then cached in static fields. resetKeys empties that cache,
 * so the next getter call builds a fresh key from whatever FenraLix.getInstance() returns at that
 * moment. Because of this, each getter needs the plugin instance to exist by its first call. The
 * class itself cannot be instantiated.
 */
package com.fenralix.utils;

import com.fenralix.FenraLix;

import org.bukkit.NamespacedKey;
import org.jetbrains.annotations.NotNull;

/**
 * Central constants for FenraLix plugin.
 * Contains immutable values used throughout the plugin.
 */
public final class Constants {

    // ==================== PLUGIN INFO ====================
    public static final String PLUGIN_NAME = "FenraLix";
    /**
     * PREFIX is MiniMessage markup that fades from the COLOR_PRIMARY value to the COLOR_SECONDARY
     * value, and it only renders correctly once parsed. PREFIX_PLAIN carries the same label with
     * no tags, for output that is not parsed.
     */
    public static final String PREFIX = "<gradient:#ff6b6b:#ffa500>FenraLix</gradient> <dark_gray>»</dark_gray> ";
    public static final String PREFIX_PLAIN = "[FenraLix] ";

    // ==================== CONFIGURATION DEFAULTS ====================
    public static final int DEFAULT_STARTING_HEARTS = 10;
    public static final int DEFAULT_MAX_HEARTS = 20;
    public static final int DEFAULT_MIN_HEARTS = 0;
    public static final int DEFAULT_HEARTS_PER_KILL = 1;
    public static final int DEFAULT_HEARTS_PER_DEATH = 1;
    public static final int DEFAULT_REVIVE_HEARTS = 10;
    /**
     * Two health points make one heart, so DEFAULT_STARTING_HEARTS of 10 maps to 20.0 health and
     * DEFAULT_MAX_HEARTS of 20 maps to 40.0 health.
     */
    public static final double HEALTH_PER_HEART = 2.0;
    /**
     * These bounds are in health points, not hearts: 2.0 is one heart, and 2048.0 is 1024 hearts
     * at HEALTH_PER_HEART.
     */
    public static final double MIN_HEALTH_ATTRIBUTE = 2.0;
    public static final double MAX_HEALTH_ATTRIBUTE = 2048.0;

    // ==================== ITEM IDENTIFIERS ====================
    public static final String HEART_ITEM_KEY = "lifesteal_heart";
    /**
     * These strings become the key part of the NamespacedKeys that the lazy getters below build,
     * under the plugin's namespace. Changing one renames the key stored on items, so items already
     * made under the old name stop matching.
     */
    public static final String REVIVE_CRYSTAL_KEY = "revive_crystal";
    public static final String HEART_AMOUNT_KEY = "heart_amount";
    public static final String REVIVE_TARGET_KEY = "revive_target";

    // PDC NamespacedKeys, created lazily on first use
    private static NamespacedKey heartItemKey;
    /**
     * They stay null until their getter first runs, so loading this class never calls
     * FenraLix.getInstance().
     */
    private static NamespacedKey reviveCrystalKey;
    private static NamespacedKey heartAmountKey;
    private static NamespacedKey reviveTargetKey;
    private static NamespacedKey guiIdentifierKey;
    private static NamespacedKey heartRecipeKey;
    private static NamespacedKey reviveCrystalRecipeKey;

    // ==================== PERMISSIONS ====================
    public static final String PERM_BASE = "fenralix";
    public static final String PERM_ADMIN = "fenralix.admin";
    public static final String PERM_WITHDRAW = "fenralix.withdraw";
    public static final String PERM_REVIVE = "fenralix.revive";
    public static final String PERM_RECIPES = "fenralix.recipes";
    public static final String PERM_SETHEARTS = "fenralix.sethearts";
    public static final String PERM_GIVEITEM = "fenralix.giveitem";
    public static final String PERM_RELOAD = "fenralix.reload";
    public static final String PERM_RESET = "fenralix.reset";
    public static final String PERM_CHECK_HEARTS = "fenralix.checkhearts";
    public static final String PERM_BAN = "fenralix.ban";
    public static final String PERM_BYPASS_MAX = "fenralix.bypass.max";
    public static final String PERM_BYPASS_ELIMINATION = "fenralix.bypass.elimination";
    public static final String PERM_BYPASS_HEARTLOSS = "fenralix.bypass.heartloss";
    public static final String PERM_BYPASS_COOLDOWN = "fenralix.bypass.cooldown";
    public static final String PERM_BYPASS_WORLD = "fenralix.bypass.world";

    // ==================== STORAGE ====================
    public static final String SQLITE_FILENAME = "playerdata.db";
    public static final String TABLE_PLAYERS = "uls_players";
    public static final String TABLE_ELIMINATED = "uls_eliminated";
    public static final String TABLE_STATISTICS = "uls_statistics";

    // ==================== INTEGRATIONS ====================
    public static final String PAPI_IDENTIFIER = "fenralix";
    public static final String WG_FLAG_PREVENT_LIFESTEAL = "prevent-lifesteal";

    // ==================== INTERVALS ====================
    public static final int DEFAULT_AUTOSAVE_INTERVAL = 5;
    public static final int DEFAULT_DECAY_INTERVAL = 3600;
    public static final int DEFAULT_DECAY_AMOUNT = 1;

    // ==================== GUI SETTINGS ====================
    public static final String GUI_IDENTIFIER = "lifesteal_gui";
    /**
     * Bukkit chest inventories need a size that is a multiple of 9, so 54 gives six rows and 27
     * gives three rows.
     */
    public static final int GUI_RECIPE_SIZE = 54;
    public static final int GUI_REVIVE_SIZE = 54;
    public static final int GUI_CONFIRM_SIZE = 27;
    public static final int GUI_MAIN_SIZE = 27;
    public static final int GUI_LEADERBOARD_SIZE = 54;

    // ==================== COMMANDS / ALIASES ====================
    public static final String CMD_MAIN = "uls";
    public static final String[] CMD_MAIN_ALIASES = {"fenralix", "lifesteal", "ls"};
    public static final String CMD_WITHDRAW = "withdraw";
    public static final String[] CMD_WITHDRAW_ALIASES = {"withdrawhearts", "wh"};
    public static final String CMD_HEARTS = "hearts";
    public static final String[] CMD_HEARTS_ALIASES = {"heart", "hp"};

    // ==================== DEFAULT COOLDOWNS ====================
    public static final int DEFAULT_WITHDRAW_COOLDOWN = 60;
    public static final int DEFAULT_REVIVE_COOLDOWN = 0; // No cooldown by default

    // ==================== COLORS ====================
    public static final String COLOR_PRIMARY = "#ff6b6b";
    public static final String COLOR_SECONDARY = "#ffa500";
    public static final String COLOR_SUCCESS = "#00ff00";
    public static final String COLOR_ERROR = "#ff0000";
    public static final String COLOR_WARNING = "#ffff00";
    public static final String COLOR_INFO = "#00ffff";

    // ==================== HEART ITEM NAMES ====================
    public static final String HEART_ITEM_NAME = "<gradient:#ff6b6b:#ff0000>❤ Heart</gradient>";
    public static final String REVIVE_CRYSTAL_NAME = "<gradient:#00ffff:#00ff00>✦ Revive Crystal</gradient>";

    // ==================== MESSAGES ====================
    public static final String MSG_NO_PERMISSION = "<red>You don't have permission to do this!</red>";
    public static final String MSG_PLAYER_ONLY = "<red>This command can only be used by players!</red>";
    /**
     * The template holds one %s slot and must go through String.format with the command label
     * before it is parsed. For example, "uls" produces "/uls help".
     */
    public static final String MSG_INVALID_USAGE = "<red>Invalid usage! Use <yellow>/%s help</yellow> for help.</red>";
    public static final String MSG_PLAYER_NOT_FOUND = "<red>Player not found!</red>";

    // ==================== MISC ====================
    public static final int MAX_LEADERBOARD_ENTRIES = 100;
    public static final int MAX_PLAYER_NAME_LENGTH = 16;
    public static final int TICKS_PER_SECOND = 20;
    /**
     * Equal to 60 × TICKS_PER_SECOND, that is 60 × 20 = 1200, so any change to one needs the
     * matching change to the other.
     */
    public static final int TICKS_PER_MINUTE = 1200;

    /**
     * Throwing here, rather than only hiding the constructor, also stops instantiation through
     * reflection.
     */
    private Constants() {
        throw new UnsupportedOperationException("Constants class cannot be instantiated");
    }

    // ==================== LAZY KEY GETTERS ====================
    // These provide NamespacedKey instances lazily

    @NotNull
    public static NamespacedKey getHeartItemKey() {
        // Each getter works the same way: it builds the key on the first call, then returns that
        // same cached instance until resetKeys clears it. It calls FenraLix.getInstance() only on
        // that first build.
        if (heartItemKey == null) {
            heartItemKey = new NamespacedKey(FenraLix.getInstance(), HEART_ITEM_KEY);
        }
        return heartItemKey;
    }

    @NotNull
    public static NamespacedKey getReviveCrystalKey() {
        if (reviveCrystalKey == null) {
            reviveCrystalKey = new NamespacedKey(FenraLix.getInstance(), REVIVE_CRYSTAL_KEY);
        }
        return reviveCrystalKey;
    }

    @NotNull
    public static NamespacedKey getHeartAmountKey() {
        if (heartAmountKey == null) {
            heartAmountKey = new NamespacedKey(FenraLix.getInstance(), HEART_AMOUNT_KEY);
        }
        return heartAmountKey;
    }

    @NotNull
    public static NamespacedKey getReviveTargetKey() {
        if (reviveTargetKey == null) {
            reviveTargetKey = new NamespacedKey(FenraLix.getInstance(), REVIVE_TARGET_KEY);
        }
        return reviveTargetKey;
    }

    @NotNull
    public static NamespacedKey getGuiIdentifierKey() {
        if (guiIdentifierKey == null) {
            // The key strings for this getter and the two recipe getters are written inline, and
            // no public constant carries them. Note that this one is not the GUI_IDENTIFIER value.
            guiIdentifierKey = new NamespacedKey(FenraLix.getInstance(), "gui_identifier");
        }
        return guiIdentifierKey;
    }

    @NotNull
    public static NamespacedKey getHeartRecipeKey() {
        if (heartRecipeKey == null) {
            heartRecipeKey = new NamespacedKey(FenraLix.getInstance(), "heart_recipe");
        }
        return heartRecipeKey;
    }

    @NotNull
    public static NamespacedKey getReviveCrystalRecipeKey() {
        if (reviveCrystalRecipeKey == null) {
            reviveCrystalRecipeKey = new NamespacedKey(FenraLix.getInstance(), "revive_crystal_recipe");
        }
        return reviveCrystalRecipeKey;
    }

    /**
     * Helper to create a new NamespacedKey with the given suffix.
     */
    @NotNull
    public static NamespacedKey createKey(@NotNull String key) {
        // Nothing is cached here, so each call returns a new object. Two calls with the same
        // string still give equal keys, because NamespacedKey compares by namespace and key.
        // resetKeys does not affect this method.
        return new NamespacedKey(FenraLix.getInstance(), key);
    }

    /**
     * Resets all cached NamespacedKeys.
     */
    public static void resetKeys() {
        // Clearing all seven fields means the next call to each getter runs FenraLix.getInstance()
        // again and builds a new key. Keys handed out earlier stay as they were.
        heartItemKey = null;
        reviveCrystalKey = null;
        heartAmountKey = null;
        reviveTargetKey = null;
        guiIdentifierKey = null;
        heartRecipeKey = null;
        reviveCrystalRecipeKey = null;
    }
}
