// Stand-in for the Paper 1.21.1 API (org.bukkit.entity): only the members FenraLix calls, backed by the stand-in server.
package org.bukkit.entity;

import com.destroystokyo.paper.profile.PlayerProfile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import standin.StandInServer;

/** A player of the stand-in server; what the player receives is printed as "[name] ...". */
public class Player implements HumanEntity, OfflinePlayer, CommandSender {
    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final Map<PotionEffectType, PotionEffect> effects = new HashMap<>();
    private boolean op;
    private boolean online;
    private boolean playedBefore;
    private double health = 20.0;
    private int foodLevel = 20;
    private float saturation = 5.0f;
    private boolean invulnerable;
    private GameMode gameMode = GameMode.SURVIVAL;
    private Location location;
    private InventoryView openView;
    private Player killer;

    public Player(@NotNull StandInServer server, @NotNull String name, @NotNull World world) {
        this.server = server;
        this.name = name;
        this.uuid = StandInServer.offlineUuid(name);
        this.location = world.getSpawnLocation();
    }

    private void show(String text) { server.print("[" + name + "] " + text); }

    @Override public @NotNull String getName() { return name; }
    @Override public @NotNull UUID getUniqueId() { return uuid; }
    @Override public boolean isOnline() { return online; }
    @Override public boolean hasPlayedBefore() { return playedBefore; }
    @Override public @Nullable Player getPlayer() { return online ? this : null; }
    @Override public @NotNull PlayerProfile getPlayerProfile() { return new PlayerProfile(uuid, name); }

    /** Set by the server when the player joins or leaves. */
    public void setOnline(boolean online) { this.online = online; }

    /** Set by the server as the player joins: whether the name was seen on an earlier join. */
    public void setPlayedBefore(boolean playedBefore) { this.playedBefore = playedBefore; }

    // Permissions

    @Override public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }

    /** Sets one permission node for this player, overriding its default. */
    public void setPermission(@NotNull String node, boolean value) { permissions.put(node, value); }

    @Override public boolean hasPermission(@NotNull String permission) {
        Boolean set = permissions.get(permission);
        return set != null ? set : server.permissionDefault(permission, op);
    }

    // Messages

    @Override public void sendMessage(@NotNull Component message) { show(StandInServer.plain(message)); }
    @Override public void sendMessage(@NotNull String message) { show(message); }
    @Override public void showTitle(@NotNull Title title) {
        show("(title) " + StandInServer.plain(title.title()) + " | " + StandInServer.plain(title.subtitle()));
    }
    @Override public void sendActionBar(@NotNull Component message) { show("(action bar) " + StandInServer.plain(message)); }
    /**
     * The location, volume and pitch are ignored here; only the sound's key is printed.
     */
    public void playSound(@NotNull Location location, @NotNull Sound sound, float volume, float pitch) {
        show("(sound) " + sound.getKey().value());
    }

    /** Disconnects the player with a reason; the player leaves the server. */
    public void kick(@Nullable Component reason) {
        // No PlayerKickEvent is fired here, unlike Paper; the player leaves at once.
        show("(kicked) " + (reason == null ? "" : StandInServer.plain(reason)));
        server.quit(this);
    }

    // Health and state

    public @Nullable AttributeInstance getAttribute(@NotNull Attribute attribute) {
        return attributes.computeIfAbsent(attribute, AttributeInstance::new);
    }
    public double getHealth() { return health; }
    /** The max-health attribute's value. */
    public double getMaxHealth() { return getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue(); }
    public void setHealth(double health) {
        double max = getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
        if (health < 0 || health > max) throw new IllegalArgumentException("Health must be between 0 and " + max);
        this.health = health;
    }
    public void setFoodLevel(int level) { foodLevel = level; }
    public void setSaturation(float saturation) { this.saturation = saturation; }
    public boolean isInvulnerable() { return invulnerable; }
    public @NotNull GameMode getGameMode() { return gameMode; }
    /**
     * No PlayerGameModeChangeEvent is fired here, unlike Paper, so the change cannot be cancelled.
     */
    public void setGameMode(@NotNull GameMode mode) {
        gameMode = mode;
        show("(game mode) " + mode);
    }
    public @Nullable Player getKiller() { return killer; }
    /** Set by the server before a death. */
    public void setKiller(@Nullable Player killer) { this.killer = killer; }

    public @NotNull Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects.values()); }
    /**
     * No EntityPotionEffectEvent is fired here, unlike Paper. The effect replaces any effect of
     * the same type, and the call always returns true.
     */
    public boolean addPotionEffect(@NotNull PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }
    public void removePotionEffect(@NotNull PotionEffectType type) { effects.remove(type); }
    public boolean hasPotionEffect(@NotNull PotionEffectType type) { return effects.containsKey(type); }

    // Location

    public @NotNull Location getLocation() { return location.clone(); }
    public @NotNull World getWorld() { return location.getWorld(); }
    /**
     * No PlayerTeleportEvent is fired here, unlike Paper, so a teleport cannot be cancelled and
     * always returns true.
     */
    public boolean teleport(@NotNull Location target) {
        location = target.clone();
        show("(teleported) " + target.getWorld().getName() + " " + (int) target.getX() + " " + (int) target.getY() + " " + (int) target.getZ());
        return true;
    }

    // Inventories

    public @NotNull PlayerInventory getInventory() { return inventory; }
    public @Nullable InventoryView getOpenInventory() { return openView; }

    /**
     * No InventoryOpenEvent is fired here, unlike Paper, so opening is never cancelled and never
     * returns null.
     */
    public @Nullable InventoryView openInventory(@NotNull Inventory top) {
        closeInventory();
        openView = new InventoryView(this, top);
        show("(opened) " + StandInServer.plain(top.getTitle()));
        return openView;
    }

    public void closeInventory() {
        InventoryView view = openView;
        if (view == null) return;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(view));
        if (openView == view) openView = null;
        show("(closed) " + StandInServer.plain(view.getTopInventory().getTitle()));
    }
}
