// Stand-in for the Paper 1.21.1 API (org.bukkit): only the members FenraLix calls, backed by the stand-in server.
package org.bukkit;

import io.papermc.paper.registry.TypedKey;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The entries of one kind (sounds, attributes) under their keys. */
public final class Registry<T extends Keyed> implements Iterable<T> {
    private final Map<String, T> entries = new LinkedHashMap<>();

    public Registry(@NotNull T[] values) {
        for (T value : values) entries.put(value.getKey().asString(), value);
    }

    public @Nullable T get(@NotNull TypedKey<T> key) { return entries.get(key.key().asString()); }

    public @NotNull T getOrThrow(@NotNull TypedKey<T> key) {
        T value = get(key);
        if (value == null) throw new NoSuchElementException("No registry entry " + key.key().asString());
        return value;
    }

    public @NotNull NamespacedKey getKeyOrThrow(@NotNull T value) { return value.getKey(); }

    @Override public @NotNull Iterator<T> iterator() { return entries.values().iterator(); }
}
