// Stand-in for the Paper 1.21.1 API (io.papermc.paper.registry): registry access for FenraLix, backed by the stand-in server.
package io.papermc.paper.registry;

import org.bukkit.Keyed;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;

/** Names a registry and the kind of its entries. */
public final class RegistryKey<T extends Keyed> {
    public static final RegistryKey<Sound> SOUND_EVENT = new RegistryKey<>(Sound.values());
    public static final RegistryKey<Attribute> ATTRIBUTE = new RegistryKey<>(Attribute.values());

    final T[] values;

    private RegistryKey(T[] values) { this.values = values; }
}
