// Stand-in for the Paper server (the host): loads plugins, runs the stand-in API and prints what players and the console receive.
package standin;

import com.destroystokyo.paper.profile.PlayerProfile;
import io.papermc.paper.plugin.configuration.PluginMeta;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import me.clip.placeholderapi.PlaceholderAPI;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.BanList;
import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.ban.ProfileBanList;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityPlaceEvent;
import org.bukkit.event.entity.EntityResurrectEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The stand-in server. In its working folder it loads plugins/*.jar (or plugins handed in from a
 * class path), enables them and runs actions, one a line, on its main thread (see README). Bans and
 * the names of players seen persist in banned-players.yml and usercache.yml.
 */
public class StandInServer implements Server {
    private static StandInServer current;

    private final File folder;
    private final PrintStream out;
    private final List<String> captured = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final World world = new World("world");
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final Map<String, String> permissionDefaults = new LinkedHashMap<>();
    private final Map<NamespacedKey, Recipe> recipes = new LinkedHashMap<>();
    private final List<JavaPlugin> loaded = new ArrayList<>();
    private final List<PluginLoader> jarLoaders = new ArrayList<>();
    private final YamlConfiguration bans;
    private final YamlConfiguration seen;
    private final Bans banList = new Bans();
    private final ConsoleCommandSender console = new Console();

    public StandInServer(@NotNull File folder, @NotNull PrintStream out) {
        this.folder = folder;
        this.out = out;
        this.bans = loadIfPresent(new File(folder, "banned-players.yml"));
        this.seen = loadIfPresent(new File(folder, "usercache.yml"));
        current = this;
        Bukkit.setServer(this);
        Logger.getLogger("Server").setUseParentHandlers(false);
        Logger.getLogger("Server").addHandler(new PrintHandler("Server"));
        for (String name : List.of("PlaceholderAPI", "WorldGuard")) {
            pluginManager.addPlugin(new ListedPlugin(name));
        }
    }

    private static YamlConfiguration loadIfPresent(File file) {
        return file.exists() ? YamlConfiguration.loadConfiguration(file) : new YamlConfiguration();
    }

    /** The running server. */
    public static @NotNull StandInServer get() { return current; }

    /** The offline-mode id of a player name. */
    public static @NotNull UUID offlineUuid(@NotNull String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** A component as plain text. */
    public static @NotNull String plain(@Nullable Component component) {
        return component == null ? "" : PlainTextComponentSerializer.plainText().serialize(component);
    }

    /** An item as MATERIAL xAMOUNT "name". */
    public static @NotNull String describe(@NotNull ItemStack item) {
        String name = item.hasItemMeta() && item.getItemMeta().hasDisplayName() ? " \"" + plain(item.getItemMeta().displayName()) + "\"" : "";
        return item.getType() + " x" + item.getAmount() + name;
    }

    /** Prints one line of output. */
    public void print(@NotNull String line) {
        synchronized (captured) {
            out.println(line);
            captured.add(line);
        }
    }

    // ==================== Plugins ====================

    /**
     * Loads plugins/*.jar and the plugins whose plugin.yml the given class loaders hold, each after the
     * plugins present that its depend and softdepend name, then enables them in that order.
     */
    public void start(@NotNull ClassLoader... classPathPlugins) {
        List<ClassLoader> loaders = new ArrayList<>();
        File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars != null) {
            Arrays.sort(jars);
            for (File jar : jars) {
                try {
                    jarLoaders.add(new PluginLoader(jar.toURI().toURL()));
                } catch (MalformedURLException e) {
                    Logger.getLogger("Server").log(Level.SEVERE, "Could not load " + jar, e);
                }
            }
        }
        loaders.addAll(jarLoaders);
        loaders.addAll(Arrays.asList(classPathPlugins));
        Map<String, YamlConfiguration> descriptions = new LinkedHashMap<>();
        Map<String, ClassLoader> sources = new LinkedHashMap<>();
        for (ClassLoader loader : loaders) {
            try {
                YamlConfiguration yml = describe(loader);
                descriptions.put(yml.getString("name"), yml);
                sources.put(yml.getString("name"), loader);
            } catch (Exception e) {
                Logger.getLogger("Server").log(Level.SEVERE, "Could not load a plugin from " + loader, e);
            }
        }
        // A plugin is placed after those present that it names, and a depend naming a plugin that
        // is not present is passed over, so that plugin still loads here, whereas Bukkit refuses
        // to load a plugin whose hard dependency is missing.
        List<String> order = new ArrayList<>();
        while (order.size() < descriptions.size()) {
            List<String> waiting = descriptions.keySet().stream().filter(name -> !order.contains(name)).toList();
            // The first plugin whose present dependencies are all placed; in a cycle, the first waiting
            order.add(waiting.stream().filter(name -> waiting.stream().noneMatch(dependencies(descriptions.get(name))::contains))
                    .findFirst().orElse(waiting.get(0)));
        }
        for (String name : order) {
            try {
                load(sources.get(name), descriptions.get(name));
            } catch (Exception | LinkageError e) {
                Logger.getLogger("Server").log(Level.SEVERE, "Could not load " + name, e);
            }
        }
        for (JavaPlugin plugin : loaded) {
            print("[server] Enabling " + plugin.getName() + " v" + plugin.getPluginMeta().getVersion());
            plugin.setEnabled(true);
        }
        print("[server] Done: " + loaded.size() + " plugin(s) loaded");
    }

