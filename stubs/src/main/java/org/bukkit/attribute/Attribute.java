// Stand-in for the Paper 1.21.1 API (org.bukkit): only the members FenraLix calls, backed by the stand-in server.
package org.bukkit.attribute;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/** Entity attributes under their registry keys. */
public enum Attribute implements Keyed {
    GENERIC_MAX_HEALTH("generic.max_health", 20.0);

    private final NamespacedKey key;
    private final double defaultValue;

    Attribute(String key, double defaultValue) {
        this.key = NamespacedKey.minecraft(key);
        this.defaultValue = defaultValue;
    }

    public double getDefaultValue() { return defaultValue; }
    @Override public NamespacedKey getKey() { return key; }
}
