/*
 * Reads plugin settings from a ConfigManager into typed fields and exposes them through getters,
 * turning configured sound names into Sound entries from the server's sound registry. The
 * constructor fills a static name-to-Sound map shared by every instance, then calls loadSettings;
 * reload re-reads the config but keeps that map. parseSound tries several spellings of a name
 * against the map, then one direct registry lookup, and falls back to DEFAULT_SOUND.
 * clearSoundCache empties the map and resets its flag, so the next constructed Settings fills it
 * again.
 */
package com.fenralix.config;

import com.fenralix.utils.Constants;
import io.papermc.paper.registry.RegistryAccess;
import io.papermc.paper.registry.RegistryKey;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.Sound;
import org.jetbrains.annotations.NotNull;

/**
 * Values are stored as read, with no range or cross-field checks, so a config with min hearts
 * above max hearts is kept as given.
 */
public class Settings {

    private final ConfigManager configManager;
    /**
     * Static, so every Settings instance and reload shares it; one registry key is stored under up
     * to three spellings that all point at the same Sound.
     */
    private static final Map<String, Sound> SOUND_CACHE = new HashMap<>();
    /**
     * Makes initializeSoundCache fill the map at most once until clearSoundCache resets it.
     */
    private static boolean soundCacheInitialized = false;

    private int startingHearts;
    private int maxHearts;
    private int minHearts;
    private int heartsPerKill;
    private int heartsPerDeath;
    private int reviveHearts;
    private boolean loseHeartsOnNaturalDeath;
    private boolean loseHeartsOnPvPDeath;

    private boolean eliminationEnabled;
    private String eliminationAction;
    private String eliminationMessage;
    private boolean broadcastElimination;

    private boolean reviveEnabled;
    private boolean broadcastRevive;
    private int reviveCooldown;

    private boolean withdrawEnabled;
    private int maxWithdrawAmount;
    private int minHeartsAfterWithdraw;
    private int withdrawCooldown;
    private boolean withdrawSoundEnabled;
    /**
     * Never null after loading, because parseSound returns DEFAULT_SOUND for empty or unresolvable
     * names.
     */
    private Sound withdrawSound;
    private float withdrawSoundVolume;
    private float withdrawSoundPitch;

    private boolean disableTotems;
    private boolean disableEndCrystals;
    private boolean disableEndCrystalDamage;
    private List<String> disabledWorlds;

    private boolean heartDecayEnabled;
    private int heartDecayInterval;
    private int heartDecayAmount;
    private int heartDecayMinimum;

    private String databaseType;
    private String mysqlHost;
    private int mysqlPort;
    private String mysqlDatabase;
    private String mysqlUsername;
    private String mysqlPassword;
    private boolean mysqlUseSSL;
    private int mysqlPoolSize;

    private boolean autoSaveEnabled;
    private int autoSaveInterval;

    private String language;

    private boolean placeholderAPIEnabled;
    private boolean worldGuardEnabled;

    private boolean heartGainSoundEnabled;
    private Sound heartGainSound;
    private boolean heartLoseSoundEnabled;
    private Sound heartLoseSound;
    private boolean eliminationSoundEnabled;
    private Sound eliminationSound;

    private boolean heartRecipeEnabled;
    private boolean reviveCrystalRecipeEnabled;

    /**
     * Fallback for every sound field when a configured name is empty or cannot be resolved.
     */
    private static final Sound DEFAULT_SOUND = Sound.ENTITY_EXPERIENCE_ORB_PICKUP;

    public Settings(@NotNull ConfigManager configManager) {
        this.configManager = configManager;
        // The map must be filled before loadSettings, because parseSound's registry path turns
        // every underscore into a dot: without the map, "ENTITY_EXPERIENCE_ORB_PICKUP" becomes
        // "entity.experience.orb.pickup", finds nothing and yields DEFAULT_SOUND.
        initializeSoundCache();
        loadSettings();
    }