    private static YamlConfiguration describe(ClassLoader loader) throws IOException {
        URL url = loader instanceof URLClassLoader jar ? jar.findResource("plugin.yml") : loader.getResource("plugin.yml");
        if (url == null) throw new IllegalArgumentException("No plugin.yml");
        try (InputStream in = url.openStream()) {
            return YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
    }

    /** The plugins named by plugin.yml's depend and softdepend. */
    private static List<String> dependencies(YamlConfiguration yml) {
        List<String> names = new ArrayList<>(yml.getStringList("depend"));
        names.addAll(yml.getStringList("softdepend"));
        return names;
    }

    private void load(ClassLoader loader, YamlConfiguration yml) throws Exception {
        String name = yml.getString("name");
        List<String> authors = new ArrayList<>(yml.getStringList("authors"));
        if (yml.getString("author") != null) authors.add(0, yml.getString("author"));
        PluginMeta meta = new PluginMeta(name, yml.getString("version", "unknown"), authors, yml.getString("description"), yml.getString("main"));
        JavaPlugin plugin = (JavaPlugin) Class.forName(meta.getMainClass(), true, loader).getDeclaredConstructor().newInstance();
        Map<String, PluginCommand> own = new LinkedHashMap<>();
        ConfigurationSection section = yml.getConfigurationSection("commands");
        for (String label : section == null ? List.<String>of() : section.getKeys(false)) {
            List<String> aliases = section.getStringList(label + ".aliases");
            if (aliases.isEmpty() && section.getString(label + ".aliases") != null) aliases = List.of(section.getString(label + ".aliases"));
            PluginCommand command = new PluginCommand(section.getString(label + ".usage", "/" + label), section.getString(label + ".permission"));
            for (String key : prepend(label, aliases)) {
                own.putIfAbsent(key.toLowerCase(Locale.ROOT), command);
                // Each label and alias is registered only as written, lower-cased; Bukkit's
                // command map also registers every plugin command under its plugin-name prefix, as
                // in name:label, so that form is an unknown command in this stub.
                commands.putIfAbsent(key.toLowerCase(Locale.ROOT), command);
            }
        }
        ConfigurationSection permissions = yml.getConfigurationSection("permissions");
        // Nodes hold dots, which the YAML loader splits into nested sections: a node is any path with a default.
        for (String node : permissions == null ? List.<String>of() : permissions.getKeys(true)) {
            if (permissions.getString(node + ".default") != null) permissionDefaults.put(node, permissions.getString(node + ".default"));
        }
        Logger logger = Logger.getLogger(name);
        logger.setUseParentHandlers(false);
        Arrays.stream(logger.getHandlers()).forEach(logger::removeHandler);
        logger.addHandler(new PrintHandler(name));
        plugin.init(this, meta, new File(folder, "plugins/" + name), logger, loader, own);
        pluginManager.addPlugin(plugin);
        loaded.add(plugin);
    }

    private static List<String> prepend(String first, List<String> rest) {
        List<String> all = new ArrayList<>(List.of(first));
        all.addAll(rest);
        return all;
    }

    /** Whether a permission a player has not set is held: plugin.yml's default, or op only when undeclared. */
    public boolean permissionDefault(@NotNull String node, boolean op) {
        // Only the exact strings true, false, op, not op and !op are told apart here after
        // lower-casing; Bukkit's PermissionDefault also strips characters other than letters and !
        // and accepts forms such as notop, isop or operator, so a default written as notop means
        // op in this stub but not op in Bukkit.
        return switch (permissionDefaults.getOrDefault(node, "op").toLowerCase(Locale.ROOT)) {
            case "true" -> true;
            case "false" -> false;
            case "not op", "!op" -> !op;
            default -> op;
        };
    }

    /** Disables the plugins, last loaded first. */
    public void stop() {
        for (int i = loaded.size() - 1; i >= 0; i--) {
            print("[server] Disabling " + loaded.get(i).getName());
            pluginManager.disablePlugin(loaded.get(i));
        }
        print("[server] Stopped");
        Bukkit.setServer(null);
    }

    // ==================== Actions ====================

    /** Runs one action line and lets the work it started settle; returns what was printed meanwhile. */
    public @NotNull List<String> run(@NotNull String line) {
        int from;
        synchronized (captured) {
            from = captured.size();
        }
        perform(line);
        synchronized (captured) {
            List<String> printed = new ArrayList<>(captured.subList(from, captured.size()));
            captured.clear();
            return printed;
        }
    }

    /**
     * Runs one action line, then ticks until the work it started is done: async tasks, the common
     * fork-join pool's work (CompletableFuture) and the one-off tasks these leave for the next tick.
     */
    public void perform(@NotNull String line) {
        try {
            // Trailing spaces stay: "tab <who> /uls giveitem " completes an empty last argument.
            dispatch(line.stripLeading());
        } catch (RuntimeException e) {
            Logger.getLogger("Server").log(Level.SEVERE, "Action failed: " + line, e);
        }
        for (int i = 0; i < 200; i++) {
            scheduler.tick();
            ForkJoinPool.commonPool().awaitQuiescence(5, TimeUnit.SECONDS);
            if (!scheduler.hasImmediateWork()) break;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Advances one tick. */
    public void tick() { scheduler.tick(); }

    private void dispatch(String line) {
        if (line.isEmpty() || line.startsWith("#")) return;
        if (line.startsWith("/")) {
            dispatchCommand(console, line.substring(1));
            return;
        }
        String[] words = line.split(" +");
        String action = words[0].toLowerCase(Locale.ROOT);
        if (words.length > 1 && words[1].startsWith("/") && !action.equals("tab")) {
            Player player = online(words[0]);
            if (player != null) dispatchCommand(player, line.substring(line.indexOf('/') + 1));
            return;
        }
        switch (action) {
            case "join" -> join(words[1]);
            case "quit" -> withOnline(words[1], this::quit);
            case "op", "deop" -> player(words[1]).setOp(action.equals("op"));
            case "perm" -> player(words[1]).setPermission(words[2], Boolean.parseBoolean(words[3]));
            case "tab" -> tab(words[1], line.substring(line.indexOf('/') + 1));
            case "kill" -> kill(words[1], words.length > 2 ? words[2] : null);
            case "use" -> withOnline(words[1], this::use);
            case "hold" -> withOnline(words[1], p -> p.getInventory().setHeldItemSlot(Integer.parseInt(words[2])));
            case "inv" -> withOnline(words[1], this::showInventory);
            case "view" -> withOnline(words[1], this::showView);
            case "click" -> withOnline(words[1], p -> click(p, Integer.parseInt(words[2])));
            case "close" -> withOnline(words[1], Player::closeInventory);
            case "totem" -> withOnline(words[1], this::totem);
            case "crystal" -> withOnline(words[1], this::placeCrystal);
            case "crystal-hit" -> withOnline(words[1], this::crystalHit);
            case "papi" -> print("[papi] " + PlaceholderAPI.setPlaceholders(getOfflinePlayer(words[1]),
                    words.length > 2 ? line.split(" +", 3)[2].strip() : ""));
            case "recipes" -> showRecipes();
            case "craft" -> withOnline(words[1], this::craft);
            case "give" -> withOnline(words[1], p -> p.getInventory().addItem(new ItemStack(
                    Material.valueOf(words[2].toUpperCase(Locale.ROOT)), words.length > 3 ? Integer.parseInt(words[3]) : 1)));
            case "wait" -> waitSeconds(Double.parseDouble(words[1]));
            default -> print("[server] Unknown action: " + line);
        }
    }

    private Player player(String name) {
        return players.computeIfAbsent(name.toLowerCase(Locale.ROOT), n -> new Player(this, name, world));
    }

    private Player online(String name) {
        Player player = players.get(name.toLowerCase(Locale.ROOT));
        if (player == null || !player.isOnline()) {
            print("[server] " + name + " is not online");
            return null;
        }
        return player;
    }

    private void withOnline(String name, java.util.function.Consumer<Player> action) {
        Player player = online(name);
        if (player != null) action.accept(player);
    }

    /** A player joins, unless banned (refused with the ban's reason). */
    public void join(@NotNull String name) {
        Player player = player(name);
        if (player.isOnline()) {
            print("[server] " + name + " is already online");
            return;
        }
        String key = name.toLowerCase(Locale.ROOT);
        if (bans.contains(key)) {
            print("[" + name + "] (refused) You are banned from this server. Reason: " + bans.getString(key + ".reason", "Banned"));
            return;
        }
        player.setPlayedBefore(seen.contains(key));
        saveTo(seen, "usercache.yml", key, Map.of("uuid", player.getUniqueId().toString(), "name", player.getName()));
        player.setOnline(true);
        print("[server] " + name + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    /** A player leaves: the open inventory closes, then PlayerQuitEvent. */
    public void quit(@NotNull Player player) {
        if (!player.isOnline()) return;
        player.closeInventory();
        pluginManager.callEvent(new PlayerQuitEvent(player));
        player.setOnline(false);
        print("[server] " + player.getName() + " left the game");
    }

    private void kill(String victimName, @Nullable String killerName) {
        Player victim = online(victimName);
        Player killer = killerName == null ? null : online(killerName);
        if (victim == null || (killerName != null && killer == null)) return;
        victim.setKiller(killer);
        victim.setHealth(0);
        PlayerDeathEvent event = new PlayerDeathEvent(victim, Component.text(killer == null
                ? victim.getName() + " died" : victim.getName() + " was slain by " + killer.getName()));
        pluginManager.callEvent(event);
        victim.setKiller(null);
        if (event.deathMessage() != null) print("[death] " + plain(event.deathMessage()));
        if (victim.isOnline()) {
            victim.setHealth(victim.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue());
            print("[" + victim.getName() + "] (respawned) health " + victim.getHealth());
        }
    }

    private void use(Player player) {
        ItemStack hand = player.getInventory().getItem(player.getInventory().getHeldItemSlot());
        if (hand == null) {
            print("[" + player.getName() + "] (use) the main hand is empty");
            return;
        }
        PlayerInteractEvent event = new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, hand, EquipmentSlot.HAND);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) print("[" + player.getName() + "] (use) " + hand.getType() + " used as a plain item");
    }

    private void showInventory(Player player) {
        print("[inv " + player.getName() + "] main hand: slot " + player.getInventory().getHeldItemSlot());
        ItemStack[] contents = player.getInventory().getContents();
        for (int slot = 0; slot < contents.length; slot++) {
            if (contents[slot] != null) print("[inv " + player.getName() + "] " + slot + ": " + describe(contents[slot]));
        }
    }

    private void showView(Player player) {
        InventoryView view = player.getOpenInventory();
        if (view == null) {
            print("[view " + player.getName() + "] no inventory open");
            return;
        }
        Inventory top = view.getTopInventory();
        print("[view " + player.getName() + "] " + plain(top.getTitle()) + " (" + top.getSize() + " slots)");
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            if (item != null) print("[view " + player.getName() + "] " + slot + ": " + describe(item));
        }
    }

    private void click(Player player, int rawSlot) {
        InventoryView view = player.getOpenInventory();
        if (view == null) {
            print("[" + player.getName() + "] (click) no inventory open");
            return;
        }
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot, ClickType.LEFT);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) print("[" + player.getName() + "] (click) slot " + rawSlot + " taken as a plain click");
    }

