// Stand-in for the Paper 1.21.1 API: only the members FenraLix calls, backed by the stand-in server.
package org.bukkit.persistence;

import org.jetbrains.annotations.NotNull;

/** The kind of a value kept in a PersistentDataContainer. */
public interface PersistentDataType<P, C> {
    PersistentDataType<String, String> STRING = of(String.class);
    PersistentDataType<Integer, Integer> INTEGER = of(Integer.class);
    PersistentDataType<Long, Long> LONG = of(Long.class);
    PersistentDataType<Byte, Boolean> BOOLEAN = of(Boolean.class);

    @NotNull Class<C> getComplexType();

    private static <P, C> PersistentDataType<P, C> of(Class<C> type) {
        return () -> type;
    }
}
