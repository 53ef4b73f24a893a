// Stand-in for the Paper 1.21.1 API (org.bukkit): only the members FenraLix calls, backed by the stand-in server.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Static access to the running server. */
public final class Bukkit {
    /**
     * Paper's Bukkit.setServer throws once a server is set; this stub's setServer replaces it and
     * accepts null, so a server can stop and start again in one run.
     */
    private static Server server;

    private Bukkit() {
    }

    /** Set by the server as it starts; cleared with null when it stops. */
    public static void setServer(@Nullable Server newServer) { server = newServer; }

    public static @NotNull PluginManager getPluginManager() { return server.getPluginManager(); }
    public static @NotNull BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static @Nullable Player getPlayer(@NotNull UUID uuid) { return server.getPlayer(uuid); }
    public static @Nullable Player getPlayer(@NotNull String name) { return server.getPlayer(name); }
    public static @Nullable Player getPlayerExact(@NotNull String name) { return server.getPlayerExact(name); }
    public static @NotNull Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static @NotNull OfflinePlayer getOfflinePlayer(@NotNull String name) { return server.getOfflinePlayer(name); }
    public static @NotNull OfflinePlayer getOfflinePlayer(@NotNull UUID uuid) { return server.getOfflinePlayer(uuid); }
    public static @NotNull OfflinePlayer[] getOfflinePlayers() { return server.getOfflinePlayers(); }
    public static @NotNull ConsoleCommandSender getConsoleSender() { return server.getConsoleSender(); }
    public static @NotNull Inventory createInventory(@Nullable InventoryHolder holder, int size, @NotNull Component title) {
        return server.createInventory(holder, size, title);
    }
    public static boolean addRecipe(@NotNull Recipe recipe) { return server.addRecipe(recipe); }
    public static boolean removeRecipe(@NotNull NamespacedKey key) { return server.removeRecipe(key); }
    @SuppressWarnings("unchecked")
    public static <T extends BanList<?>> @NotNull T getBanList(@NotNull BanList.Type type) { return (T) server.getBanList(type); }
    public static @NotNull String getMinecraftVersion() { return server.getMinecraftVersion(); }
}