    private void totem(Player player) {
        EntityResurrectEvent event = new EntityResurrectEvent(player, EquipmentSlot.HAND);
        pluginManager.callEvent(event);
        print("[" + player.getName() + "] (totem) " + (event.isCancelled() ? "not used: the player dies" : "used: the player is saved"));
    }

    private void placeCrystal(Player player) {
        EntityPlaceEvent event = new EntityPlaceEvent(new EnderCrystal(), player);
        pluginManager.callEvent(event);
        print("[" + player.getName() + "] (end crystal) " + (event.isCancelled() ? "placement refused" : "placed"));
    }

    private void crystalHit(Player player) {
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(new EnderCrystal(), player, 12.0);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            print("[" + player.getName() + "] (damage) none from the end crystal");
        } else {
            player.setHealth(Math.max(0, player.getHealth() - event.getDamage()));
            print("[" + player.getName() + "] (damage) " + event.getDamage() + " from the end crystal, health " + player.getHealth());
        }
    }

    private void showRecipes() {
        print("[recipes] " + recipes.size() + " registered");
        for (Recipe recipe : recipes.values()) {
            String layout = recipe instanceof ShapedRecipe shaped
                    ? "shaped " + String.join("/", shaped.getShape()) + " " + shaped.getIngredientMap()
                    : "shapeless " + ((ShapelessRecipe) recipe).getIngredientList();
            print("[recipes] " + ((Keyed) recipe).getKey() + " " + layout + " -> " + describe(recipe.getResult()));
        }
    }

    /** Crafts with the player's hotbar, slots 0-8, as the 3x3 grid read row by row, and prints the result. */
    private void craft(Player player) {
        ItemStack[] grid = new ItemStack[9];
        for (int slot = 0; slot < 9; slot++) grid[slot] = player.getInventory().getItem(slot);
        Recipe match = recipes.values().stream().filter(r -> matches(r, grid)).findFirst().orElse(null);
        CraftingInventory inventory = new CraftingInventory(grid, match);
        pluginManager.callEvent(new PrepareItemCraftEvent(inventory));
        ItemStack result = inventory.getResult();
        print("[craft " + player.getName() + "] " + (result == null ? "nothing"
                : ((Keyed) match).getKey() + " -> " + describe(result)));
    }

    /** Whether the grid's materials fit the recipe: a shaped one anywhere in the grid, a shapeless one in any order. */
    private static boolean matches(Recipe recipe, ItemStack[] grid) {
        List<Material> materials = Arrays.stream(grid).map(item -> item == null ? null : item.getType()).toList();
        if (recipe instanceof ShapelessRecipe shapeless) {
            List<Material> left = new ArrayList<>(shapeless.getIngredientList());
            return materials.stream().allMatch(m -> m == null || left.remove(m)) && left.isEmpty();
        }
        ShapedRecipe shaped = (ShapedRecipe) recipe;
        String[] shape = shaped.getShape();
        Map<Character, Material> ingredients = shaped.getIngredientMap();
        int width = Arrays.stream(shape).mapToInt(String::length).max().orElse(0);
        for (int top = 0; top + shape.length <= 3; top++) {
            for (int left = 0; left + width <= 3; left++) {
                boolean fits = true;
                for (int cell = 0; cell < 9 && fits; cell++) {
                    int row = cell / 3 - top;
                    int column = cell % 3 - left;
                    boolean inside = row >= 0 && row < shape.length && column >= 0 && column < shape[row].length();
                    Material wanted = inside ? ingredients.get(shape[row].charAt(column)) : null;
                    fits = wanted == materials.get(cell);
                }
                if (fits) return true;
            }
        }
        return false;
    }

    private void waitSeconds(double seconds) {
        for (long i = Math.round(seconds * 20); i > 0; i--) {
            long start = System.nanoTime();
            scheduler.tick();
            long left = 50 - (System.nanoTime() - start) / 1_000_000;
            if (left > 0) {
                try {
                    Thread.sleep(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    // ==================== Commands ====================

    /** Runs a command line (without the slash) as the sender. */
    public void dispatchCommand(@NotNull CommandSender sender, @NotNull String commandLine) {
        String[] words = commandLine.split(" +");
        String label = words[0].toLowerCase(Locale.ROOT);
        PluginCommand command = commands.get(label);
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        if (command.getPermission() != null && !sender.hasPermission(command.getPermission())) {
            sender.sendMessage("I'm sorry, but you do not have permission to perform this command.");
            return;
        }
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        if (!command.getExecutor().onCommand(sender, command, label, args) && !command.getUsage().isEmpty()) {
            sender.sendMessage(command.getUsage().replace("<command>", label));
        }
    }

    private void tab(String who, String partial) {
        CommandSender sender = who.equalsIgnoreCase("console") ? console : online(who);
        if (sender == null) return;
        String[] words = partial.split(" ", -1);
        List<String> suggestions;
        if (words.length == 1) {
            suggestions = commands.keySet().stream().filter(c -> c.startsWith(words[0].toLowerCase(Locale.ROOT))).toList();
        } else {
            PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
            TabCompleter completer = command == null ? null : command.getTabCompleter();
            List<String> result = completer == null ? null
                    : completer.onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
            // A completer that returns null gives no suggestions here, while Bukkit's
            // PluginCommand then falls back to the names of online players that start with the
            // last argument.
            suggestions = result == null ? List.of() : result;
        }
        print("[" + (sender instanceof Player p ? p.getName() : "console") + "] (tab) "
                + (suggestions.isEmpty() ? "no suggestions" : String.join(", ", suggestions)));
    }

    // ==================== Server ====================

    @Override public @NotNull PluginManager getPluginManager() { return pluginManager; }
    @Override public @NotNull BukkitScheduler getScheduler() { return scheduler; }
    /**
     * A fixed value in this stub; Paper reports the version of the server that is actually
     * running.
     */
    @Override public @NotNull String getMinecraftVersion() { return "1.21.1"; }
    @Override public @NotNull ConsoleCommandSender getConsoleSender() { return console; }

    @Override public @Nullable Player getPlayer(@NotNull UUID uuid) {
        return getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    /** The online player of that name, else the online player whose name starts with it, the shortest such name first. */
    @Override public @Nullable Player getPlayer(@NotNull String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) return exact;
        String prefix = name.toLowerCase(Locale.ROOT);
        return getOnlinePlayers().stream().filter(p -> p.getName().toLowerCase(Locale.ROOT).startsWith(prefix))
                .min(Comparator.comparingInt(p -> p.getName().length())).orElse(null);
    }

    @Override public @Nullable Player getPlayerExact(@NotNull String name) {
        Player player = players.get(name.toLowerCase(Locale.ROOT));
        return player != null && player.isOnline() ? player : null;
    }

    @Override public @NotNull Collection<? extends Player> getOnlinePlayers() {
        synchronized (players) {
            return players.values().stream().filter(Player::isOnline).collect(Collectors.toList());
        }
    }

    @Override public @NotNull OfflinePlayer getOfflinePlayer(@NotNull String name) {
        String key = name.toLowerCase(Locale.ROOT);
        Player player = players.get(key);
        if (player != null) return player;
        String stored = seen.getString(key + ".uuid");
        return new Offline(stored != null ? UUID.fromString(stored) : offlineUuid(name), seen.getString(key + ".name", name), stored != null);
    }

    @Override public @NotNull OfflinePlayer getOfflinePlayer(@NotNull UUID uuid) {
        for (Player player : players.values()) {
            if (player.getUniqueId().equals(uuid)) return player;
        }
        for (String key : seen.getKeys(false)) {
            if (uuid.toString().equals(seen.getString(key + ".uuid"))) return new Offline(uuid, seen.getString(key + ".name"), true);
        }
        return new Offline(uuid, null, false);
    }

    @Override public @NotNull OfflinePlayer[] getOfflinePlayers() {
        return seen.getKeys(false).stream().map(this::getOfflinePlayer).toArray(OfflinePlayer[]::new);
    }

    @Override public @NotNull Inventory createInventory(@Nullable InventoryHolder holder, int size, @NotNull Component title) {
        if (size < 9 || size > 54 || size % 9 != 0) throw new IllegalArgumentException("Chest inventory size must be a multiple of 9 from 9 to 54, was " + size);
        return new Inventory(size, title);
    }

    @Override public synchronized boolean addRecipe(@NotNull Recipe recipe) {
        NamespacedKey key = ((Keyed) recipe).getKey();
        if (recipes.containsKey(key)) throw new IllegalStateException("Duplicate recipe ignored with ID " + key);
        recipes.put(key, recipe);
        return true;
    }

    @Override public synchronized boolean removeRecipe(@NotNull NamespacedKey key) { return recipes.remove(key) != null; }

    /**
     * The type argument is ignored: every type, IP included, gets this one list of names and
     * profiles, unlike Bukkit, which keeps address bans in a separate list.
     */
    @Override public @NotNull BanList<?> getBanList(@NotNull BanList.Type type) { return banList; }

    private synchronized void saveTo(YamlConfiguration config, String file, String path, @Nullable Object value) {
        config.set(path, value);
        try {
            config.save(new File(folder, file));
        } catch (IOException e) {
            Logger.getLogger("Server").log(Level.SEVERE, "Could not save " + file, e);
        }
    }

    /** Bans by name and by profile, both kept under the lower-cased name. */
    private final class Bans implements ProfileBanList {
        /**
         * The expiry date is dropped, so a ban here lasts until it is pardoned, while Bukkit lifts
         * a ban once its expiry date has passed.
         */
        @Override public void addBan(@NotNull String target, @Nullable String reason, @Nullable Date expires, @Nullable String source) {
            saveTo(bans, "banned-players.yml", target.toLowerCase(Locale.ROOT), Map.of("reason", reason == null ? "Banned" : reason,
                    "source", source == null ? "Server" : source));
        }
        @Override public void addBan(@NotNull PlayerProfile target, @Nullable String reason, @Nullable Date expires, @Nullable String source) {
            addBan(target.getName(), reason, expires, source);
        }
        @Override public boolean isBanned(@NotNull String target) { return bans.contains(target.toLowerCase(Locale.ROOT)); }
        @Override public boolean isBanned(@NotNull PlayerProfile target) { return target.getName() != null && isBanned(target.getName()); }
        @Override public void pardon(@NotNull String target) { saveTo(bans, "banned-players.yml", target.toLowerCase(Locale.ROOT), null); }
        @Override public void pardon(@NotNull PlayerProfile target) {
            if (target.getName() != null) pardon(target.getName());
        }
    }

    /**
     * A plugin jar's class loader: a class that neither the server nor the jar holds is looked up in
     * the other plugin jars, so that a plugin can use the classes of the plugins it depends on.
     */
    private final class PluginLoader extends URLClassLoader {
        PluginLoader(URL jar) { super(new URL[]{jar}, StandInServer.class.getClassLoader()); }

        @Override protected Class<?> findClass(String name) throws ClassNotFoundException {
            try {
                return findOwn(name);
            } catch (ClassNotFoundException e) {
                for (PluginLoader other : jarLoaders) {
                    if (other == this) continue;
                    try {
                        return other.findOwn(name);
                    } catch (ClassNotFoundException notThere) {
                        // look on in the next jar
                    }
                }
                throw e;
            }
        }

        /** A class of this jar, defined once whichever loader asks. */
        private Class<?> findOwn(String name) throws ClassNotFoundException {
            synchronized (getClassLoadingLock(name)) {
                Class<?> defined = findLoadedClass(name);
                return defined != null ? defined : super.findClass(name);
            }
        }
    }

    /** A player who is not in this session's player list. */
    private record Offline(@NotNull UUID getUniqueId, @Nullable String getName, boolean hasPlayedBefore) implements OfflinePlayer {
        @Override public boolean isOnline() { return false; }
        @Override public @Nullable Player getPlayer() { return null; }
        @Override public @NotNull PlayerProfile getPlayerProfile() { return new PlayerProfile(getUniqueId, getName); }
    }

    /** The console: prints what it receives as "[console] ...". */
    private final class Console implements ConsoleCommandSender {
        @Override public @NotNull String getName() { return "CONSOLE"; }
        @Override public boolean hasPermission(@NotNull String permission) { return permissionDefault(permission, true); }
        @Override public boolean isOp() { return true; }
        @Override public void sendMessage(@NotNull String message) { print("[console] " + message); }
        @Override public void sendMessage(@NotNull Component message) { print("[console] " + plain(message)); }
    }

    /** A plugin listed as installed and enabled, with nothing of its own to run. */
    private final class ListedPlugin implements Plugin {
        private final String name;

        ListedPlugin(String name) { this.name = name; }

        @Override public @NotNull String getName() { return name; }
        @Override public boolean isEnabled() { return true; }
        @Override public @NotNull Server getServer() { return StandInServer.this; }
        @Override public @NotNull Logger getLogger() { return Logger.getLogger(name); }
        @Override public @NotNull File getDataFolder() { return new File(folder, "plugins/" + name); }
        @Override public void onEnable() { }
        @Override public void onDisable() { }
    }

    /** Prints log records as "[LEVEL] [source] message", with any stack trace. */
    private final class PrintHandler extends Handler {
        private final String source;

        PrintHandler(String source) { this.source = source; }

        @Override public void publish(LogRecord record) {
            if (!isLoggable(record)) return;
            String message = record.getMessage();
            if (record.getParameters() != null) message = java.text.MessageFormat.format(message, record.getParameters());
            print("[" + record.getLevel() + "] [" + source + "] " + message);
            if (record.getThrown() != null) {
                StringWriter trace = new StringWriter();
                record.getThrown().printStackTrace(new PrintWriter(trace));
                print(trace.toString().stripTrailing());
            }
        }

        @Override public void flush() { }
        @Override public void close() { }
    }
}