    private void initializeSoundCache() {
        if (soundCacheInitialized) return;

        try {
            // Walks every registered sound event, so all of them become resolvable by name, not
            // just the fixed fallback list.
            Registry<Sound> soundRegistry = RegistryAccess.registryAccess().getRegistry(RegistryKey.SOUND_EVENT);
            for (Sound sound : soundRegistry) {
                NamespacedKey registryKey = soundRegistry.getKeyOrThrow(sound);
                String keyValue = registryKey.value();

                // Example: key "entity.experience_orb.pickup" is stored as itself, as
                // "entity_experience_orb_pickup" and as "ENTITY_EXPERIENCE_ORB_PICKUP"; the last
                // spelling lets enum-style config values resolve with a plain map hit.
                SOUND_CACHE.put(keyValue.toLowerCase(), sound);

                String underscoreFormat = keyValue.replace(".", "_").toLowerCase();
                SOUND_CACHE.put(underscoreFormat, sound);
                SOUND_CACHE.put(underscoreFormat.toUpperCase(), sound);
            }

            soundCacheInitialized = true;
        } catch (Exception e) {
            // On any failure the fixed key list is loaded instead. Entries put before the
            // exception stay, and the flag is still set, so the full scan is not retried until
            // clearSoundCache.
            addCommonSoundsToCache();
            soundCacheInitialized = true;
        }
    }

    /**
     * Covers the four default sound names used in loadSettings plus a few others, so those
     * defaults still resolve when the full registry scan fails.
     */
    private void addCommonSoundsToCache() {
        addSoundToCacheByKey("entity.experience_orb.pickup");
        addSoundToCacheByKey("entity.player.levelup");
        addSoundToCacheByKey("entity.wither.hurt");
        addSoundToCacheByKey("entity.wither.death");
        addSoundToCacheByKey("entity.villager.yes");
        addSoundToCacheByKey("entity.villager.no");
        addSoundToCacheByKey("block.note_block.pling");
        addSoundToCacheByKey("block.anvil.use");
        addSoundToCacheByKey("item.totem.use");
        addSoundToCacheByKey("ui.button.click");
    }

    /**
     * Stores the same three spellings as the full scan; a key that is missing or rejected by the
     * registry is skipped without trace.
     */
    private void addSoundToCacheByKey(String keyName) {
        try {
            net.kyori.adventure.key.Key key = net.kyori.adventure.key.Key.key("minecraft", keyName);
            io.papermc.paper.registry.TypedKey<Sound> typedKey = io.papermc.paper.registry.TypedKey.create(
                    RegistryKey.SOUND_EVENT, key);
            Registry<Sound> soundRegistry = RegistryAccess.registryAccess().getRegistry(RegistryKey.SOUND_EVENT);
            Sound sound = soundRegistry.getOrThrow(typedKey);

            SOUND_CACHE.put(keyName.toLowerCase(), sound);
            String underscoreFormat = keyName.replace(".", "_").toLowerCase();
            SOUND_CACHE.put(underscoreFormat, sound);
            SOUND_CACHE.put(underscoreFormat.toUpperCase(), sound);
        } catch (Exception ignored) {
        }
    }

