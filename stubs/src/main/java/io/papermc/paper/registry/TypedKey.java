// Stand-in for the Paper 1.21.1 API (io.papermc.paper.registry): registry access for FenraLix, backed by the stand-in server.
package io.papermc.paper.registry;

import net.kyori.adventure.key.Key;
import org.bukkit.Keyed;
import org.jetbrains.annotations.NotNull;

/** A key into one registry. */
public record TypedKey<T extends Keyed>(@NotNull RegistryKey<T> registryKey, @NotNull Key key) {
    public static <T extends Keyed> @NotNull TypedKey<T> create(@NotNull RegistryKey<T> registryKey, @NotNull Key key) {
        return new TypedKey<>(registryKey, key);
    }
}
