package com.fenralix;

import com.fenralix.api.LifeStealAPI;
import com.fenralix.commands.CommandManager;
import com.fenralix.config.ConfigManager;
import com.fenralix.config.MessagesConfig;
import com.fenralix.config.Settings;
import com.fenralix.data.DataManager;
import com.fenralix.data.DatabaseFactory;
import com.fenralix.gui.GUIManager;
import com.fenralix.hooks.HookManager;
import com.fenralix.items.ItemManager;
import com.fenralix.listeners.GUIListener;
import com.fenralix.listeners.GameRuleListener;
import com.fenralix.listeners.ItemConsumeListener;
import com.fenralix.listeners.PlayerJoinListener;
import com.fenralix.listeners.PlayerKillListener;
import com.fenralix.listeners.PlayerQuitListener;
import com.fenralix.managers.EliminationManager;
import com.fenralix.managers.HeartManager;
import com.fenralix.managers.RecipeManager;
import com.fenralix.managers.ReviveManager;
import com.fenralix.tasks.AutoSaveTask;
import com.fenralix.tasks.HeartDecayTask;
import com.fenralix.utils.MessageUtils;

import java.util.logging.Level;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * FenraLix - main plugin class.
 * <p>
 * Sets up configuration, data storage, managers, listeners, commands,
 * external plugin hooks, scheduled tasks and the public API.
 */
public final class FenraLix extends JavaPlugin {

    /**
     * Set at the start of onEnable and cleared at the end of onDisable. getInstance throws outside
     * that window.
     */
    private static FenraLix instance;

    // Core managers
    private ConfigManager configManager;
    private MessagesConfig messagesConfig;
    private Settings settings;
    private DataManager dataManager;
    private MessageUtils messageUtils;

    // Feature managers
    private ItemManager itemManager;
    private HeartManager heartManager;
    private ReviveManager reviveManager;
    private EliminationManager eliminationManager;
    private RecipeManager recipeManager;
    private GUIManager guiManager;
    private HookManager hookManager;
    private CommandManager commandManager;

    // Scheduled tasks
    private AutoSaveTask autoSaveTask;
    private HeartDecayTask heartDecayTask;

    // API for external plugins
    private LifeStealAPI api;

    // Adventure MiniMessage instance
    private MiniMessage miniMessage;

    @Override
    public void onEnable() {
        // Assigned before any component is built, so constructors that run during startup can
        // already call getInstance.
        instance = this;

        // Display startup banner
        displayStartupBanner();

        // The order matters: core objects must exist before the managers that take them, the
        // managers before the listeners, commands and hooks that receive them, and the API comes
        // last. A throw leaves every field assigned after it null.
        try {
            // Initialize core components
            initializeCore();

            // Initialize managers
            initializeManagers();

            // Register event listeners
            registerListeners();

            // Register commands
            registerCommands();

            // Initialize external hooks
            initializeHooks();

            // Start scheduled tasks
            startTasks();

            // Initialize API
            initializeAPI();

            getLogger().info("FenraLix has been enabled successfully!");
            getLogger().info("Running on Minecraft " + Bukkit.getMinecraftVersion());

        } catch (Exception e) {
            // Disabling here makes Bukkit run onDisable, which must therefore cope with partially
            // initialised fields.
            getLogger().log(Level.SEVERE, "Failed to enable FenraLix!", e);
            getServer().getPluginManager().disablePlugin(this);
        }
    }

    @Override
    public void onDisable() {
        // Save all data before shutting down
        if (dataManager != null) {
            getLogger().info("Saving all player data...");
            // Saved before close, so data is still written while the store is open.
            dataManager.saveAll();
            dataManager.close();
        }

        // Cancel all tasks
        cancelTasks();

        // Unregister recipes
        if (recipeManager != null) {
            recipeManager.unregisterRecipes();
        }

        // Unhook from external plugins
        if (hookManager != null) {
            hookManager.unhookAll();
        }

        getLogger().info("FenraLix has been disabled!");
        // Cleared so getInstance fails fast once the plugin is disabled.
        instance = null;
    }

    /**
     * Initialize core components that other managers depend on
     */
    private void initializeCore() {
        // Initialize MiniMessage
        miniMessage = MiniMessage.miniMessage();

        // Load configuration
        configManager = new ConfigManager(this);
        // Settings reads configManager, so the config must be loaded first.
        configManager.loadConfig();

        // Initialize Settings wrapper
        settings = new Settings(configManager);

        // Load messages
        messagesConfig = new MessagesConfig(this, settings.getLanguage());
        // The language comes from settings, so messages can only load after Settings exists.
        messagesConfig.load();

        // Initialize MessageUtils
        messageUtils = new MessageUtils(this, messagesConfig);

        // Initialize database
        dataManager = DatabaseFactory.create(this, settings);
        // Managers built next take this dataManager, so the store must be ready before
        // initializeManagers runs.
        dataManager.initialize();

        getLogger().info("Core components initialized!");
    }

    /**
     * Initialize all feature managers
     */
    private void initializeManagers() {
        // Item manager for custom items
        itemManager = new ItemManager(this);

        // Heart manager for heart mechanics
        heartManager = new HeartManager(this, dataManager, settings);

        // Elimination manager for player eliminations
        eliminationManager = new EliminationManager(this, dataManager, settings);

        // Revive manager for revival mechanics
        reviveManager = new ReviveManager(this, dataManager, eliminationManager, settings);

        // Recipe manager for crafting recipes
        recipeManager = new RecipeManager(this, itemManager, settings);
        // Needs itemManager, which is created first above.
        recipeManager.registerRecipes();

        // GUI manager
        guiManager = new GUIManager(this);

        getLogger().info("Feature managers initialized!");
    }