    /**
     * Every field is overwritten on each call, from the constructor or reload, with the given
     * default used when a path is absent.
     */
    public void loadSettings() {
        startingHearts = configManager.getInt("hearts.starting", Constants.DEFAULT_STARTING_HEARTS);
        maxHearts = configManager.getInt("hearts.max", Constants.DEFAULT_MAX_HEARTS);
        minHearts = configManager.getInt("hearts.min", Constants.DEFAULT_MIN_HEARTS);
        heartsPerKill = configManager.getInt("hearts.per-kill", Constants.DEFAULT_HEARTS_PER_KILL);
        heartsPerDeath = configManager.getInt("hearts.per-death", Constants.DEFAULT_HEARTS_PER_DEATH);
        reviveHearts = configManager.getInt("hearts.on-revive", Constants.DEFAULT_REVIVE_HEARTS);
        loseHeartsOnNaturalDeath = configManager.getBoolean("hearts.lose-on-natural-death", false);
        loseHeartsOnPvPDeath = configManager.getBoolean("hearts.lose-on-pvp-death", true);

        eliminationEnabled = configManager.getBoolean("elimination.enabled", true);
        eliminationAction = configManager.getString("elimination.action", "ban");
        eliminationMessage = configManager.getString("elimination.message",
                "<red>You have been eliminated!</red>\n<gray>You lost all your hearts.</gray>");
        broadcastElimination = configManager.getBoolean("elimination.broadcast", true);

        reviveEnabled = configManager.getBoolean("revive.enabled", true);
        broadcastRevive = configManager.getBoolean("revive.broadcast", true);
        reviveCooldown = configManager.getInt("revive.cooldown", Constants.DEFAULT_REVIVE_COOLDOWN);

        withdrawEnabled = configManager.getBoolean("withdraw.enabled", true);
        maxWithdrawAmount = configManager.getInt("withdraw.max-amount", 10);
        minHeartsAfterWithdraw = configManager.getInt("withdraw.min-hearts-remaining", 1);
        withdrawCooldown = configManager.getInt("withdraw.cooldown", Constants.DEFAULT_WITHDRAW_COOLDOWN);
        withdrawSoundEnabled = configManager.getBoolean("withdraw.sound.enabled", true);
        // Sound names go through parseSound, so a bad name silently becomes DEFAULT_SOUND instead
        // of failing the load.
        withdrawSound = parseSound(configManager.getString("withdraw.sound.type", "ENTITY_EXPERIENCE_ORB_PICKUP"));
        // Config doubles are narrowed to float.
        withdrawSoundVolume = (float) configManager.getDouble("withdraw.sound.volume", 1.0);
        withdrawSoundPitch = (float) configManager.getDouble("withdraw.sound.pitch", 1.0);

        disableTotems = configManager.getBoolean("game-rules.disable-totems", false);
        disableEndCrystals = configManager.getBoolean("game-rules.disable-end-crystals.placement", false);
        disableEndCrystalDamage = configManager.getBoolean("game-rules.disable-end-crystals.damage", false);
        // No default is passed here, unlike the other reads, so the result is whatever
        // ConfigManager returns for a missing list.
        disabledWorlds = configManager.getStringList("game-rules.disabled-worlds");

        heartDecayEnabled = configManager.getBoolean("heart-decay.enabled", false);
        heartDecayInterval = configManager.getInt("heart-decay.interval", Constants.DEFAULT_DECAY_INTERVAL);
        heartDecayAmount = configManager.getInt("heart-decay.amount", Constants.DEFAULT_DECAY_AMOUNT);
        heartDecayMinimum = configManager.getInt("heart-decay.minimum-hearts", 1);

        databaseType = configManager.getString("database.type", "sqlite");
        mysqlHost = configManager.getString("database.mysql.host", "localhost");
        mysqlPort = configManager.getInt("database.mysql.port", 3306);
        mysqlDatabase = configManager.getString("database.mysql.database", "fenralix");
        mysqlUsername = configManager.getString("database.mysql.username", "root");
        // Defaults to an empty password when the path is absent.
        mysqlPassword = configManager.getString("database.mysql.password", "");
        mysqlUseSSL = configManager.getBoolean("database.mysql.use-ssl", false);
        mysqlPoolSize = configManager.getInt("database.mysql.pool-size", 10);

        autoSaveEnabled = configManager.getBoolean("auto-save.enabled", true);
        autoSaveInterval = configManager.getInt("auto-save.interval", Constants.DEFAULT_AUTOSAVE_INTERVAL);

        language = configManager.getString("language", "en-US");

        placeholderAPIEnabled = configManager.getBoolean("hooks.placeholderapi", true);
        worldGuardEnabled = configManager.getBoolean("hooks.worldguard", true);

        heartGainSoundEnabled = configManager.getBoolean("sounds.heart-gain.enabled", true);
        heartGainSound = parseSound(configManager.getString("sounds.heart-gain.type", "ENTITY_PLAYER_LEVELUP"));
        heartLoseSoundEnabled = configManager.getBoolean("sounds.heart-lose.enabled", true);
        heartLoseSound = parseSound(configManager.getString("sounds.heart-lose.type", "ENTITY_WITHER_HURT"));
        eliminationSoundEnabled = configManager.getBoolean("sounds.elimination.enabled", true);
        eliminationSound = parseSound(configManager.getString("sounds.elimination.type", "ENTITY_WITHER_DEATH"));

        heartRecipeEnabled = configManager.getBoolean("recipes.heart.enabled", true);
        reviveCrystalRecipeEnabled = configManager.getBoolean("recipes.revive-crystal.enabled", true);
    }

