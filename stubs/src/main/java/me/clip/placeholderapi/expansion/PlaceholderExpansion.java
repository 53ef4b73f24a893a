// Stand-in for PlaceholderAPI (me.clip.placeholderapi): an expansion fills %identifier_params% placeholders.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Fills the placeholders of one identifier. */
public abstract class PlaceholderExpansion {
    public abstract @NotNull String getIdentifier();
    public abstract @NotNull String getAuthor();
    public abstract @NotNull String getVersion();

    public boolean persist() { return false; }
    public boolean canRegister() { return true; }

    /** The value for the text after "identifier_", or null to leave the placeholder as it is. */
    public @Nullable String onRequest(@Nullable OfflinePlayer player, @NotNull String params) { return null; }

    /** Adds this expansion to the registry under its identifier; false when taken or not allowed. */
    public boolean register() { return canRegister() && PlaceholderAPI.register(this); }

    public boolean unregister() { return PlaceholderAPI.unregister(this); }
}
