// Stand-in for the Paper 1.21.1 API (io.papermc.paper.registry): registry access for FenraLix, backed by the stand-in server.
package io.papermc.paper.registry;

import java.util.HashMap;
import java.util.Map;
import org.bukkit.Keyed;
import org.bukkit.Registry;
import org.jetbrains.annotations.NotNull;

/** Hands out the server's registries. */
public final class RegistryAccess {
    private static final RegistryAccess INSTANCE = new RegistryAccess();
    private final Map<RegistryKey<?>, Registry<?>> registries = new HashMap<>();

    public static @NotNull RegistryAccess registryAccess() { return INSTANCE; }

    @SuppressWarnings("unchecked")
    public synchronized <T extends Keyed> @NotNull Registry<T> getRegistry(@NotNull RegistryKey<T> key) {
        return (Registry<T>) registries.computeIfAbsent(key, k -> new Registry<>(key.values));
    }
}