    /**
     * Resolves a configured name by trying map lookups in this order: as given, lower case, upper
     * case, dotted lower case, underscored upper case; then one registry lookup. The first hit
     * wins.
     */
    private Sound parseSound(String soundName) {
        if (soundName == null || soundName.isEmpty()) {
            return DEFAULT_SOUND;
        }

        Sound cachedSound = SOUND_CACHE.get(soundName);
        if (cachedSound != null) {
            return cachedSound;
        }

        cachedSound = SOUND_CACHE.get(soundName.toLowerCase());
        if (cachedSound != null) {
            return cachedSound;
        }

        cachedSound = SOUND_CACHE.get(soundName.toUpperCase());
        if (cachedSound != null) {
            return cachedSound;
        }

        // Example: "UI_BUTTON_CLICK" becomes "ui.button.click", the raw registry key spelling
        // stored by the scan.
        String dotFormat = soundName.replace("_", ".").toLowerCase();
        cachedSound = SOUND_CACHE.get(dotFormat);
        if (cachedSound != null) {
            return cachedSound;
        }

        // Example: "entity.player.levelup" becomes "ENTITY_PLAYER_LEVELUP".
        String underscoreFormat = soundName.replace(".", "_").toUpperCase();
        cachedSound = SOUND_CACHE.get(underscoreFormat);
        if (cachedSound != null) {
            return cachedSound;
        }

        try {
            // Every underscore becomes a dot, so only keys with no underscore inside a segment can
            // resolve here. "block_anvil_use" becomes "block.anvil.use" and resolves, but
            // "entity_experience_orb_pickup" becomes "entity.experience.orb.pickup" and ends at
            // DEFAULT_SOUND.
            String keyName = soundName.toLowerCase().replace("_", ".");
            net.kyori.adventure.key.Key key = net.kyori.adventure.key.Key.key("minecraft", keyName);
            io.papermc.paper.registry.TypedKey<Sound> typedKey = io.papermc.paper.registry.TypedKey.create(
                    RegistryKey.SOUND_EVENT, key);
            Registry<Sound> soundRegistry = RegistryAccess.registryAccess().getRegistry(RegistryKey.SOUND_EVENT);
            Sound sound = soundRegistry.getOrThrow(typedKey);

            // Stores the name as given and in both cases, so a later parse of the same name is a
            // map hit.
            SOUND_CACHE.put(soundName, sound);
            SOUND_CACHE.put(soundName.toLowerCase(), sound);
            SOUND_CACHE.put(soundName.toUpperCase(), sound);
            return sound;
        } catch (Exception e) {
            // Any failure, such as a key the registry lacks or characters the key factory rejects,
            // yields DEFAULT_SOUND.
            return DEFAULT_SOUND;
        }
    }

    public int getStartingHearts() {
        return startingHearts;
    }

    public int getMaxHearts() {
        return maxHearts;
    }

    public int getMinHearts() {
        return minHearts;
    }

    public int getHeartsPerKill() {
        return heartsPerKill;
    }

    public int getHeartsPerDeath() {
        return heartsPerDeath;
    }

    public int getReviveHearts() {
        return reviveHearts;
    }

    public boolean isLoseHeartsOnNaturalDeath() {
        return loseHeartsOnNaturalDeath;
    }

    public boolean isLoseHeartsOnPvPDeath() {
        return loseHeartsOnPvPDeath;
    }

    public boolean isEliminationEnabled() {
        return eliminationEnabled;
    }

    public String getEliminationAction() {
        return eliminationAction;
    }

    public String getEliminationMessage() {
        return eliminationMessage;
    }

    public boolean isBroadcastElimination() {
        return broadcastElimination;
    }

    public boolean isReviveEnabled() {
        return reviveEnabled;
    }