    /**
     * Register all event listeners
     */
    private void registerListeners() {
        // Each listener receives managers from initializeManagers. Registering before that would
        // hand them nulls.
        PluginManager pm = getServer().getPluginManager();

        // Player kill listener
        pm.registerEvents(new PlayerKillListener(this, heartManager, eliminationManager, settings), this);

        // Item consume listener
        pm.registerEvents(new ItemConsumeListener(this, itemManager, heartManager, reviveManager, settings), this);

        // Player join listener
        pm.registerEvents(new PlayerJoinListener(this, dataManager, heartManager, eliminationManager, settings), this);

        // Player quit listener
        pm.registerEvents(new PlayerQuitListener(this, dataManager), this);

        // GameRule listener
        pm.registerEvents(new GameRuleListener(this, settings), this);

        // GUI listener
        pm.registerEvents(new GUIListener(guiManager), this);

        getLogger().info("Event listeners registered!");
    }

    /**
     * Register all commands
     */
    private void registerCommands() {
        commandManager = new CommandManager(this);
        commandManager.registerCommands();

        getLogger().info("Commands registered!");
    }

    /**
     * Initialize external plugin hooks
     */
    private void initializeHooks() {
        // Receives heartManager and dataManager, so it runs after initializeManagers.
        hookManager = new HookManager(this, heartManager, dataManager);
        hookManager.hookAll();

        getLogger().info("External plugin hooks initialized!");
    }

    /**
     * Start scheduled tasks
     */
    private void startTasks() {
        // Auto-save task
        if (settings.isAutoSaveEnabled()) {
            // Created only when enabled. If disabled, autoSaveTask keeps its previous value,
            // possibly null.
            autoSaveTask = new AutoSaveTask(this, dataManager);
            autoSaveTask.start(settings.getAutoSaveInterval());
        }

        // Heart decay task (only starts if enabled in config)
        if (settings.isHeartDecayEnabled()) {
            heartDecayTask = new HeartDecayTask(this, heartManager, settings);
            heartDecayTask.start();
        }

        getLogger().info("Scheduled tasks started!");
    }

    /**
     * Cancel all scheduled tasks
     */
    private void cancelTasks() {
        // Null when a task was never enabled or when startup failed before startTasks.
        if (autoSaveTask != null) {
            autoSaveTask.cancel();
        }
        if (heartDecayTask != null) {
            heartDecayTask.cancel();
        }
    }

    /**
     * Initialize the public API
     */
    private void initializeAPI() {
        // Created last, so getAPI returns null until startup has fully succeeded.
        api = new LifeStealAPI(this, heartManager, reviveManager, eliminationManager, dataManager);
        getLogger().info("API initialized!");
    }

    /**
     * Display startup banner in console
     */
    private void displayStartupBanner() {
        getLogger().info("=========================================");
        getLogger().info("  FenraLix v" + getPluginMeta().getVersion());
        // This line is fixed text. The running server version is logged separately via
        // Bukkit.getMinecraftVersion.
        getLogger().info("  Minecraft 1.21.1 | Paper API");
        getLogger().info("=========================================");
    }

    /**
     * Reload the plugin configuration
     */
    public void reload() {
        // Only config, messages, recipes and tasks are rebuilt. The data store, managers,
        // listeners, hooks and commands keep the objects they were given at startup, so the
        // settings and messages they hold are re-read in place. The steps follow the same
        // dependency order as initializeCore.
        configManager.loadConfig();
        settings.reload();
        messagesConfig.reload();

        // Re-register recipes in case they changed
        recipeManager.unregisterRecipes();
        recipeManager = new RecipeManager(this, itemManager, settings);
        recipeManager.registerRecipes();

        // Restart tasks with potentially new intervals
        cancelTasks();
        startTasks();

        getLogger().info("Configuration reloaded!");
    }

    // ==================== Getters ====================

    @NotNull
    public static FenraLix getInstance() {
        // Callers that may run while the plugin is disabled should use getInstanceOrNull.
        if (instance == null) {
            throw new IllegalStateException("FenraLix is not enabled!");
        }
        return instance;
    }

    @Nullable
    public static FenraLix getInstanceOrNull() {
        // Returns null before onEnable and after onDisable.
        return instance;
    }

    @NotNull
    public ConfigManager getConfigManager() {
        return configManager;
    }

    @NotNull
    public MessagesConfig getMessagesConfig() {
        return messagesConfig;
    }

    @NotNull
    public Settings getSettings() {
        return settings;
    }

    @NotNull
    public DataManager getDataManager() {
        return dataManager;
    }

    @NotNull
    public MessageUtils getMessageUtils() {
        return messageUtils;
    }

    @NotNull
    public ItemManager getItemManager() {
        return itemManager;
    }

    @NotNull
    public HeartManager getHeartManager() {
        return heartManager;
    }

    @NotNull
    public ReviveManager getReviveManager() {
        return reviveManager;
    }

    @NotNull
    public EliminationManager getEliminationManager() {
        return eliminationManager;
    }

    @NotNull
    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    @NotNull
    public GUIManager getGuiManager() {
        return guiManager;
    }

    @NotNull
    public HookManager getHookManager() {
        return hookManager;
    }

    @NotNull
    public CommandManager getCommandManager() {
        return commandManager;
    }

    @NotNull
    public MiniMessage getMiniMessage() {
        return miniMessage;
    }

    @NotNull
    public LifeStealAPI getAPI() {
        return api;
    }

    /**
     * Helper method to parse MiniMessage strings
     */
    @NotNull
    public Component parse(@NotNull String message) {
        // Depends on miniMessage, which is only set once onEnable reaches initializeCore.
        return miniMessage.deserialize(message);
    }
}
