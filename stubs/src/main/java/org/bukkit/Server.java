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

/** The server a plugin runs in. */
public interface Server {
    @NotNull PluginManager getPluginManager();
    @NotNull BukkitScheduler getScheduler();
    @Nullable Player getPlayer(@NotNull UUID uuid);
    @Nullable Player getPlayer(@NotNull String name);
    @Nullable Player getPlayerExact(@NotNull String name);
    @NotNull Collection<? extends Player> getOnlinePlayers();
    @NotNull OfflinePlayer getOfflinePlayer(@NotNull String name);
    @NotNull OfflinePlayer getOfflinePlayer(@NotNull UUID uuid);
    @NotNull OfflinePlayer[] getOfflinePlayers();
    @NotNull ConsoleCommandSender getConsoleSender();
    @NotNull Inventory createInventory(@Nullable InventoryHolder holder, int size, @NotNull Component title);
    boolean addRecipe(@NotNull Recipe recipe);
    boolean removeRecipe(@NotNull NamespacedKey key);
    /**
     * Returns BanList<?>, so callers must cast; Bukkit's own getBanList is generic in its return
     * type and gives the list's type without a cast.
     */
    @NotNull BanList<?> getBanList(@NotNull BanList.Type type);
    @NotNull String getMinecraftVersion();
}