    public boolean isBroadcastRevive() {
        return broadcastRevive;
    }

    public int getReviveCooldown() {
        return reviveCooldown;
    }

    public boolean isWithdrawEnabled() {
        return withdrawEnabled;
    }

    public int getMaxWithdrawAmount() {
        return maxWithdrawAmount;
    }

    public int getMinHeartsAfterWithdraw() {
        return minHeartsAfterWithdraw;
    }

    public int getWithdrawCooldown() {
        return withdrawCooldown;
    }

    public boolean isWithdrawSoundEnabled() {
        return withdrawSoundEnabled;
    }

    public Sound getWithdrawSound() {
        return withdrawSound;
    }

    public float getWithdrawSoundVolume() {
        return withdrawSoundVolume;
    }

    public float getWithdrawSoundPitch() {
        return withdrawSoundPitch;
    }

    public boolean isDisableTotems() {
        return disableTotems;
    }

    public boolean isDisableEndCrystals() {
        return disableEndCrystals;
    }

    public boolean isDisableEndCrystalDamage() {
        return disableEndCrystalDamage;
    }

    public List<String> getDisabledWorlds() {
        return disabledWorlds;
    }

    /**
     * Exact, case-sensitive match against the configured list, so "World" does not match "world".
     */
    public boolean isWorldDisabled(String worldName) {
        return disabledWorlds.contains(worldName);
    }

    public boolean isHeartDecayEnabled() {
        return heartDecayEnabled;
    }

    public int getHeartDecayInterval() {
        return heartDecayInterval;
    }

    public int getHeartDecayAmount() {
        return heartDecayAmount;
    }

    public int getHeartDecayMinimum() {
        return heartDecayMinimum;
    }

    public String getDatabaseType() {
        return databaseType;
    }

    public boolean isMySQLEnabled() {
        // Case-insensitive, so "MySQL" counts; any other value, including the "sqlite" default,
        // returns false.
        return databaseType.equalsIgnoreCase("mysql");
    }

    public String getMysqlHost() {
        return mysqlHost;
    }

    public int getMysqlPort() {
        return mysqlPort;
    }

    public String getMysqlDatabase() {
        return mysqlDatabase;
    }

    public String getMysqlUsername() {
        return mysqlUsername;
    }

    public String getMysqlPassword() {
        return mysqlPassword;
    }

    public boolean isMysqlUseSSL() {
        return mysqlUseSSL;
    }

    public int getMysqlPoolSize() {
        return mysqlPoolSize;
    }

    public boolean isAutoSaveEnabled() {
        return autoSaveEnabled;
    }

    public int getAutoSaveInterval() {
        return autoSaveInterval;
    }

    public String getLanguage() {
        return language;
    }

    public boolean isPlaceholderAPIEnabled() {
        return placeholderAPIEnabled;
    }

    public boolean isWorldGuardEnabled() {
        return worldGuardEnabled;
    }

    public boolean isHeartGainSoundEnabled() {
        return heartGainSoundEnabled;
    }

    public Sound getHeartGainSound() {
        return heartGainSound;
    }

    public boolean isHeartLoseSoundEnabled() {
        return heartLoseSoundEnabled;
    }

    public Sound getHeartLoseSound() {
        return heartLoseSound;
    }

    public boolean isEliminationSoundEnabled() {
        return eliminationSoundEnabled;
    }

    public Sound getEliminationSound() {
        return eliminationSound;
    }

    public boolean isHeartRecipeEnabled() {
        return heartRecipeEnabled;
    }

    public boolean isReviveCrystalRecipeEnabled() {
        return reviveCrystalRecipeEnabled;
    }

    /**
     * Re-reads config values only; the static sound map is kept, and names resolved earlier
     * through the registry stay in it.
     */
    public void reload() {
        loadSettings();
    }

    /**
     * Affects all instances because the map is static. Sound fields already parsed keep their
     * values; until a new Settings is constructed, parseSound sees an empty map and can only reach
     * sounds through its registry path.
     */
    public static void clearSoundCache() {
        SOUND_CACHE.clear();
        soundCacheInitialized = false;
    }
}
